/*
 * Wraps the SDK's account and payment dialogs so Lua game code can call them through static
 * methods. Each call moves to the UI thread to open a dialog on NewMoon.instance. Each result
 * callback moves back to the GL thread, sends one formatted string to the Lua callback handle and
 * then releases that handle, so a handle is used once. The lifecycle methods pass the activity's
 * resume, pause and destroy on to the SDK instance when one exists.
 */
package com.belberio.newmoon.dl;

import android.os.Bundle;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Sdk {
    /**
     * Called from NewMoon.onCreate, which must set NewMoon.instance first. This registers the
     * credentials that later argument-less getInstance calls rely on.
     */
    public static boolean initSdk() {		
		Downjoy downjoy = Downjoy.getInstance(NewMoon.instance, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "YOUR_APP_KEY");

		// 显示当前登录帐号状态，true表示显示
        downjoy.showDownjoyIconAfterLogined(true);
        
        // 设置登录窗口的初始化显示位置
        downjoy.setInitLocation(1);
        
        return true;
    }

    public static void login(final int luaCallbackFunction) {
    	// The login dialog has to be opened on the UI thread. The luaCallbackFunction handle stays
    	// valid until one of the three callbacks below releases it.
    	NewMoon.instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// 登录
    	    	Downjoy downjoy = Downjoy.getInstance();
    	    	downjoy.openLoginDialog(NewMoon.instance, new CallbackListener() {
    	    		@Override
    	    		public void onLoginSuccess(final Bundle bundle) {
    	    			// 用户登录成功
    	    			// 返回Bundle: dj_mid、dj_username、dj_nickname、dj_token
    	    			NewMoon.instance.runOnGLThread(new Runnable() {
    	    	    			@Override
    	    	    			public void run() {
    	    	        			  Log.i("SDK", "Login");
    	    	        			  // The Bundle keys come from the SDK. A missing key gives
    	    	        			  // null, and String.format writes that as "null".
    	    	        			  String userId = bundle.getString("dj_mid");
    	    	        			  String username = bundle.getString("dj_username");
    	    	        			  String nickname = bundle.getString("dj_nickname");
    	    	        			  String token = bundle.getString("dj_token");
    	    	        			  // The fields go out in the order
    	    	        			  // LOGIN|mid|token|username|nickname, with the token before
    	    	        			  // the names. The Lua parser must split them in this order.
    	    	        			  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.format("LOGIN|%s|%s|%s|%s", userId, token, username, nickname));
    	    	        			  Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
    	    	        	        }
    	    	        		  });
    	    		}

    	    		@Override
    	    		public void onLoginError(final DownjoyError error) {
    	    			// 用户登录失败
    	    			// getMErrorCode() = 100 表示用户取消登录
    	    			// getMErrorMessage() = （错误信息）
    	    			NewMoon.instance.runOnGLThread(new Runnable() {
    	    	    			@Override
    	    	    			public void run() {
    	    	    				// Code 100 is reported apart from other errors, so Lua can
    	    	    				// tell a cancelled login from a failed one.
    	    	    				if (error.getMErrorCode() == 100) {
    	    	    					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, "CANCEL_LOGIN");
    	    	    					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
    	    	    				} else {
        	    	    				String errorMsg = error.getMErrorMessage();
    	    	    					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.format("FAIL|%s", errorMsg));
    	    	    					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
    	    	    				}
    	    	        	        }
    	    	        		  });    	    				
    	    		}
    	    		

    	    		@Override
    	    		public void onError(final Error error){
    	    	    			// Handles a general error, separate from a login error. It answers
    	    	    			// with the same FAIL|message string, and a null message appears as
    	    	    			// "null".
    	    	    			NewMoon.instance.runOnGLThread(new Runnable() {
    	    	    			@Override
    	    	    			public void run() {
    	    	        			  String errorMsg = error.getMessage();
    	    	        			  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.format("FAIL|%s", errorMsg));
    	    	        			  Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
    	    	        	     	}
    	    	        		  });
    	    		}
    	    	});
    		}    		
    	});
	}

    public static void showCenter(final int luaCallbackFunction) {
    	NewMoon.instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
		    	// 进入会员中心
		    	Downjoy downjoy = Downjoy.getInstance();
		    	// This callback handle is released only when the user switches account or an error
		    	// occurs. It is not released if the center is closed in any other way.
		    	downjoy.openMemberCenterDialog(NewMoon.instance, new CallbackListener() {
					@Override
					public void onSwitchAccountAndRestart() {
						// 用户点击登出
		    	    			NewMoon.instance.runOnGLThread(new Runnable() {
		    	    	    			@Override
		    	    	    			public void run() {
		    	    	    				// A switch of account reaches Lua as LOGOUT, so the
		    	    	    				// game can return to its login flow.
		    	    	    				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, "LOGOUT");
		    	    	    					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
		    	    	        	        }
		    	    	        		  });    	    				    	    			
					}

					@Override
					public void onError(final Error error) {
		    	    			NewMoon.instance.runOnGLThread(new Runnable() {
		    	    	    			@Override
		    	    	    			public void run() {
		    	    	        			  String errorMsg = error.getMessage();
		    	    	        			  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.format("FAIL|%s", errorMsg));
		    	    	        			  Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
		    	    	        	     	}
		    	    	        		  });						
					}
		    	});
    		}
    	});
    }

    public static void pay(final int price, final String zoneID, final String roleID, final String UID) {
    	// Price is passed to the SDK unchanged, and the item name comes from the gold_name
    	// resource. The remark joins the three ids, so zoneID "3", roleID "r7" and UID "u1" become
    	// "3:|r7:|u1". No result is sent back to Lua.
    	NewMoon.instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
		    	// 充值
		    	Downjoy downjoy = Downjoy.getInstance();
		    	
		    	// 订单备注格式 "分区:|角色:|UID"
		    	downjoy.openPaymentDialog(NewMoon.instance, price, NewMoon.instance.getString(R.string.gold_name), String.format("%s:|%s:|%s", zoneID, roleID, UID), new CallbackListener() {
					@Override
					public void onPaymentSuccess(final String orderNo) {
						// 支付成功
					}

					@Override
					public void onPaymentError(final DownjoyError error, final String orderNo) {
						// 支付失败
					}

					@Override
					public void onError(Error error) {
						// 统一异常处理
					}
		    	});
    		}    		
    	});
    }
	
	public static void onResume() {
		// Each lifecycle method checks for null because getInstance may return nothing if the SDK
		// was never set up. Resume also passes the current activity to the SDK.
		final Downjoy downjoy = Downjoy.getInstance();
        if(downjoy != null){
            downjoy.resume(NewMoon.instance);
        }
	}

	public static void onPause() {
		final Downjoy downjoy = Downjoy.getInstance();
        if(downjoy != null){
            downjoy.pause();
        }
	}

	/**
	 * Called from NewMoon.onDestroy before the activity itself is destroyed.
	 */
	public static void onDestroy() {
		final Downjoy downjoy = Downjoy.getInstance();
        if(downjoy != null){
            downjoy.destroy();
        }
	}
}
