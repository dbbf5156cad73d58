package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.accessory.api.f;

/**
 * Stand-in for the accessory SDK's entry class: initialize checks that the phone has the accessory
 * framework.
 */
public class SA {
	public void initialize(Context context) throws SsdkUnsupportedException {
		try {
			new f(context);
		} catch (e ex) {
			throw new SsdkUnsupportedException(ex.getMessage());
		}
	}
}
