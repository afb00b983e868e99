/*
 * Wraps the in-app billing v3 service: startSetup binds and sets mService on connection, and until
 * then queries, purchases and consumption fail with -1001 from caught exceptions. Queries and
 * consumption run on new threads and post their listener calls to the main looper. A purchase
 * finishes only when the host forwards its activity result to handleActivityResult; one request
 * code and one listener hold that state, so a second launch replaces the first.
 */
package com.torvefen.engine.android.pay.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

// Google Play 应用内结算 v3
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mPublicKey;
	boolean mDebug;
	IInAppBillingService mService;
	ServiceConnection mConnection;
	Handler mHandler = new Handler(Looper.getMainLooper());
	// 等待结果的购买
	int mRequestCode;
	/**
	 * Set only after a buy intent starts and cleared when its result arrives, so each purchase
	 * result reaches its listener once.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		if (mDebug) Log.d("IabHelper", result.toString());
		return result;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = 3; // 无法结算(没有商店时binder为null)
				try {
					// Any exception here, including one from a null mService, keeps response 3, so
					// the listener is still called.
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
				}
				listener.onIabSetupFinished(result(response, "Setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// If binding fails, the listener is called at once, before startSetup returns.
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(result(3, "Setup"));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int response = -1001;
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
					response = owned.getInt("RESPONSE_CODE");
					// The two lists are parallel: entry i of the signatures signs entry i of the
					// data.
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < data.size(); i++) {
						Purchase purchase = verified(data.get(i), signatures.get(i));
						// Entries that fail verification are dropped without changing the response
						// code; a repeated SKU keeps the later entry.
						if (purchase != null) inventory.mPurchases.put(purchase.getSku(), purchase);
					}
				} catch (Exception e) {
				}
				final IabResult result = result(response, "Inventory");
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		int response;
		try {
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			// Only response 0 starts the flow; pending state is stored after the sender starts, so
			// if starting throws, nothing stays pending and the listener gets -1001.
			if ((response = buy.getInt("RESPONSE_CODE")) == 0) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				return;
			}
		} catch (Exception e) {
			response = -1001;
		}
		listener.onIabPurchaseFinished(result(response, "Buy " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, return false so the host
		// can pass them on.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a purchase launched from inside the listener keeps
		// its own pending state.
		mPurchaseListener = null;
		Purchase purchase = null;
		// -1005: 用户取消
		int response = resultCode != Activity.RESULT_OK ? -1005 : data.getIntExtra("RESPONSE_CODE", 0);
		if (response == 0 && (purchase = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) == null)
			response = -1003; // 签名验证失败
		listener.onIabPurchaseFinished(result(response, "Purchase"), purchase);
		return true;
	}

	// 用应用的公钥验证签名(SHA1withRSA), 通过才有购买
	Purchase verified(String json, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// Any failure, such as a key or signature that is not valid Base64 or RSA data, is
			// caught and gives null.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			verifier.update(json.getBytes());
			// A valid signature over text that is not JSON still gives null, because the Purchase
			// constructor throws.
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(json, signature);
		} catch (Exception e) {
		}
		return null;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response = -1001;
				try {
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
				}
				final IabResult result = result(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		mContext.unbindService(mConnection);
	}
}
