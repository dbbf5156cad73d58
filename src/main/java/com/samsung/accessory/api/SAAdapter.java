/*
 * Keeps one process-wide link to the accessory framework service and passes agent requests to it.
 * a(SAAgent) creates the singleton and binds the service. It then blocks for up to ten seconds
 * until onServiceConnected has built the field a, and records the agent. b(SAAgent) removes agents
 * and tears the link down when the last one leaves. Registration, discovery, authentication,
 * connection setup, writes and closing all check field a first. Framework replies arrive on
 * ResultReceiver subclasses, which turn result codes and bundles into calls on the a, b and c
 * callback interfaces.
 */
package com.samsung.accessory.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SAAdapter {
	/**
	 * The singleton, created only by a(SAAgent); its monitor also carries the handshake between
	 * the waiting caller and onServiceConnected.
	 */
	private static SAAdapter instance;
	private Context context;
	/**
	 * Zero means no framework connection. The value comes from makeFrameworkConnection and is
	 * reset to 0 on disconnect and on teardown.
	 */
	private long frameworkConnectionId = 0l;
	/**
	 * Non-null only while connected. Every request method checks it before calling the framework,
	 * and disconnect, a failed wait and teardown clear it.
	 */
	com.samsung.accessory.api.a a;
	/**
	 * Written by a(SAServiceDescription, c) and read by IncrUpdateReceiver. The two build keys
	 * with opposite suffixes: a local description with g() 0 registers "P_1", and a peer update
	 * whose description has g() 1 also builds "P_1", so the two meet.
	 */
	private final Map<String, c> peerCallbacks = new HashMap<String, c>();
	/**
	 * A set, so an agent added twice is held once, and one b(SAAgent) call removes it.
	 */
	private final Set<SAAgent> agents = new HashSet<SAAgent>();
	/**
	 * Built in a(SAAgent); its a() value chooses, at a threshold of 2, between the older and the
	 * V2 registration and device-list calls.
	 */
	private f frameworkInfo;

	static {
		com.samsung.android.sdk.accessory.b.a = new com.samsung.accessory.api.c();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// A null binder leaves a unset, so the waiter in a(SAAgent) runs out its ten seconds
			// and fails.
			if (service != null) {

				Log.d("SAAdapter", "SERVICE CONNECTED");
				ISAFrameworkManager frameManager = ISAFrameworkManager.Stub
						.asInterface(service);
				if (frameManager != null) {
					try {
						// If makeFrameworkConnection throws, frameworkConnectionId stays 0 and the
						// waiter in a(SAAgent) fails.
						frameworkConnectionId = frameManager.makeFrameworkConnection(
								context.getPackageName(),
								new IncrUpdateReceiver());
						// The death callback names this app to the framework by its package name.
						frameManager.registerDeathCallback(new DeathCallback.Stub() {

							@Override
							public String getAppName() throws RemoteException {
								return context.getPackageName();

							}
						});
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}

				context.getPackageName();
				// a is built even when the manager was null or the connection call failed. This
				// way the waiter always wakes, and it then rejects an id of 0 itself.
				a = new com.samsung.accessory.api.a(frameworkConnectionId, ISAFrameworkManager.Stub
						.asInterface(service));

				// Allow the blocking method to proceed, after the connection is
				// established
				synchronized (instance) {
					
					// Wakes the thread waiting in a(SAAgent). That thread's wait releases instance's
					// monitor, which lets this block be entered.
					instance.notifyAll();
					Log.i("SAAdapter", "onServiceConnected: Just notified");
					
				
				}

				
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Log.d("SAAdapter", "SERVICE DISCONNECTED");
			// With a cleared and frameworkConnectionId at 0, later calls skip the framework until
			// a new bind connects.
			a = null;
			frameworkConnectionId = 0l;
			// Starts the FRAMEWORK_DIED services so that listeners in this app learn of the loss.
			notifyFrameworkDied();
			
		}
	};

	/**
	 * Private so that a(SAAgent) is the only way to create the adapter.
	 */
	private SAAdapter() {
	}

	/**
	 * Gets authentication replies: the peer with its signatures, or with null when the framework
	 * sent none.
	 */
	public interface b {
		public void a(SAPeerAgent peer, Signature[] signatures);
	}

	/**
	 * Gets a connection id from ConnectionReceiver, or null when the framework reports code 101.
	 */
	public interface a {
		public void a(String connectionId);
	}

	/**
	 * a(error, peers) gets the one-off discovery result. b(reason, peers) gets later updates with
	 * reason 1 for found, 2 for lost, and -1 for any other code.
	 */
	public interface c {
		public void a(int error,
				List<SAPeerAgent> peerAgents);

		public void b(int reason, List<SAPeerAgent> updatedPeers);
	}

	/**
	 * An inner class because it reads the adapter's device lists; each discovery request gets its
	 * own receiver, holding the wanted description.
	 */
	class CapexReceiver extends ResultReceiver {
		private final c callback;
		private final SAServiceDescription description;
		private SAAdapter adapter;

		public CapexReceiver(SAServiceDescription description,
				c callback) {
			super(null);
			this.adapter = SAAdapter.this;
			this.description = description;
			this.callback = callback;

		}

		/**
		 * Only code 102 reaches the callback; any other code is only logged. The "Size" value
		 * serves only as a zero check, and the accessory list itself is fetched again from the
		 * framework. The results are 1793 for no accessories, 1794 when accessories exist but no
		 * service matches, and 0 with the matched peers.
		 */
		@Override
		protected void onReceiveResult(int code, Bundle bundle) {
			switch (code) {
			default:
				Log.i("SAAdapter", "Unknown result code");
				break;
			case 102:
				
					synchronized (this) {
						
						
						List<SAAccessory> accessories = null;
						List<SAPeerAgent> peers = new ArrayList<SAPeerAgent>();
						
						int accessoryCount = bundle.getInt("Size");
						if(accessoryCount == 0)
						{
							callback.a(
									1793, peers);
						}
						else{
							
						// Below 2 the older list is used. Otherwise each V2 entry is turned into
						// an SAAccessory with a(), and a null or failed list ends up as 1793.
						if (SAAdapter.instance.frameworkInfo.a() < 2) {
							accessories = adapter.getSupportedDevices();

						} else {
							accessories = new ArrayList<SAAccessory>();
							List<SAAccessoryV2> tmpAccessories = adapter.getSupportedDevicesV2();
							if (tmpAccessories != null && !tmpAccessories.isEmpty()) {
								
								for (SAAccessoryV2 v2 : tmpAccessories) {
									accessories.add(v2.a());
								}
							}

						}
					
						if (accessories == null || accessories.isEmpty()) {
							callback.a(
									1793, peers);
						} else {
							
							for (SAAccessory accessory : accessories) {
								for (SAServiceDescription sd : accessory.e()) {
									Log.d("SAAdapter","Advertised: " + sd.d() + sd.c()+ " desired: "+ description.d() + description.c());

									// A service matches when the d() bit masks overlap, the
									// trimmed c() equals the wanted c() ignoring case, and g()
									// differs. For example, d() 3 against a wanted 2 gives 3&2=2
									// and passes, while 4 gives 0 and is skipped.
									if (((sd.d() & description.d()) != 0)	&& (sd.c().trim().equalsIgnoreCase(description.c()))&& (sd.g() != description.g())) {
										
										Log.v("SAAdapter",
												"Matched a service:"
														+ sd.a()
														+ "in Attached Device:"
														+ accessory.c());
										// One peer is made per matching service, so an accessory
										// with two matching services gives two peers.
										peers.add(e.a().a(sd.e(), accessory, sd.b(),sd.a(), sd.f()));
									}
								}
							}

						if (peers.size() == 0) {
							callback.a(
									1794, peers);
							
						} else {
							callback.a(0,
									peers);

						}
						}
						}
					}

				
			}
		}
	}

	/**
	 * Turns a connection reply into a single call on the a callback. Code 100 passes the id from
	 * the bundle, code 101 passes null, and any other code calls nothing.
	 */
	static class ConnectionReceiver extends ResultReceiver {
		private final a callback;

		public ConnectionReceiver(a callback) {
			super(null);
			this.callback = callback;

		}

		@Override
		protected void onReceiveResult(int code,Bundle b) {
			switch (code) {
			default:
				Log.i("SAAdapter", "Unknown result code");
				break;
			case 100:
				String connectionId = b.getString("android.accessory.consumer.ServiceConnectionId");
				Log.i("SAAdapter", "ConnectionID reeived is " + connectionId);
		
					synchronized (this) {
						callback.a(connectionId);
					
				}
				break;
			case 101: {
				Log.i("SAAdapter", "Service Conection Failed");
		
					synchronized (this) {
						callback.a(null);
					
				}
			}
				break;

			}
		}
	}

	/**
	 * Ignores the result code and always calls the callback exactly once.
	 */
	static class PeerAuthenticationReceiver extends ResultReceiver {
		private final b callback;
		private final SAPeerAgent peerAgent;

		public PeerAuthenticationReceiver(SAPeerAgent peerAgent,
				b authenticationCb) {
			super(null);
			this.peerAgent = peerAgent;
			this.callback = authenticationCb;

		}

		@Override
		protected void onReceiveResult(int code,Bundle bundle) {
			// Each Parcelable is cast to Signature in order, so two entries give a two-element
			// array, passed once the loop reaches the end.
			Parcelable[] signatureArray = bundle
					.getParcelableArray("PEER_AGENT_SIGNATURE");
			if (signatureArray != null) {
				Signature[] signatures = new Signature[signatureArray.length];
				int i = 0;
				for (;;) {
					if (i >= signatureArray.length) {
						this.callback.a(this.peerAgent,
								signatures);
						return;
					}
					signatures[i] = ((Signature) signatureArray[i]);
					i += 1;
				}
			}
			Log.i("SAAdapter",
					"PeerAuthenticationReceiver onReceiveResult: Signature array is null.");
			this.callback.a(this.peerAgent, null);
		}
	}

	/**
	 * Passed to makeFrameworkConnection, so it receives the framework's found and lost updates for
	 * the whole connection.
	 */
	class IncrUpdateReceiver extends ResultReceiver {
		private SAAdapter adapter;
		public IncrUpdateReceiver() {
			super(null);
			this.adapter = SAAdapter.this;

		}

		
		@Override
		protected void onReceiveResult(int code, Bundle info) {
		
			if (info != null) {
				byte[] accessoryBytes;
				accessoryBytes = info
						.getByteArray("android.accessory.device.extra.Accessory");
				if (accessoryBytes != null) {
					Parcel p = null;
					SAAccessoryV2 accessory;
					try {
						p = Parcel.obtain();
						p.unmarshall(accessoryBytes, 0,
								accessoryBytes.length);
						// unmarshall leaves the read position at the end of the data, so it is
						// rewound before the accessory is read.
						p.setDataPosition(0);
						accessory = SAAccessoryV2.CREATOR
								.createFromParcel(p);
					
					}finally
					{
						// The Parcel is recycled in finally, so it is returned even if
						// createFromParcel throws.
						if(p != null)
						{
							p.recycle();
						}
					}

					if (accessory != null && accessory.a() != null) {

						// Only the first service description of the accessory is turned into a
						// peer and used to build the key.
						SAServiceDescription sd = accessory.a()
								.e().get(0);
						List<SAPeerAgent> updateAgent = new ArrayList<SAPeerAgent>();
						updateAgent.add(e.a().a(sd.e(),
								accessory.a(), sd.b(), sd.a(), sd.f()));
						String profileID = sd.c();
						String key = sd.g() == 1 ? profileID
								+ "_1" : profileID
								+ "_" + 0;
						int reason = -1;
						switch (code) {
						default:
							break;
						case 105:
							Log.i("SAAdapter","Peer found during Incr Update with profile ID  : "
											+ sd.c());
							reason = 1;
							break;
						case 106:
							reason = 2;
							Log.i("SAAdapter","Peer Lost during Incr Update with profile ID  : "
											+ sd.c());
							break;
						}
						// With no callback stored under the key, the update is dropped. A code
						// other than 105 or 106 still reaches the callback, with reason -1.
						c callback = adapter.peerCallbacks.get(key);
						if (callback != null) {
							callback.b(reason, updateAgent);

						}
					} else {
						Log.i("SAAdapter", "Accessory  from framework is null ");
					}
				}
			}

		}
	}

	/**
	 * Returns the singleton without creating it, so it is null until a(SAAgent) has run once.
	 */
	static SAAdapter a() {
		return instance;
	}

	/**
	 * Synchronized on the class. When a is already set, no binding happens and the agent is only
	 * added. Otherwise the context and frameworkInfo are set, the service is bound, and the call
	 * waits; failing steps surface as the e exception with code 2048.
	 */
	static synchronized SAAdapter a(SAAgent agent) throws  com.samsung.android.sdk.accessory.e {
		if (instance == null) {
			instance = new SAAdapter();
		}
		
		if(instance.a != null)
		{
			
		}
		
		else{

			instance.context = agent.getApplicationContext();
	
			try {
				// A failure to build f is reported with the same 2048 code as a failed bind.
				instance.frameworkInfo = new f(agent.getApplicationContext());
	
			} catch ( com.samsung.android.sdk.accessory.e ex) {
				Log.e("SAAdapter","getDefaultAdapter: Service Connection Failed");
				throw new  com.samsung.android.sdk.accessory.e(2048,
						"Is the Samsung Accessory Service Framework installed?!");
			}
			
			// instance's monitor is held across bindService and the wait, so notifyAll in
			// onServiceConnected cannot run before waiting starts.
			synchronized (instance) {
	
				if (!instance.context
						.bindService(
								new Intent(ISAFrameworkManager.class.getName()),
								instance.serviceConnection,Context.BIND_AUTO_CREATE)) {
					Log.e("SAAdapter","getDefaultAdapter: Service Connection Failed");
					throw new  com.samsung.android.sdk.accessory.e(2048,
							"Is the Samsung Accessory Service Framework installed?!");
				
				}
				
	
				try {
					Log.i("SAAdapter","getDefaultAdapter: About start waiting");
					// Waits 10 s at most for onServiceConnected, which sets a whether or not the
					// framework connection was made.
					for (long end = System.currentTimeMillis() + 10000, left = 10000; instance.a == null && left > 0;
							left = end - System.currentTimeMillis()) {
						// wait can return early, so left is worked out again each time: woken
						// after 3 s with a still null, it waits about 7 s more.
						instance.wait(left);
					}
				} catch (InterruptedException ex) {
					// An interrupt during the wait is wrapped in the e exception, and the bind
					// stays in place.
					throw new  com.samsung.android.sdk.accessory.e(ex);
				}
				
				// If the connection was not established, something is very wrong: the bind is
				// released so that a later call binds afresh.
				if (instance.a == null || instance.frameworkConnectionId == 0) {
					instance.context.unbindService(instance.serviceConnection);
					instance.a = null;
					throw new  com.samsung.android.sdk.accessory.e(2048,
							"Unable to bind to Samsung Accessory Service!");
				}
				else{
					Log.i("SAAdapter","getDefaultAdapter: Woken up , Service Connected");
				}
	}
		}
		
		// Reached both on a fresh connection and on an existing one, so each caller's agent is
		// counted for teardown.
		instance.agents.add(agent);

		return instance;
	}
	
	/**
	 * Returns "" when not connected or when the remote call fails.
	 */
	private String registerComponentExt(SAServiceDescriptionV2 v2) {
		try {
			if (a != null)
				return a.b()
						.registerComponentExt(
								a.a(), v2);
		} catch (RemoteException r) {
			Log.e("SAAdapter",
					r.getMessage());
			notifyFrameworkDied();
		}

		return "";

	}

	/**
	 * Returns the info built in a(SAAgent), which decides between the older and the V2 calls.
	 */
	static f d() {
		return instance.frameworkInfo;
	}

	/**
	 * Returns null when not connected or on a remote failure; CapexReceiver reports both as 1793.
	 */
	private List<SAAccessory> getSupportedDevices() {
		try {
			if (a != null)
				return a
						.b()
						.getSupportedDevices(a.a());
		} catch (RemoteException r) {
			Log.e("SAAdapter",
					r.getMessage());
			notifyFrameworkDied();
		}

		return null;

	}
	
	private List<SAAccessoryV2> getSupportedDevicesV2()
	  {
		  try {
				if(a != null)
					return a.b().getSupportedDevicesV2(a.a());
			} catch (RemoteException r) {
				Log.e("SAAdapter",r.getMessage());
				notifyFrameworkDied();
			}
		  
		return null;

	  }
	
	
	  /**
	   * The framework teardown is tried only while connected, but the unbind and the clearing of
	   * a, the callbacks and the id always run. The result is false when not connected or when the
	   * call fails.
	   */
	  private boolean tearFrameworkConnection()
	  {
		boolean result = false;
		  
		  try {
			  
			
				if(a!= null && a.b() != null)
				result = a.b().tearFrameworkConnection(a.a());
			
				
				
			} catch (RemoteException r) {
				Log.e("SAAdapter",r.getMessage());
				notifyFrameworkDied();
			}
		  
		  instance.context.unbindService(serviceConnection);
		  instance.a = null;
		  peerCallbacks.clear();
		  frameworkConnectionId = 0l;
		  
		return result;

	  }
	  
	  /**
	   * For each string that d.a().a(receiverInfo) returns, starts the class of that name in this
	   * app with the FRAMEWORK_DIED action.
	   */
	  private void notifyFrameworkDied() {
			com.samsung.android.sdk.accessory.c receiverInfo =  d.a().a(context);
				for (String packageName : d.a().a(receiverInfo)) {
					Intent i = new Intent("com.samsung.accessory.action.FRAMEWORK_DIED");
					i.setClassName(context, packageName);
					context.getApplicationContext().startService(i);
				}
		}

	/**
	 * At a value of 2 or more, the description is wrapped in SAServiceDescriptionV2 and sent as an
	 * extended registration; otherwise it goes straight to registerComponent. Both paths give ""
	 * when not connected or on a remote failure.
	 */
	final String a(SAServiceDescription description) {

		String registrationInfo = "";

		if (instance.frameworkInfo.a() >= 2) {

			Log.i("SAAdapter", "register('"
					+ description.a()
					+ "') :  on NEW Accessory Framework");
			SAServiceDescriptionV2 v2 = new SAServiceDescriptionV2(
					description);
			 registrationInfo = registerComponentExt(v2);

		} else {
			Log.i("SAAdapter", "register('"
					+ description.a()
					+ "') :  on LEGACY Accessory Framework");
			try {
				if (a != null)
					return a.b()
							.registerComponent(
									a.a(), description);
			} catch (RemoteException r) {
				Log.e("SAAdapter",
						r.getMessage());
				notifyFrameworkDied();
			}

		}
		return registrationInfo;
	}

	/**
	 * Answers a peer's connection request. A null or empty id from the framework is logged and
	 * returned as null, and null is also returned when not connected or on a remote failure.
	 */
	final String a(SAPeerAgent peerAgent,
			String localKey, String remoteKey, boolean allow,
			List<String> keyList, List<ResultReceiver> cbList, ResultReceiver errorCb) {
		String outConnId = null;
		try {
			if (a != null && a.b() != null) {

				com.samsung.accessory.api.a conn = c();
				outConnId = conn.b()
						.serviceConnectionResponse(
								conn.a(),
								e.a().a(peerAgent),
								localKey, remoteKey, allow, keyList, cbList, errorCb);
				if (outConnId == null || outConnId.length() == 0) {
					Log.e("SAAdapter","Connection failed for local key:"
									+ localKey
									+ " Remote Key:"
									+ remoteKey
									+ "for device:" + e.a().a(peerAgent));
					return null;
				}
			}
		} catch (RemoteException r) {
			Log.e("SAAdapter",
					r.getMessage());
			notifyFrameworkDied();
		}
		
		return outConnId;

	}

	/**
	 * Synchronized on the adapter. A null description or no connection gets 2048 at once.
	 * Otherwise the callback replaces any earlier one under the key, for example "P_1" for profile
	 * "P" with g() 0. It stays stored for incremental updates until teardown, while the first
	 * result comes through CapexReceiver.
	 */
	final synchronized void a(
			SAServiceDescription description,
			c callback) {

		Log.d("SAAdapter", "in getListOfPeerAgents()");
		
		
		
		// A null description, or no framework connection, gets code 2048 and an empty list,
		// without any framework call.
		if(description == null || a == null) { //invalid service description
			callback.a(2048,
					new ArrayList<SAPeerAgent>());
			return;
		}
		
		String profileId = description.c();
		
		String key = description.g() == 1 ? profileId
				+ "_0" : profileId
				+ "_" + 1;
		
		if (this.peerCallbacks.containsKey(key))
			this.peerCallbacks.remove(key);
		this.peerCallbacks.put(key, callback);

		Log.d("SAAdapter",
				"Desired: " + description.d() + description.c());

		CapexReceiver receiver = new CapexReceiver(description,
				callback);
		
		try {

			a
					.b()
					.initiateCapabilityExchange(a.a(),
							description, -1l, receiver);

	}
		catch (RemoteException r) {
			
			Log.e("SAAdapter",r.getMessage());
				notifyFrameworkDied();
		}
	}

	/**
	 * When not connected, no request is sent and the authentication callback is never called.
	 */
	final void a(SAPeerAgent peerAgent,
			String localKey, String remoteKey,
			b authenticationCallback) {
		Log.d("SAAdapter", "requestPeerAuthentication()");
		try {

			PeerAuthenticationReceiver peerAuthReceiver = new PeerAuthenticationReceiver(
					peerAgent, authenticationCallback);

			if (instance != null && a != null
					&& a.b() != null)
				instance.a
						.b()
						.sendAppAuthenticateRequest(
								instance.a.a(),
								peerAgent.getPeerId(),
								localKey,
								remoteKey,
								peerAgent.getAccessoryId(),
								peerAuthReceiver);
		} catch (RemoteException r) {
			
			Log.e("SAAdapter",r.getMessage());
			notifyFrameworkDied();
			
		}
	}

	/**
	 * The return value only tells whether the framework took the request; the id arrives later
	 * through ConnectionReceiver. On false, the callback is not called. accessory.b() supplies the
	 * accessory's id.
	 */
	final boolean a(SAAccessory accessory,
			String localKey, String remoteKey, List<String> extra_args,
			List<ResultReceiver> cbs, ResultReceiver errorCb, a callback) {

		boolean result = false;
		
		try {
			ConnectionReceiver receiver = new ConnectionReceiver(
					callback);
			if (a != null && a.b() != null) {
				result = c()
						.b()
						.createServiceConnection(
								c()
										.a(),
								accessory.b(), localKey, remoteKey,
								receiver, extra_args, cbs, errorCb);

			}
		} catch (RemoteException ex) {

			Log.e("SAAdapter", ex.getMessage());
			notifyFrameworkDied();
		}

		return result;
	}

	
	/**
	 * Returns false when not connected or when the framework call throws.
	 */
	final boolean a(String connectionId) {
		if (instance != null && a != null
				&& a.b() != null) {
			try {

			return instance.a.b()
						.closeServiceConnection(instance.a.a(), connectionId);
			} catch (RemoteException ex) {

				Log.e("SAAdapter", ex.getMessage());
				notifyFrameworkDied();
				
			}

		}

		return false;
	}
	
	/**
	 * Unlike the other requests, a write fails loudly: it throws when not connected, and after
	 * notifying it rethrows a remote failure.
	 */
	final boolean a(String connectionId, long channelId,byte[] data) throws RemoteException {
	    if ((instance == null) || (this.a == null) || (this.a.b() == null))
	    {
	      throw new RemoteException("Write Failed.Samsung Accessory Framework is not connected/has died.");
	    }
	    try
	    {
	      return instance.a.b().write(instance.a.a(), channelId, connectionId, data);
	    }
	    catch (RemoteException ex)
	    {
	      Log.e("SAAdapter", ex.getMessage());
	      notifyFrameworkDied();
	      throw ex;
	    }
	  }
	
	  /**
	   * Returns 0 both when not connected and on a remote failure, as well as when the framework
	   * itself reports 0.
	   */
	  final int b()
	  {

	    try {
	      if ((this.a != null) && (this.a.b() != null))
	      {
	        return this.a.b().getLastError(this.a.a());
	      }
	    }
	    catch (RemoteException ex)
	    {
	      Log.e("SAAdapter", ex.getMessage());
	      notifyFrameworkDied();
	    }
		return 0;
	  }


	/**
	 * Removing an agent that was never added does nothing. After a teardown the singleton stays,
	 * with a cleared, so the next a(SAAgent) binds afresh.
	 */
	final void b(SAAgent agent) {
		// The class lock that a(SAAgent) holds, so an agent is not recorded on, nor handed, an
		// adapter that is being torn down.
		synchronized (SAAdapter.class) {
			if (instance.agents.remove(agent))
				if (instance.agents.isEmpty()) {
					Log.i("SAAdapter", "Ending Framework connection & unbinding from Accessory Frameowrk");
					tearFrameworkConnection();
					
					return;
				}
		}
	}
	  /**
	   * Returns the current connection object, or null while not connected.
	   */
	  final com.samsung.accessory.api.a c()
	{
	  if (this.a != null) {
		  
		  return this.a;
		 
	  }
	  else{
		  
		  return null;	  
	  }
		  	  
	  
	  }
}
