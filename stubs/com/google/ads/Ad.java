// Stand-in for the ad SDK, which no reachable registry serves: not the SDK. It shows a blank
// banner and delivers a pretend ad; see README.
package com.google.ads;

/**
 * What an AdListener is told about.
 */
public interface Ad {
}
