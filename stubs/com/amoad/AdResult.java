// Stand-in for the AMoAd SDK's load result (not served).
package com.amoad;

public enum AdResult {
    Success,
    Failure,
    Empty
}
