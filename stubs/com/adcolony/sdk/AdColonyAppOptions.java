// Stand-in for the AdColony SDK's app options (not served): keeps what it is given.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    final Map<String, Object> values = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        values.put(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        values.put(framework + "_consent", consent);
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        values.put("test_mode", enabled);
        return this;
    }
}
