package com.samsung.accessory.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

/**
 * Stand-in for the accessory framework's binder interface: the calls that SAAdapter and SAAccessory
 * make. "app" is the id that makeFrameworkConnection gave.
 */
public interface ISAFrameworkManager extends IInterface {
	long makeFrameworkConnection(String packageName, ResultReceiver updates) throws RemoteException;

	void registerDeathCallback(DeathCallback callback) throws RemoteException;

	boolean tearFrameworkConnection(long app) throws RemoteException;

	String registerComponent(long app, SAServiceDescription description) throws RemoteException;

	String registerComponentExt(long app, SAServiceDescriptionV2 description) throws RemoteException;

	List<SAAccessory> getSupportedDevices(long app) throws RemoteException;

	List<SAAccessoryV2> getSupportedDevicesV2(long app) throws RemoteException;

	List<SAServiceDescription> getServicesSupported(long app, long accessoryId) throws RemoteException;

	void initiateCapabilityExchange(long app, SAServiceDescription description, long timeout,
			ResultReceiver receiver) throws RemoteException;

	void sendAppAuthenticateRequest(long app, String peerId, String localKey, String remoteKey, long accessoryId,
			ResultReceiver receiver) throws RemoteException;

	/** Answers a peer's connection request; gives the connection id, or null (see getLastError). */
	String serviceConnectionResponse(long app, Bundle peer, String localKey, String remoteKey, boolean allow,
			List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors) throws RemoteException;

	/** Asks for a link to an accessory; the connection id reaches receiver with code 100. */
	boolean createServiceConnection(long app, long accessoryId, String localKey, String remoteKey,
			ResultReceiver receiver, List<String> keys, List<ResultReceiver> receivers, ResultReceiver errors)
			throws RemoteException;

	boolean closeServiceConnection(long app, String connectionId) throws RemoteException;

	boolean write(long app, long channelId, String connectionId, byte[] data) throws RemoteException;

	int getLastError(long app) throws RemoteException;

	abstract class Stub extends Binder implements ISAFrameworkManager {
		public Stub() {
			attachInterface(this, ISAFrameworkManager.class.getName());
		}

		/** The framework stand-in runs in the app's process, so its binder is a local one. */
		public static ISAFrameworkManager asInterface(IBinder binder) {
			return binder == null ? null
					: (ISAFrameworkManager) binder.queryLocalInterface(ISAFrameworkManager.class.getName());
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
