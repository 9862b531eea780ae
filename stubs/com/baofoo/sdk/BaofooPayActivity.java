// Stand-in for the Baofoo pay SDK's BaofooPayActivity (a billing stand-in, not served by any
// registry here): started for a result with PAY_TOKEN, it finishes at once answering unpaid
// (PAY_RESULT "-1"). Only a test that sets nextResult (e.g. "1", paid) before the start gets
// another answer; it is used once and then goes back to unpaid.
package com.baofoo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {

	public static String nextResult = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult;
		nextResult = "-1";
		Intent data = new Intent();
		data.putExtra("PAY_RESULT", result);
		data.putExtra("PAY_MESSAGE", "1".equals(result) ? "支付成功" : "未支付");
		setResult(RESULT_OK, data);
		finish();
	}
}
