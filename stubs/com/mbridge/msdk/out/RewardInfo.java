// Stand-in for the Mintegral SDK's reward info (not served).
package com.mbridge.msdk.out;

public class RewardInfo {
}
