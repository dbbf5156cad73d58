package com.samsung.android.sdk.accessory;

/**
 * Stand-in for the accessory SDK's checked exception (SAAdapter throws it when the framework can't be
 * reached).
 */
public class e extends Exception {
	public e(int code, String message) {
		super(message + " (" + code + ")");
	}

	public e(Throwable cause) {
		super(cause);
	}
}
