package dortanex.tech.dsp.unfiled;

import androidx.annotation.NonNull;

/**
 * What the app learns about the request behind a load, passed with load failures.
 */
public record RequestInfo(String requestId, int adType, String reportInfo) {

    public static RequestInfo fromAdResponse(@NonNull AdContent adResponse) {
        return new RequestInfo(adResponse.getRequestId(), adResponse.getAdType(), adResponse.getReportInfo());
    }
}
