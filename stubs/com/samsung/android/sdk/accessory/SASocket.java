package com.samsung.android.sdk.accessory;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;

import java.io.IOException;

/**
 * Stand-in for the accessory SDK's SASocket: one link with a peer. It writes through SAAdapter, and
 * the framework reaches it through its two ResultReceivers: data (code = channel id, "data") and
 * errors (an error on a channel carries "channelId" and "errorString"; without them, the link is
 * lost).
 */
public abstract class SASocket {
	private final String name;
	private volatile SAAdapter adapter;
	private volatile String connectionId;

	final ResultReceiver data = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int channelId, Bundle bundle) {
			onReceive(channelId, bundle.getByteArray("data"));
		}
	};

	final ResultReceiver errors = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int code, Bundle bundle) {
			if (bundle != null && bundle.containsKey("channelId")) {
				onError(bundle.getInt("channelId"), bundle.getString("errorString"), code);
			} else {
				connectionId = null;
				onServiceConnectionLost(code);
			}
		}
	};

	protected SASocket(String name) {
		this.name = name;
	}

	void connected(SAAdapter adapter, String connectionId) {
		this.adapter = adapter;
		this.connectionId = connectionId;
	}

	public void send(int channelId, byte[] data) throws IOException {
		String id = connectionId;
		if (id == null) {
			throw new IOException(name + " is not connected");
		}
		try {
			if (!b.a.a(adapter, id, channelId, data)) {
				throw new IOException(name + ": write failed");
			}
		} catch (RemoteException ex) {
			throw new IOException(ex);
		}
	}

	public abstract void onReceive(int channelId, byte[] data);

	public abstract void onError(int channelId, String errorString, int error);

	protected abstract void onServiceConnectionLost(int errorCode);
}
