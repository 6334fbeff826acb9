// Stand-in for the Vungle SDK's ad settings (not served): keeps what it is given.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER,
        VUNGLE_MREC
    }

    private boolean backButtonImmediatelyEnabled;
    private boolean immersiveMode;
    private boolean muted;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    public void setImmersiveMode(boolean immersive) {
        immersiveMode = immersive;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
