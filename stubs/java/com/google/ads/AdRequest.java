// Stand-in for the legacy Google AdMob SDK's request class; only its emulator test-device id is used.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "emulator";
}
