package dortanex.tech.dsp.unfiled;

/**
 * The body of an ad request, sent to the ad server as JSON. ifa is null when the advertising id
 * could not be loaded.
 */
public record AdRequest(String id, String adUnit, int adType, String ifa, String bundle, int width, int height) {
}
