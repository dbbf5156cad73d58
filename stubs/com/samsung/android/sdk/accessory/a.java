package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Stand-in for the accessory SDK's bridge to SAAccessory's package-private members; SAAccessory's
 * static block fills a.
 */
public abstract class a {
	public static a a;

	/** The accessory's id. */
	public abstract long a(SAAccessory accessory);

	/** The services the accessory offers. */
	public abstract List<SAServiceDescription> b(SAAccessory accessory);
}
