package com.samsung.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the accessory framework's death-callback interface: the app hands one to the
 * framework once connected.
 */
public interface DeathCallback extends IInterface {
	String getAppName() throws RemoteException;

	abstract class Stub extends Binder implements DeathCallback {
		public Stub() {
			attachInterface(this, DeathCallback.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
