package com.samsung.android.sdk.accessory;

import android.content.pm.ServiceInfo;

/**
 * Stand-in for the accessory SDK's record of an app's services, from which the agents that hear of
 * a framework death are picked.
 */
public class c {
	private final ServiceInfo[] services;

	public c(ServiceInfo[] services) {
		this.services = services != null ? services : new ServiceInfo[0];
	}

	public ServiceInfo[] a() {
		return services;
	}
}
