/*
 * Host activity that creates a Umeng object and a Billing object in onCreate and forwards
 * lifecycle events to them: resume and pause go to Umeng, while activity results and destruction
 * go to Billing.
 */
package com.bellaren.bsd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvefen.engine.android.pay.google.Billing;
import com.torvefen.engine.android.umeng.Umeng;

public class MainActivity extends Activity {
	// Google Play 公钥(Base64), 由发布者填入; 为空时所有购买都验证失败
	static final String GOOGLE_PLAY_KEY = "";

	Umeng mUmeng;
	Billing mBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUmeng = new Umeng();
		mUmeng.onCreate(this);
		mBilling = new Billing(this, GOOGLE_PLAY_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUmeng.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUmeng.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing sees each result first; only results it returns false for reach the superclass.
		if (!mBilling.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mBilling.onDestroy();
		super.onDestroy();
	}
}
