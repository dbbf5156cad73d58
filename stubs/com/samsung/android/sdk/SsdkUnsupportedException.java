package com.samsung.android.sdk;

/**
 * Stand-in for the SDK's exception that says this phone cannot run the accessory SDK (SA.initialize
 * throws it when the accessory framework is missing).
 */
public class SsdkUnsupportedException extends Exception {
	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
