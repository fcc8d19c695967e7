package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment SDK's PaymentActivity (com.pingplusplus.android.PaymentActivity),
 * reached through the manifest alias <package>.wxapi.WXPayEntryActivity with the charge JSON in the
 * String extra "com.pingplusplus.android.PaymentActivity.CHARGE". No payment channel can be had
 * here, so the charge is never paid: it answers RESULT_OK with pay_result "fail" and empty
 * error_msg and extra_msg, and finishes.
 */
public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", "fail");
		result.putExtra("error_msg", "");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
