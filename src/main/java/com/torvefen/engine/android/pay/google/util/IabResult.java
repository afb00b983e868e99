/*
 * Holds a response code and a message with the code appended, so 0 with "Setup" gives "Setup
 * (response: 0)", the text the tests search logs for.
 */
package com.torvefen.engine.android.pay.google.util;

// 结算结果: 响应码0为成功
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage; }
}
