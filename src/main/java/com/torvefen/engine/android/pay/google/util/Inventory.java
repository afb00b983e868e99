/*
 * Maps SKU to purchase, filled by IabHelper; unknown SKUs give null.
 */
package com.torvefen.engine.android.pay.google.util;

import java.util.HashMap;
import java.util.Map;

// 已拥有的商品
public class Inventory {
	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
