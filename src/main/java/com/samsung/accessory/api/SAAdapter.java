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

/**
 * Process-wide singleton for the framework binding. a(SAAgent) creates it, and it is unbound once
 * b(SAAgent) removes the last registered agent.
 */
public class SAAdapter {
	private static SAAdapter h;
	private Context g;
	private long b_3 = 0l;
	com.samsung.accessory.api.a a;
	/**
	 * Peer callbacks are keyed by profile id plus "_0" or "_1"; a new request for the same key
	 * replaces the old callback.
	 */
	private final Map<String, c> c = new HashMap<String, c>();
	private final Set<SAAgent> e_2 = new HashSet<SAAgent>();
	private f d_2;

	static {
		com.samsung.android.sdk.accessory.b.a = new com.samsung.accessory.api.c();
	}

	private ServiceConnection f = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			if (service != null) {

				Log.d("SAAdapter", "SERVICE CONNECTED");
				ISAFrameworkManager frame_manager = ISAFrameworkManager.Stub
						.asInterface(service);
				if (frame_manager != null) {
					try {
						// If makeFrameworkConnection throws, b_3 stays 0 and the waiter in
						// a(SAAgent) fails.
						b_3 = frame_manager.makeFrameworkConnection(
								g.getPackageName(),
								new IncrUpdateReceiver());
						frame_manager.registerDeathCallback(new DeathCallback.Stub() {

							@Override
							public String getAppName() throws RemoteException {
								return g.getPackageName();

							}
						});
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}

				g.getPackageName();
				// a is assigned before notifyAll, so the woken thread sees it in its null check.
				a = new com.samsung.accessory.api.a(b_3, ISAFrameworkManager.Stub
						.asInterface(service));

				// Allow the blocking method to proceed, after the connection is
				// established
				synchronized (h) {
					
					// Wakes the thread waiting in a(SAAgent). That thread's wait releases h's
					// monitor, which lets this block be entered.
					h.notifyAll();
					Log.i("SAAdapter", "onServiceConnected: Just notified");
					
				
				}

				
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Log.d("SAAdapter", "SERVICE DISCONNECTED");
			// With a cleared and b_3 at 0, later calls skip the framework until a new bind
			// connects.
			a = null;
			b_3 = 0l;
			i();
			
		}
	};

	private SAAdapter() {
	}

	public interface b {
		public void a(SAPeerAgent peer, Signature[] signatures);
	}

	public interface a {
		public void a(String connectionId);
	}

	public interface c {
		public void a(int error,
				List<SAPeerAgent> peerAgents);

		public void b(int reason, List<SAPeerAgent> updatedPeers);
	}

	class CapexReceiver extends ResultReceiver {
		private final c a;
		private final SAServiceDescription b;
		private SAAdapter c;

		public CapexReceiver(SAServiceDescription description,
				c callback) {
			// A null handler makes onReceiveResult run on whichever thread delivers the result.
			super(null);
			this.c = SAAdapter.this;
			this.b = description;
			this.a = callback;

		}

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
						
						// A size of 0 means there are no accessories; this is reported with code
						// 1793 and an empty list.
						int noOtheraccessory = bundle.getInt("Size");
						if(noOtheraccessory == 0)
						{
							a.a(
									1793, peers);
						}
						else{
							
						// Framework versions below 2 use the legacy device list; newer ones return
						// V2 entries, and each entry's a() is collected.
						if (SAAdapter.h.d_2.a() < 2) {
							accessories = c.f();

						} else {
							accessories = new ArrayList<SAAccessory>();
							List<SAAccessoryV2> tmpAccessories = c.g();
							if (tmpAccessories != null && !tmpAccessories.isEmpty()) {
								
								for (SAAccessoryV2 v2 : tmpAccessories) {
									accessories.add(v2.a());
								}
							}

						}
					
						if (accessories == null || accessories.isEmpty()) {
							a.a(
									1793, peers);
						} else {
							
							for (SAAccessory accessory : accessories) {
								for (SAServiceDescription sd : accessory.e()) {
									Log.d("SAAdapter","Advertised: " + sd.d() + sd.c()+ " desired: "+ b.d() + b.c());

									// A match needs overlapping bits in d(), equal c() ignoring
									// case and surrounding spaces on the advertised side, and a
									// different g().
									if (((sd.d() & b.d()) != 0)	&& (sd.c().trim().equalsIgnoreCase(b.c()))&& (sd.g() != b.g())) {
										
										Log.v("SAAdapter",
												"Matched a service:"
														+ sd.a()
														+ "in Attached Device:"
														+ accessory.c());
										peers.add(e.a().a(sd.e(), accessory, sd.b(),sd.a(), sd.f()));
									}
								}
							}

						// Accessories were found but none matched, giving code 1794; otherwise
						// code 0 with the matches.
						if (peers.size() == 0) {
							a.a(
									1794, peers);
							
						} else {
							a.a(0,
									peers);

						}
						}
						}
					}

				
			}
		}
	}

	static class ConnectionReceiver extends ResultReceiver {
		private final a a;

		public ConnectionReceiver(a callback) {
			super(null);
			this.a = callback;

		}

		@Override
		protected void onReceiveResult(int code,Bundle b) {
			switch (code) {
			default:
				Log.i("SAAdapter", "Unknown result code");
				break;
			case 100:
				// Code 100 carries the connection id; code 101 reports failure by passing null.
				String connectionId = b.getString("android.accessory.consumer.ServiceConnectionId");
				Log.i("SAAdapter", "ConnectionID reeived is " + connectionId);
		
					synchronized (this) {
						a.a(connectionId);
					
				}
				break;
			case 101: {
				Log.i("SAAdapter", "Service Conection Failed");
		
					synchronized (this) {
						a.a(null);
					
				}
			}
				break;

			}
		}
	}

	static class PeerAuthenticationReceiver extends ResultReceiver {
		private final b a;
		private final SAPeerAgent b;

		public PeerAuthenticationReceiver(SAPeerAgent peerAgent,
				b authenticationCb) {
			super(null);
			this.b = peerAgent;
			this.a = authenticationCb;

		}

		@Override
		protected void onReceiveResult(int code,Bundle bundle) {
			Parcelable[] signatureArray = bundle
					.getParcelableArray("PEER_AGENT_SIGNATURE");
			// The callback always fires, either with the copied signatures or with null when the
			// bundle holds no array.
			if (signatureArray != null) {
				Signature[] signatures = new Signature[signatureArray.length];
				int i = 0;
				for (;;) {
					if (i >= signatureArray.length) {
						this.a.a(this.b,
								signatures);
						return;
					}
					// Each entry is cast to Signature; any other type throws ClassCastException.
					signatures[i] = ((Signature) signatureArray[i]);
					i += 1;
				}
			}
			Log.i("SAAdapter",
					"PeerAuthenticationReceiver onReceiveResult: Signature array is null.");
			this.a.a(this.b, null);
		}
	}

	class IncrUpdateReceiver extends ResultReceiver {
		private SAAdapter a;
		public IncrUpdateReceiver() {
			super(null);
			this.a = SAAdapter.this;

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
						// unmarshall leaves the read position at the end, so it is reset to 0
						// before reading.
						p.unmarshall(accessoryBytes, 0,
								accessoryBytes.length);
						p.setDataPosition(0);
						accessory = SAAccessoryV2.CREATOR
								.createFromParcel(p);
					
					}finally
					{
						if(p != null)
						{
							// Recycled in finally so the pooled Parcel is returned even when
							// createFromParcel throws.
							p.recycle();
						}
					}

					if (accessory != null && accessory.a() != null) {

						// Only the first service description is used, so the list needs at least
						// one entry.
						SAServiceDescription sd = accessory.a()
								.e().get(0);
						List<SAPeerAgent> updateAgent = new ArrayList<SAPeerAgent>();
						updateAgent.add(e.a().a(sd.e(),
								accessory.a(), sd.b(), sd.a(), sd.f()));
						String profileID = sd.c();
						// Here g() == 1 maps to "_1", while registration maps g() == 1 to "_0". An
						// update therefore reaches the callback registered for a description whose
						// g() differs.
						String str = sd.g() == 1 ? profileID
								+ "_1" : profileID
								+ "_" + 0;
						// Codes other than 105 and 106 still notify, with reason -1.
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
						c callback = a.c.get(str);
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

	static SAAdapter a() {
		return h;
	}

	static synchronized SAAdapter a(SAAgent agent) throws  com.samsung.android.sdk.accessory.e {
		if (h == null) {
			h = new SAAdapter();
		}
		
		// Already connected: the adapter is reused and the agent is only recorded.
		if(h.a != null)
		{
			
		}
		
		else{

			h.g = agent.getApplicationContext();
	
			try {
				// If the framework is absent this throws; it is rethrown as code 2048 with a fixed
				// message.
				h.d_2 = new f(agent.getApplicationContext());
	
			} catch ( com.samsung.android.sdk.accessory.e ex) {
				Log.e("SAAdapter","getDefaultAdapter: Service Connection Failed");
				throw new  com.samsung.android.sdk.accessory.e(2048,
						"Is the Samsung Accessory Service Framework installed?!");
			}
			
			// h's monitor is held across bindService and the wait, so notifyAll in
			// onServiceConnected cannot run before waiting starts.
			synchronized (h) {
	
				if (!h.g
						.bindService(
								new Intent(ISAFrameworkManager.class.getName()),
								h.f,Context.BIND_AUTO_CREATE)) {
					Log.e("SAAdapter","getDefaultAdapter: Service Connection Failed");
					throw new  com.samsung.android.sdk.accessory.e(2048,
							"Is the Samsung Accessory Service Framework installed?!");
				
				}
				
	
				try {
					Log.i("SAAdapter","getDefaultAdapter: About start waiting");
					// Waits 10 s at most for onServiceConnected, which sets a whether or not the
					// framework connection was made.
					for (long end = System.currentTimeMillis() + 10000, left = 10000; h.a == null && left > 0;
							left = end - System.currentTimeMillis()) {
						h.wait(left);
					}
				} catch (InterruptedException ex) {
					throw new  com.samsung.android.sdk.accessory.e(ex);
				}
				
				// If the connection was not established, something is very wrong: the bind is
				// released so that a later call binds afresh.
				if (h.a == null || h.b_3 == 0) {
					h.g.unbindService(h.f);
					h.a = null;
					throw new  com.samsung.android.sdk.accessory.e(2048,
							"Unable to bind to Samsung Accessory Service!");
				}
				else{
					Log.i("SAAdapter","getDefaultAdapter: Woken up , Service Connected");
				}
	}
		}
		
		// Every caller's agent is recorded, including on reuse; the Set ignores duplicates.
		h.e_2.add(agent);

		return h;
	}
	
	private String a(SAServiceDescriptionV2 v2) {
		try {
			if (a != null)
				return a.b()
						.registerComponentExt(
								a.a(), v2);
		} catch (RemoteException r) {
			Log.e("SAAdapter",
					r.getMessage());
			i();
		}

		// Returns "" when not connected or on RemoteException.
		return "";

	}

	static f d() {
		return h.d_2;
	}

	private List<SAAccessory> f() {
		try {
			if (a != null)
				return a
						.b()
						.getSupportedDevices(a.a());
		} catch (RemoteException r) {
			Log.e("SAAdapter",
					r.getMessage());
			i();
		}

		// Returns null when not connected or on RemoteException; the caller treats null as having
		// no accessories.
		return null;

	}
	
	private List<SAAccessoryV2> g()
	  {
		  try {
				if(a != null)
					return a.b().getSupportedDevicesV2(a.a());
			} catch (RemoteException r) {
				Log.e("SAAdapter",r.getMessage());
				i();
			}
		  
		return null;

	  }
	
	
	  private boolean h()
	  {
		boolean result = false;
		  
		  try {
			  
			
				if(a!= null && a.b() != null)
				result = a.b().tearFrameworkConnection(a.a());
			
				
				
			} catch (RemoteException r) {
				Log.e("SAAdapter",r.getMessage());
				i();
			}
		  
		  // unbindService does not call onServiceDisconnected, so the state is cleared here by
		  // hand.
		  h.g.unbindService(f);
		  h.a = null;
		  // Drops all pending peer callbacks.
		  c.clear();
		  b_3 = 0l;
		  
		return result;

	  }
	  
	  private void i() {
			// Starts a FRAMEWORK_DIED intent for each name the lookup returns; every
			// RemoteException path ends here.
			com.samsung.android.sdk.accessory.c receiverInfo =  d.a().a(g);
				for (String packageName : d.a().a(receiverInfo)) {
					Intent i = new Intent("com.samsung.accessory.action.FRAMEWORK_DIED");
					i.setClassName(g, packageName);
					g.getApplicationContext().startService(i);
				}
		}

	final String a(SAServiceDescription description) {

		String registrationInfo = "";

		// Framework version 2 or above is sent a V2 description. The result is "" when not
		// connected or on failure.
		if (h.d_2.a() >= 2) {

			Log.i("SAAdapter", "register('"
					+ description.a()
					+ "') :  on NEW Accessory Framework");
			SAServiceDescriptionV2 v2 = new SAServiceDescriptionV2(
					description);
			 registrationInfo = a(v2);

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
				i();
			}

		}
		return registrationInfo;
	}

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
				// A null or empty id counts as failure and returns null.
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
			i();
		}
		
		return outConnId;

	}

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
		
		String str = description.g() == 1 ? profileId
				+ "_0" : profileId
				+ "_" + 1;
		
		if (this.c.containsKey(str))
			this.c.remove(str);
		this.c.put(str, callback);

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
				i();
		}
	}

	final void a(SAPeerAgent peerAgent,
			String localKey, String remoteKey,
			b authenticationCallback) {
		Log.d("SAAdapter", "requestPeerAuthentication()");
		try {

			PeerAuthenticationReceiver peerAuthReceiver = new PeerAuthenticationReceiver(
					peerAgent, authenticationCallback);

			// Without a connection the request is not sent and the callback never fires.
			if (h != null && a != null
					&& a.b() != null)
				h.a
						.b()
						.sendAppAuthenticateRequest(
								h.a.a(),
								peerAgent.getPeerId(),
								localKey,
								remoteKey,
								peerAgent.getAccessoryId(),
								peerAuthReceiver);
		} catch (RemoteException r) {
			
			Log.e("SAAdapter",r.getMessage());
			i();
			
		}
	}

	final boolean a(SAAccessory accessory,
			String localKey, String remoteKey, List<String> extra_args,
			List<ResultReceiver> cbs, ResultReceiver errorCb, a callback) {

		boolean result = false;
		
		try {
			ConnectionReceiver receiver = new ConnectionReceiver(
					callback);
			// Returns false when not connected; on success the connection id arrives later through
			// ConnectionReceiver.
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
			i();
		}

		return result;
	}

	
	final boolean a(String connectionId) {
		if (h != null && a != null
				&& a.b() != null) {
			try {

			boolean	result = h.a.b()
						.closeServiceConnection(h.a.a(), connectionId);
			
			return result;
			} catch (RemoteException ex) {

				Log.e("SAAdapter", ex.getMessage());
				i();
				
			}

		}

		return false;
	}
	
	final boolean a(String connectionId, long channelId,byte[] data) throws RemoteException {
	    // Unlike the other calls, a missing connection throws here, and a RemoteException is
	    // rethrown after the death notice.
	    if ((h == null) || (this.a == null) || (this.a.b() == null))
	    {
	      throw new RemoteException("Write Failed.Samsung Accessory Framework is not connected/has died.");
	    }
	    try
	    {
	      boolean result=h.a.b().write(h.a.a(), channelId, connectionId, data);
	     return result;
	    }
	    catch (RemoteException ex)
	    {
	      Log.e("SAAdapter", ex.getMessage());
	      i();
	      throw ex;
	    }
	  }
	
	  final int b()
	  {

	    try {
	      if ((this.a != null) && (this.a.b() != null))
	      {
	        int error = this.a.b().getLastError(this.a.a());
	        return error;
	      }
	    }
	    catch (RemoteException ex)
	    {
	      Log.e("SAAdapter", ex.getMessage());
	      i();
	    }
		// Returns 0 when not connected or on failure.
		return 0;
	  }


	final void b(SAAgent agent) {
		// The class lock that a(SAAgent) holds, so an agent is not recorded on, nor handed, an
		// adapter that is being torn down.
		synchronized (SAAdapter.class) {
			// Only removing the last registered agent tears the connection down; removing an
			// unknown agent changes nothing.
			if (h.e_2.remove(agent))
				if (h.e_2.isEmpty()) {
					Log.i("SAAdapter", "Ending Framework connection & unbinding from Accessory Frameowrk");
					h();
					
					return;
				}
		}
	}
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
