/*
 * Each override only forwards to the SAAdapter member of the same name, with its arguments
 * unchanged.
 */
package com.samsung.accessory.api;

import android.os.RemoteException;
import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

/**
 * Stand-in for the accessory SDK's bridge through which com.samsung.android.sdk.accessory reaches
 * SAAdapter's package-private members.
 */
class c extends com.samsung.android.sdk.accessory.b {
	@Override
	public SAAdapter a(SAAgent agent) throws com.samsung.android.sdk.accessory.e {
		return SAAdapter.a(agent);
	}

	@Override
	public String a(SAAdapter adapter, SAServiceDescription description) {
		return adapter.a(description);
	}

	@Override
	public String a(SAAdapter adapter, SAPeerAgent peer, String localKey, String remoteKey, boolean allow,
			List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors) {
		return adapter.a(peer, localKey, remoteKey, allow, keys, receivers, errors);
	}

	@Override
	public boolean a(SAAdapter adapter, String connectionId, long channelId, byte[] data) throws RemoteException {
		return adapter.a(connectionId, channelId, data);
	}

	@Override
	public int b(SAAdapter adapter) {
		return adapter.b();
	}

	@Override
	public void b(SAAdapter adapter, SAAgent agent) {
		adapter.b(agent);
	}
}
