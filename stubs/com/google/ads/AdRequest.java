// Stand-in for the ad SDK, which no reachable registry serves: not the SDK. See README.
package com.google.ads;

public class AdRequest {

	/**
	 * Why an ad did not come. The stand-in never fails, so it names no reason.
	 */
	public enum ErrorCode {
	}
}
