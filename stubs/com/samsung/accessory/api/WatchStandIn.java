package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the watch: an accessory attached to the framework stand-in, offering the counterpart
 * of the first service an app registered there. A run drives it: it asks to connect, sends bytes on
 * a channel, and drops the link; it keeps what the phone wrote to it.
 */
public class WatchStandIn {
	/** The code a dropped link reports. */
	private static final int LINK_LOST = 513;

	private final FrameworkStandIn framework;
	final long id;
	final List<String> written = new ArrayList<String>();
	boolean requested;
	long app;
	String link;
	private List<ResultReceiver> receivers;
	private ResultReceiver errors;

	public WatchStandIn(FrameworkStandIn framework) {
		this.framework = framework;
		synchronized (framework) {
			framework.watches.add(this);
			id = framework.watches.size();
		}
	}

	void linked(long app, String link, List<ResultReceiver> receivers, ResultReceiver errors) {
		this.app = app;
		this.link = link;
		this.receivers = receivers;
		this.errors = errors;
	}

	/** This watch as the framework reports it: one service, the counterpart of the first registered. */
	SAAccessory accessory() {
		List<SAServiceDescription> offered = new ArrayList<SAServiceDescription>();
		SAServiceDescription service = framework.firstService();
		if (service != null) {
			offered.add(new SAServiceDescription(service.a(), "watch.Agent", service.c(), service.d(),
					"watch" + id + service.c(), service.f(), 1 - service.g()));
		}
		Parcel p = Parcel.obtain();
		try {
			// SAAccessory's parcel order: id, name, address, services, role, type, state, vendor, product.
			p.writeLong(id);
			p.writeString("Watch stand-in " + id);
			p.writeString("00:00:00:00:00:0" + id);
			p.writeList(offered);
			p.writeInt(0);
			p.writeInt(0);
			p.writeInt(0);
			p.writeString("stand-in");
			p.writeString("watch");
			p.setDataPosition(0);
			return SAAccessory.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Asks the app's agent for a link: the framework starts the agent's service with this watch. */
	public void requestConnection() {
		framework.request(this);
	}

	public void send(int channelId, byte[] data) {
		List<ResultReceiver> to;
		synchronized (framework) {
			if (link == null) {
				throw new IllegalStateException("Not linked");
			}
			to = receivers;
		}
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		for (ResultReceiver receiver : to) {
			receiver.send(channelId, bundle);
		}
	}

	public void dropLink() {
		ResultReceiver to;
		synchronized (framework) {
			if (link == null) {
				return;
			}
			to = errors;
			linked(0, null, null, null);
		}
		to.send(LINK_LOST, new Bundle());
	}

	/** What the phone wrote, one "channel:text" entry a write. */
	public List<String> written() {
		synchronized (framework) {
			return new ArrayList<String>(written);
		}
	}
}
