/*
 * Runs the game as a Cocos2d-x activity and loads the native "game" library when the class loads.
 * It keeps a static handle to itself that Sdk and other classes read, binds LocalService for as
 * long as it lives, and passes its resume, pause and destroy events on to Sdk.
 */
package com.belberio.newmoon.dl;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.igexin.sdk.PushManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NewMoon extends Cocos2dxActivity {
	static {  
        System.loadLibrary("game");  
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		
		Intent intent = new Intent(this, LocalService.class);
		m_serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
			}
			public void onServiceDisconnected(ComponentName className) {
			}
		};
		bindService(intent, m_serviceConnection, BIND_AUTO_CREATE);
		
		// Sdk.initSdk reads NewMoon.instance, so the assignment above must come first. It always
		// returns true, so isSdkInited becomes true here.
		isSdkInited = Sdk.initSdk();
		
		// The SDK is set up before the Cocos2d-x base class creates its view, and the push service
		// is started last, with the application context.
		super.onCreate(savedInstanceState);
		PushManager.getInstance().initialize(this.getApplicationContext());  
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        Sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.onPause();
    }

    @Override
    protected void onDestroy() {
    	if(m_serviceConnection != null) {
    		// Setting the static field to null after unbinding means a second onDestroy skips
    		// unbindService and does not unbind a connection that is already gone.
    		unbindService(m_serviceConnection);
    		m_serviceConnection = null;
    	}
        Sdk.onDestroy();
        super.onDestroy();
    }

    public static  NewMoon instance=null;
    public static boolean isSdkInited = false;
    private static ServiceConnection m_serviceConnection = null;
}
