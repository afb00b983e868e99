/*
 * Holds one static callback; each set replaces the previous one, and calls made while none is set
 * are dropped.
 */
package com.torvefen.engine.android;

// 把结果交给引擎的Lua端; 回调由引擎注册
public class LuaCallbackManager {
	public interface LuaCallback {
		void onLuaCallback(int type, String value);
	}

	static LuaCallback mCallback;

	public static void setLuaCallback(LuaCallback callback) {
		mCallback = callback;
	}

	public static void performLuaCallback(int type, String value) {
		if (mCallback != null)
			mCallback.onLuaCallback(type, value);
	}
}
