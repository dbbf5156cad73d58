/*
 * Samsung Accessory provider service that accepts each peer connection request, keeps the
 * connected sockets in a map keyed by a generated id, and relays text both ways through a
 * GearProxy. A local client binds, gets the service from LocalBinder and calls setProxy. Incoming
 * bytes are decoded to a string and passed to the proxy. sendToGear writes a string on one stored
 * connection from a new thread. The map and the proxy are shared between the service and its inner
 * connection class, which removes its own entry when the link drops.
 */
package com.samsung.android.example.helloaccessoryprovider.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norvator.GearProxy;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.HashMap;

public class HelloAccessoryProviderService extends SAAgent {
    public static final String TAG = "HelloAccessoryProviderService";
    public static final int HELLOACCESSORY_CHANNEL_ID = 28652;
    public static final int SERVICE_CONNECTION_RESULT_OK = 0;
    /**
     * Created lazily on the first successful connection, so both null and empty mean "not
     * connected".
     */
    HashMap<Integer, HelloAccessoryProviderConnection> mConnectionsMap = null;

    private final IBinder mBinder = new LocalBinder();
    private GearProxy proxy;

    public void setProxy(GearProxy _proxy){
        proxy = _proxy;
    }

    public boolean isConnected(){
        return mConnectionsMap!=null && !mConnectionsMap.isEmpty();
    }

    public void sendToGear(String message){
        if (mConnectionsMap!=null && !mConnectionsMap.isEmpty()) {
            // Takes whichever connection the HashMap iterates first; with several connections this
            // is not the most recent one.
            final HelloAccessoryProviderConnection uHandler = mConnectionsMap.values().toArray(new HelloAccessoryProviderConnection[0])[0];
            if(uHandler != null) {
                // The write runs off the caller's thread, so the caller gets no result; an
                // IOException is only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Encodes with the platform default charset, the same charset
                            // onReceive uses to decode.
                            uHandler.send(HELLOACCESSORY_CHANNEL_ID, message.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }                    }
                }).start();
            }
        }
    }

    public class LocalBinder extends Binder {
        public HelloAccessoryProviderService getService() {
            return HelloAccessoryProviderService.this;
        }
    }

    public HelloAccessoryProviderService() {
        super(TAG, HelloAccessoryProviderConnection.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SsdkUnsupportedException leaves the service running; any other exception prints its
        // trace and stops the service.
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
        } catch (Exception e1) {
            e1.printStackTrace();
            stopSelf();
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // Every request is accepted; no check is made on the peer.
        acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    @Override
    protected void onServiceConnectionResponse(SASocket thisConnection, int result) {
        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (thisConnection != null) {
                HelloAccessoryProviderConnection myConnection = (HelloAccessoryProviderConnection) thisConnection;
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<Integer, HelloAccessoryProviderConnection>();
                }
                // Keeps only the low 8 bits of the clock, so ids fall in 0 to 255; e.g. 1000 ms is
                // 0x3E8, which gives 0xE8 = 232.
                myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);
                mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                if (proxy != null){
                    proxy.onConnectionEstablished();
                }
            } else {
                Log.e(TAG, "SASocket object is null");
            }
        } else if (result == 1029) {
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        } else {
            Log.e(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }

    /**
     * Non-static inner class, so each socket reaches this service's map and proxy; it is the class
     * passed to the SAAgent constructor.
     */
    public class HelloAccessoryProviderConnection extends SASocket {
        private int mConnectionId;

        public HelloAccessoryProviderConnection() {
            super(HelloAccessoryProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Decoded with the platform default charset; channelId is not used.
            final String strToUpdateUI = new String(data);
            if (proxy != null){
                proxy.onReceiveFromGear(strToUpdateUI);
            }
        }

        @Override
        protected void onServiceConnectionLost(int errorCode) {
            if (mConnectionsMap != null) {
                // Removes the entry by this socket's own id; the proxy is told of the loss even
                // when the map was never created.
                mConnectionsMap.remove(mConnectionId);
            }
            if (proxy != null){
                proxy.onConnectionLost();
            }
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
