/*
 * Keeps every app connection, registration and watch in maps and lists guarded by this object's
 * lock, and WatchStandIn synchronizes on the same object when it reads or changes link state. A
 * watch gets linked in one of two ways. In the first, request starts the first registered agent's
 * service with a marshalled SAAccessoryV2, and serviceConnectionResponse then links the watch if
 * it was requested and allowed. In the second, createServiceConnection links directly and reports
 * the id with code 100. Ids run link-1, link-2 and so on. A failed link sets one lastError field
 * that is shared by all apps. Written bytes go into the watch's written list as channel:text
 * strings, not to any device.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's accessory framework service, the one SAAdapter binds: it keeps the apps'
 * framework connections, the services they register and the watches attached (WatchStandIn), and
 * carries a link's bytes both ways. It runs in the app's process, so its binder is a local one.
 */
public class FrameworkStandIn extends ISAFrameworkManager.Stub {
	private final Context context;
	private final Map<Long, String> apps = new HashMap<Long, String>();
	private final Map<String, Registration> services = new LinkedHashMap<String, Registration>();
	final List<WatchStandIn> watches = new ArrayList<WatchStandIn>();
	private long lastApp;
	private int lastLink;
	private int lastError;
	/** Set, the framework has died: a new framework connection fails with a RemoteException. */
	public volatile boolean dead;

	private static final class Registration {
		final long app;
		final SAServiceDescription description;

		Registration(long app, SAServiceDescription description) {
			this.app = app;
			this.description = description;
		}
	}

	public FrameworkStandIn(Context context) {
		this.context = context;
	}

	/** How many services the apps have registered. */
	public synchronized int services() {
		return services.size();
	}

	synchronized SAServiceDescription firstService() {
		return services.isEmpty() ? null : services.values().iterator().next().description;
	}

	/** Asks the agent of the first registered service to link with the watch. */
	void request(WatchStandIn watch) {
		Intent intent;
		synchronized (this) {
			if (services.isEmpty()) {
				throw new IllegalStateException("No service registered");
			}
			Registration service = services.values().iterator().next();
			Parcel p = Parcel.obtain();
			try {
				new SAAccessoryV2(watch.accessory()).writeToParcel(p, 0);
				intent = new Intent("com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED")
						.setClassName(apps.get(service.app), service.description.b())
						.putExtra("android.accessory.device.extra.Accessory", p.marshall());
			} finally {
				p.recycle();
			}
			watch.requested = true;
		}
		context.startService(intent);
	}

	synchronized WatchStandIn watch(long accessoryId) {
		for (WatchStandIn watch : watches) {
			if (watch.id == accessoryId) {
				return watch;
			}
		}
		return null;
	}

	private synchronized WatchStandIn linked(String connectionId) {
		for (WatchStandIn watch : watches) {
			if (connectionId.equals(watch.link)) {
				return watch;
			}
		}
		return null;
	}

	private synchronized String link(long app, WatchStandIn watch, List<ResultReceiver> receivers,
			ResultReceiver errors) {
		if (watch == null || !apps.containsKey(app)) {
			lastError = 1793;
			return null;
		}
		if (watch.link != null) {
			lastError = 1029;
			return null;
		}
		watch.linked(app, "link-" + ++lastLink, receivers, errors);
		return watch.link;
	}

	@Override
	public synchronized long makeFrameworkConnection(String packageName, ResultReceiver updates) throws RemoteException {
		if (dead) {
			throw new RemoteException("Accessory framework died");
		}
		apps.put(++lastApp, packageName);
		return lastApp;
	}

	@Override
	public void registerDeathCallback(DeathCallback callback) {
		// Living in the app's process, the stand-in never outlives the app.
	}

	@Override
	public synchronized boolean tearFrameworkConnection(long app) {
		for (Iterator<Registration> i = services.values().iterator(); i.hasNext();) {
			if (i.next().app == app) {
				i.remove();
			}
		}
		for (WatchStandIn watch : watches) {
			if (watch.link != null && watch.app == app) {
				watch.linked(0, null, null, null);
			}
		}
		return apps.remove(app) != null;
	}

	@Override
	public synchronized String registerComponent(long app, SAServiceDescription description) {
		if (!apps.containsKey(app)) {
			return "";
		}
		String id = app + ":" + description.c();
		services.put(id, new Registration(app, description));
		return id;
	}

	@Override
	public String registerComponentExt(long app, SAServiceDescriptionV2 description) {
		return registerComponent(app, description.a());
	}

	@Override
	public synchronized List<SAAccessory> getSupportedDevices(long app) {
		List<SAAccessory> accessories = new ArrayList<SAAccessory>();
		for (WatchStandIn watch : watches) {
			accessories.add(watch.accessory());
		}
		return accessories;
	}

	@Override
	public List<SAAccessoryV2> getSupportedDevicesV2(long app) {
		List<SAAccessoryV2> accessories = new ArrayList<SAAccessoryV2>();
		for (SAAccessory accessory : getSupportedDevices(app)) {
			accessories.add(new SAAccessoryV2(accessory));
		}
		return accessories;
	}

	@Override
	public List<SAServiceDescription> getServicesSupported(long app, long accessoryId) {
		WatchStandIn watch = watch(accessoryId);
		return watch == null ? null : watch.accessory().e();
	}

	@Override
	public void initiateCapabilityExchange(long app, SAServiceDescription description, long timeout,
			ResultReceiver receiver) {
		Bundle result = new Bundle();
		synchronized (this) {
			result.putInt("Size", watches.size());
		}
		receiver.send(102, result);
	}

	@Override
	public void sendAppAuthenticateRequest(long app, String peerId, String localKey, String remoteKey,
			long accessoryId, ResultReceiver receiver) {
		// The watch stand-in is not signed.
		receiver.send(0, new Bundle());
	}

	@Override
	public synchronized String serviceConnectionResponse(long app, Bundle peer, String localKey, String remoteKey,
			boolean allow, List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors) {
		WatchStandIn watch = watch(peer.getLong("accessoryId"));
		if (watch == null || !watch.requested) {
			lastError = 1793;
			return null;
		}
		watch.requested = false;
		return allow ? link(app, watch, receivers, errors) : null;
	}

	@Override
	public boolean createServiceConnection(long app, long accessoryId, String localKey, String remoteKey,
			ResultReceiver receiver, List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors) {
		String connectionId = link(app, watch(accessoryId), receivers, errors);
		if (connectionId == null) {
			return false;
		}
		Bundle result = new Bundle();
		result.putString("android.accessory.consumer.ServiceConnectionId", connectionId);
		receiver.send(100, result);
		return true;
	}

	@Override
	public synchronized boolean closeServiceConnection(long app, String connectionId) {
		WatchStandIn watch = linked(connectionId);
		if (watch == null) {
			return false;
		}
		watch.linked(0, null, null, null);
		return true;
	}

	@Override
	public synchronized boolean write(long app, long channelId, String connectionId, byte[] data) {
		WatchStandIn watch = linked(connectionId);
		if (watch == null) {
			return false;
		}
		watch.written.add(channelId + ":" + new String(data));
		return true;
	}

	@Override
	public synchronized int getLastError(long app) {
		return lastError;
	}
}
