/*
 * Parses the purchase JSON once in the constructor, keeping SKU, payload and token plus the raw
 * JSON and signature; invalid JSON throws JSONException.
 */
package com.torvefen.engine.android.pay.google.util;

import org.json.JSONException;
import org.json.JSONObject;

// 一笔购买: 原始JSON和签名
public class Purchase {
	String mSku, mDeveloperPayload, mToken, mOriginalJson, mSignature;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Missing fields become empty strings rather than null.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mOriginalJson = json;
		mSignature = signature;
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
