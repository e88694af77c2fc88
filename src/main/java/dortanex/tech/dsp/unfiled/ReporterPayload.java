package dortanex.tech.dsp.unfiled;

/**
 * What a report to the ad server carries: the request it is about and the response's report info.
 */
public record ReporterPayload(String requestId, String info) {
}
