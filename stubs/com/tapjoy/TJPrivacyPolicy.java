// Stand-in for the Tapjoy SDK's privacy settings (not served): keeps what it is given.
package com.tapjoy;

public class TJPrivacyPolicy {
    private boolean subjectToGDPR;
    private String userConsent;

    public void setSubjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public void setUserConsent(String consent) {
        userConsent = consent;
    }
}
