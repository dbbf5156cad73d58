package com.samsung.accessory.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.samsung.android.sdk.accessory.SAAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the accessory SDK's lookup of an app's agents: the services in the app's manifest
 * that are SAAgents (they are told when the framework dies).
 */
class d {
	private static final d INSTANCE = new d();

	static d a() {
		return INSTANCE;
	}

	com.samsung.android.sdk.accessory.c a(Context context) {
		try {
			return new com.samsung.android.sdk.accessory.c(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services);
		} catch (PackageManager.NameNotFoundException ex) {
			return new com.samsung.android.sdk.accessory.c(null);
		}
	}

	List<String> a(com.samsung.android.sdk.accessory.c services) {
		List<String> agents = new ArrayList<String>();
		for (ServiceInfo service : services.a()) {
			try {
				if (SAAgent.class.isAssignableFrom(Class.forName(service.name, false, d.class.getClassLoader()))) {
					agents.add(service.name);
				}
			} catch (ClassNotFoundException ex) {
				// Not a class of this app's code: not an agent.
			}
		}
		return agents;
	}
}
