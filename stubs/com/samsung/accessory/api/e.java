package com.samsung.accessory.api;

import android.os.Bundle;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Stand-in for the accessory SDK's peer factory: makes an SAPeerAgent from an accessory and the
 * fields of a service it offers, and turns a peer back into what the framework's
 * serviceConnectionResponse takes.
 */
public class e {
	private static final e INSTANCE = new e();

	public static e a() {
		return INSTANCE;
	}

	public SAPeerAgent a(String peerId, SAAccessory accessory, String component, String name, String version) {
		return new SAPeerAgent(peerId, accessory);
	}

	Bundle a(SAPeerAgent peer) {
		Bundle bundle = new Bundle();
		bundle.putString("peerId", peer.getPeerId());
		bundle.putLong("accessoryId", peer.getAccessoryId());
		return bundle;
	}
}
