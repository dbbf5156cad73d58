package com.samsung.android.sdk.accessory;

import android.os.RemoteException;
import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Stand-in for the accessory SDK's bridge to SAAdapter's package-private members; SAAdapter's static
 * block fills a.
 */
public abstract class b {
	public static b a;

	/** Connects the agent to the framework (SAAdapter.a(agent)); blocks until connected. */
	public abstract SAAdapter a(SAAgent agent) throws e;

	/** Registers a service; gives its registration id, "" on failure. */
	public abstract String a(SAAdapter adapter, SAServiceDescription description);

	/** Answers a peer's connection request; gives the connection id, null on failure. */
	public abstract String a(SAAdapter adapter, SAPeerAgent peer, String localKey, String remoteKey,
			boolean allow, List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors);

	public abstract boolean a(SAAdapter adapter, String connectionId, long channelId, byte[] data)
			throws RemoteException;

	/** The framework's last error. */
	public abstract int b(SAAdapter adapter);

	/** The agent leaves (SAAdapter.b(agent)). */
	public abstract void b(SAAdapter adapter, SAAgent agent);
}
