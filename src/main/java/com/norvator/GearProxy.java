package com.norvator;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.example.helloaccessoryprovider.service.HelloAccessoryProviderService;
import com.unity3d.player.UnityPlayer;

public class GearProxy {
    private static final String UNITY_GAMEOBJECT_NAME = "GearConnector";

    public static String TAG = GearProxy.class.getName();

    /**
     * The single shared instance; the static entry points use it, and it is handed to the service
     * as its proxy.
     */
    private static GearProxy instance = new GearProxy();

    /**
     * Stores a reference to the application that should be bound to connect/disconnect
     * the HelloAccessoryProviderService to/from.
     */
    Application application;

    private HelloAccessoryProviderService mBoundService;

    public static void onCreate(Bundle savedInstanceState) {
        // UnityPlayer.currentActivity must already be set when this runs.
        instance.application = UnityPlayer.currentActivity.getApplication();
        instance.doBindService();
    }

    public static void sendToGear(String message) {
        // Messages sent before the service connects, or after it disconnects, are dropped
        // silently.
        if (instance.mBoundService != null) {
            instance.mBoundService.sendToGear(message);
        }
    }

    public static boolean isGearConnected() {
        // Returns false until onServiceConnected has run.
        return (instance.mBoundService != null) ? instance.mBoundService.isConnected() : false;
    }

    /**
     * Called when connection between Gear and Android is lost.
     */
    public void onConnectionLost() {
        // Unity send failures are logged and swallowed, so they never reach the caller.
        try {
            UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onConnectionLost", "");
        } catch (Exception e){
            Log.e(TAG, "Exception during UnitySendMessage call occured.");
        }
    }
    /**
     * Called when connection between Gear and Android has been established.
     */
    public void onConnectionEstablished() {
        try {
            UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onConnectionEstablished", "");
        } catch (Exception e){
            Log.e(TAG, "Exception during UnitySendMessage call occured.");
        }
    }

    /**
     * Called when a messages from the Gear is received.
     *
     * @param message Message from Gear.
     */
    public void onReceiveFromGear(String message) {
        try {
            UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onReceiveFromGear", message);
        } catch (Exception e){
            Log.e(TAG, "Exception during UnitySendMessage call occured.");
        }
    }

    boolean mIsBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder must be a HelloAccessoryProviderService.LocalBinder; any other binder
            // type throws ClassCastException here.
            mBoundService = ((HelloAccessoryProviderService.LocalBinder)binder).getService();
            mBoundService.setProxy(GearProxy.instance);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mIsBound stays true here; only doUnbindService clears it.
            mBoundService.setProxy(null);
            mBoundService = null;
        }
    };

    void doBindService() {
        application.bindService(new Intent(application, HelloAccessoryProviderService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind request, before onServiceConnected runs, so doUnbindService can
        // also release a connection that is still pending.
        mIsBound = true;
    }

    void doUnbindService() {
        // The guard makes repeated onDestroy calls harmless.
        if (mIsBound) {
            // Unbinding does not trigger onServiceDisconnected, so the proxy is detached from the
            // service, and the service dropped, by hand below.
            application.unbindService(mConnection);
            mIsBound = false;

            if (mBoundService != null) {
                mBoundService.setProxy(null);
                mBoundService = null;
            }
        }
    }

    public static void onDestroy() {
        instance.doUnbindService();
    }
}
