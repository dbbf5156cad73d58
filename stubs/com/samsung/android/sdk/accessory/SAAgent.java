package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAccessoryV2;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceDescription;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the accessory SDK's SAAgent: a service that connects to the accessory framework
 * through SAAdapter, registers its service there (named by the name handed to the constructor), and
 * hears of a peer's connection request as an intent carrying the peer's accessory.
 */
public abstract class SAAgent extends Service {
	static {
		try {
			// SAAdapter's static block fills the bridge b.a.
			Class.forName("com.samsung.accessory.api.SAAdapter");
		} catch (ClassNotFoundException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	private final String name;
	private final Class<? extends SASocket> socketClass;
	private volatile SAAdapter adapter;
	private volatile String registration;

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		this.name = name;
		this.socketClass = socketClass;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// SAAdapter.a(agent) waits for the framework connection, which arrives on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					adapter = b.a.a(SAAgent.this);
					registration = b.a.a(adapter, new SAServiceDescription(name, SAAgent.this.getClass().getName(),
							name, 1, "", "1", 0));
				} catch (e ex) {
					Log.e(name, "No accessory framework", ex);
				}
			}
		}, name).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED".equals(intent.getAction())) {
			byte[] bytes = intent.getByteArrayExtra("android.accessory.device.extra.Accessory");
			Parcel p = Parcel.obtain();
			SAAccessory accessory;
			try {
				p.unmarshall(bytes, 0, bytes.length);
				p.setDataPosition(0);
				accessory = SAAccessoryV2.CREATOR.createFromParcel(p).a();
			} finally {
				p.recycle();
			}
			SAServiceDescription sd = a.a.b(accessory).get(0);
			onServiceConnectionRequested(com.samsung.accessory.api.e.a().a(sd.e(), accessory, sd.b(), sd.a(), sd.f()));
		}
		return START_NOT_STICKY;
	}

	protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
		SASocket socket = newSocket();
		String connectionId = b.a.a(adapter, peerAgent, registration, peerAgent.getPeerId(), true,
				new ArrayList<String>(), Collections.singletonList(socket.data), socket.errors);
		if (connectionId == null) {
			onServiceConnectionResponse(null, b.a.b(adapter));
			return;
		}
		socket.connected(adapter, connectionId);
		onServiceConnectionResponse(socket, 0);
	}

	private SASocket newSocket() {
		try {
			// An inner socket class is made with this agent as its outer instance.
			Class<?> outer = socketClass.getEnclosingClass();
			boolean inner = outer != null && !Modifier.isStatic(socketClass.getModifiers());
			Constructor<? extends SASocket> constructor = inner
					? socketClass.getDeclaredConstructor(outer) : socketClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return inner ? constructor.newInstance(this) : constructor.newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot make a " + socketClass.getName(), ex);
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			b.a.b(adapter, this);
		}
		super.onDestroy();
	}

	protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

	protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

	protected abstract void onServiceConnectionResponse(SASocket socket, int result);
}
