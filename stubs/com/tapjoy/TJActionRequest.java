// Stand-in for the Tapjoy SDK's action request (not served).
package com.tapjoy;

public class TJActionRequest {
}
