/*
 * Drives Google Play in-app purchases through IabHelper and hands consumed purchases to Lua
 * callbacks. The constructor starts helper setup, and a successful setup queries the inventory so
 * that an owned item from ITEM_ID_LIST gets consumed. payment launches a purchase flow whose
 * result comes back through onActivityResult to mPurchaseFinishedListener, which also consumes the
 * purchase. mConsumeFinishedListener then sends Lua callback 3 with the signed purchase data, or
 * callback 4 with the error. Each listener returns early once onDestroy has disposed the helper
 * and set mHelper to null.
 */
package com.torvefen.engine.android.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvefen.engine.android.LuaCallbackManager;
import com.torvefen.engine.android.pay.google.util.IabHelper;
import com.torvefen.engine.android.pay.google.util.IabResult;
import com.torvefen.engine.android.pay.google.util.Inventory;
import com.torvefen.engine.android.pay.google.util.Purchase;

import org.json.JSONObject;

public class Billing {
	static String GOLD_TEST_100 = "1";
	/**
	 * Static and shared by every Billing instance; it starts empty, so an inventory query consumes
	 * nothing until initItemIDList supplies the product ids.
	 */
	static String[] ITEM_ID_LIST = new String[]{};

 	/**
 	 * Passed as the request code when launching the purchase flow; the matching activity result
 	 * must reach onActivityResult so the helper can finish the purchase.
 	 */
 	static final int RC_REQUEST = 1008611;  // 请求码-随便定义

 	String TAG = "GoogleTest";
		boolean mIsPremium;
		// 购买帮助对象
		IabHelper mHelper;
		Context mContext = null;
		public Billing(Context context, String api){
			mContext = context;
	        // 创建IabHelper,开启调试, 初始化商店联系
	        mHelper = new IabHelper(context, api);
	        mHelper.enableDebugLogging(true);
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            @Override
	            public void onIabSetupFinished(IabResult result) {
	                if (!result.isSuccess()) {
	                	complain("Problem setting up in-app billing: " + result);
	                    return;
	                }

	                // The setup callback can arrive after onDestroy has already disposed the
	                // helper and cleared the field.
	                if (mHelper == null) return;

	                // this is not necessary, but useful for applications to keep track of when and what was purchased
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
		}


		// Listener that's called when we finish querying the items and subscriptions we own
	    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	        @Override
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	            // Have we been disposed of in the meantime? If so, quit.  
	            if (mHelper == null)
	            	return;

	            // Is it a failure?  
	            if (result.isFailure()) {
	                complain("Failed to query inventory: " + result);
	                return;
	            }
	            // Consume the first owned item that is still pending
	            for(int i = 0; i<ITEM_ID_LIST.length; i++)
	  	        {
		        	// Ids are checked in list order, so an earlier id wins, and the return below
		        	// limits each inventory query to one consume.
		        	Purchase purchase = inventory.getPurchase(ITEM_ID_LIST[i]);
		            if (purchase != null && verifyDeveloperPayload(purchase)) {
		                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		                return;
		            } 
	  	        }            
	        }
	    };
	    
		
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null) return;
	            if (result.isFailure()) {
	                complain("Error purchasing: " + result);
	                return;
	            }
	            if (!verifyDeveloperPayload(purchase)) {
	                complain("Error purchasing. Authenticity verification failed.");
	                return;
	            }
	            System.out.println("Purchase successful.");
	            // The purchase is consumed right away, so its data reaches Lua only through
	            // mConsumeFinishedListener.
	            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	    };
	    
	    // Called when consumption is complete
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null) return;
	            
	            
	            JSONObject outJson = new JSONObject();
	            // This stays empty if building the JSON throws, and callback 3 is then sent with
	            // an empty string.
	            String rtValue = "";
	            
	            if (result.isSuccess()) {
	                // 从原始数据解析
	                // 结果格式: 三位签名长度 + 签名 + JSON
					try {
						outJson.put("Payload", purchase.getDeveloperPayload());
						outJson.put("item", purchase.getSku());
						outJson.put("OrginalJson", new JSONObject(purchase.getOriginalJson()));
						
						int signatureLength = purchase.getSignature().length();
						String signatureLengthText = String.valueOf(signatureLength);
						// Pads the length to three digits: a 7-character signature gives "007", an
						// 88-character one "088", and a 344-character one stays "344".
						if(signatureLength<100)signatureLengthText = "0"+signatureLengthText;
						if(signatureLength<10)signatureLengthText = "0"+signatureLengthText;
						rtValue = rtValue + signatureLengthText + purchase.getSignature() + outJson.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}  
					
					
					
					// Callback 3 is the success path and runs even when the try block above
					// failed.
					LuaCallbackManager.performLuaCallback(3, rtValue);
					saveData();
	            }
	            else {
	            	complain("Error while consuming: " + result);
	            	// 错误信息解析
	            	try {
	            		// The response code and message come from the failed IabResult and go to
	            		// Lua callback 4.
	            		outJson.put("eCode", result.getResponse());
	            		outJson.put("msg", result.getMessage());
	            	} catch (Exception e) {
						e.printStackTrace();
					}
	            	LuaCallbackManager.performLuaCallback(4, outJson.toString());  // 错误回调
	            }
	        }
	    };
	    
	 // We're being destroyed. It's important to dispose of the helper here!  
	    public void onDestroy() {
	        // 释放Iap资源
	        if (mHelper != null) { mHelper.dispose();mHelper = null;}
	    }
	    
	    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

	        // 操作成功与否的回调
	        if (mHelper == null) 
	        	return false;
	        // A false result means the helper did not take this activity result, so the caller can
	        // handle it itself.
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
	        	return false;

	        return true;
	    }
	    
	    boolean verifyDeveloperPayload(Purchase purchase){
	    	purchase.getDeveloperPayload();
	    	return true;
	    }
	    
	    //软件交互的Alert消息框
	    void complain(String message) {  
	    }
	    // 弹出消息框
	    void alert(String message) {  
	    }
	    // 存储序列化数据
	    void saveData() {
	    }
	    // 读取数据
	    void loadData() {
	    }
	    // 玩家消费-各产品唯一编号
	    public void payment(String ID, String data)
	    {
	    	// A null payload becomes an empty string before it is passed to the purchase flow as
	    	// the developer payload.
	    	if (data == null) 
	    		data = "";
	        // The context given to the constructor must be an Activity for this cast, and the call
	        // needs a live helper, so payment must not run after onDestroy.
	        mHelper.launchPurchaseFlow((Activity)mContext, ID, RC_REQUEST, mPurchaseFinishedListener, data);
	    }
	    
	    public static void initItemIDList( String[] list )
	    {
	    	// This replaces the shared array for all instances, and it is read the next time an
	    	// inventory query finishes.
	    	ITEM_ID_LIST = list;
	    }
	    
	    
		
}
