/*
 * Stand-in for the OMID SDK's VerificationScriptResource (the OMID SDK isn't served): one
 * verification vendor's script and its parameters.
 */
package com.iab.omid.library.loopme.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    private final String vendorKey;
    private final URL url;
    private final String parameters;

    private VerificationScriptResource(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(String vendorKey, URL url) {
        return new VerificationScriptResource(vendorKey, url, null);
    }

    /**
     * Only a null or empty vendor key is rejected here, whereas the OMID SDK also rejects a null
     * URL and empty parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty()) throw new IllegalArgumentException("no vendor key");
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    @Override
    public String toString() {
        return vendorKey + " " + url + (parameters == null ? "" : " (" + parameters + ")");
    }
}
