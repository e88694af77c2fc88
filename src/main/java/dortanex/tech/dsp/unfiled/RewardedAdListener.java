package dortanex.tech.dsp.unfiled;

/**
 * The app's callbacks for a rewarded ad: those of a video ad, and the reward once it has played.
 */
public interface RewardedAdListener extends VideoAdListener {
    void onUserRewarded();
}
