package com.samsung.accessory.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for the accessory SDK's check of the phone's accessory framework: the app that answers the
 * framework's bind intent, and its version (the version code of that app).
 */
public class f {
	private final int version;

	public f(Context context) throws com.samsung.android.sdk.accessory.e {
		PackageManager pm = context.getPackageManager();
		ResolveInfo framework = pm.resolveService(new Intent(ISAFrameworkManager.class.getName()), 0);
		if (framework == null || framework.serviceInfo == null) {
			throw new com.samsung.android.sdk.accessory.e(2048, "No accessory framework on this phone");
		}
		try {
			version = pm.getPackageInfo(framework.serviceInfo.packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			throw new com.samsung.android.sdk.accessory.e(ex);
		}
	}

	public int a() {
		return version;
	}
}
