package omid;

import com.iab.omid.library.loopme.adsession.AdSession;
import com.iab.omid.library.loopme.adsession.VerificationScriptResource;

import java.util.List;

/**
 * The app's OMID measurement: the app initializes it once, then each ad opens its own session
 * with its verification scripts.
 */
public final class OmidSdk {

    private static boolean initialized;

    private OmidSdk() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static AdSession createSession(List<VerificationScriptResource> resources) {
        return AdSession.createAdSession(resources);
    }
}
