package com.samsung.accessory.api;

import java.util.List;

/**
 * Stand-in for the accessory SDK's bridge through which com.samsung.android.sdk.accessory reaches
 * SAAccessory's package-private members.
 */
class b extends com.samsung.android.sdk.accessory.a {
	@Override
	public long a(SAAccessory accessory) {
		return accessory.b();
	}

	@Override
	public List<SAServiceDescription> b(SAAccessory accessory) {
		return accessory.e();
	}
}
