package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;

/**
 * Stand-in for the accessory SDK's SAPeerAgent: a service on an accessory (a watch) that an agent can
 * link with.
 */
public class SAPeerAgent {
	private final String peerId;
	private final SAAccessory accessory;

	public SAPeerAgent(String peerId, SAAccessory accessory) {
		this.peerId = peerId;
		this.accessory = accessory;
	}

	public String getPeerId() {
		return peerId;
	}

	public long getAccessoryId() {
		return a.a.a(accessory);
	}
}
