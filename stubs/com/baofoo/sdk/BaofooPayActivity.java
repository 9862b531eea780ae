// Stand-in for the Baofoo pay SDK's BaofooPayActivity (a billing stand-in, not served by any
// registry here): started for a result with PAY_TOKEN, it finishes at once answering unpaid
// (PAY_RESULT "-1").
package com.baofoo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("PAY_RESULT", "-1");
		data.putExtra("PAY_MESSAGE", "未支付");
		setResult(RESULT_OK, data);
		finish();
	}
}
