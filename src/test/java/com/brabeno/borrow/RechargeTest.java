/*
 * Tests the recharge flow from the member centre to RechargeMoneyActivity, which hands off to
 * BaofooPayActivity. selfRow opens a member centre row, and payIn types an amount and waits until
 * something is started. A verified account sees its balance, and an unverified one is sent to
 * InformationActivity. The pay SDK's result is passed back through receiveResult, and the order
 * must stay unpaid. An unauthorised account is sent to WebActivity, and its authorisation URL is
 * opened directly so that the next click reaches the SDK. The web recharge must load a URL
 * carrying the amount and user, and leave a recharge record on the server.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.baofoo.sdk.BaofooPayActivity;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.InformationActivity;
import com.brabeno.borrow.ui.RechargeActivity;
import com.brabeno.borrow.ui.RechargeMoneyActivity;
import com.brabeno.borrow.ui.RechargeWebActivity;
import com.brabeno.borrow.ui.WebActivity;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recharge: the entry from the member centre, paying in through the pay SDK, authorising, the web recharge. */
public class RechargeTest extends ServerTest {

	/** Opens the member centre tab and clicks one of its rows; returns the home screen once it started something. */
	static Activity selfRow(ServerTest test, int row) throws Exception {
		// Takes the running test because it waits through that test's waitFor.
		HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// Selects the self tab through onTabSelect, and idles so the posted work runs before the
		// list is used.
		home.onTabSelect(home.findViewById(R.id.btn_self));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.listView);
		// No row view is passed; only the position decides which screen is started.
		list.performItemClick(null, row, row);
		test.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return home;
	}

	private RechargeMoneyActivity payIn(String amount) throws Exception {
		// The uid extra is the account the pay-in is made for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeMoneyActivity.class).putExtra("uid", "1");
		RechargeMoneyActivity pay = start(RechargeMoneyActivity.class, intent);
		type(pay, R.id.order_money, amount);
		click(pay, R.id.rechargeButton);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return pay;
	}

	@Test
	public void verifiedAccountSeesItsBalanceAndGoesOnToPayIn() throws Exception {
		signIn("13800000001", "abc12345");
		RechargeActivity recharge = next(selfRow(this, 0), RechargeActivity.class);
		// This screen shows the balance with one decimal, unlike the member centre's two.
		waitFor(() -> text(recharge, R.id.Recharge_AccountInfo_Balance).equals("10000.0元"));
		click(recharge, R.id.rechargeButton2);
		assertEquals("1", next(recharge, RechargeMoneyActivity.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void unverifiedAccountIsSentToIdentityVerification() throws Exception {
		signIn("13800000002", "abc12345");
		RechargeActivity recharge = next(selfRow(this, 0), RechargeActivity.class);
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.layoutRechargeInclude_1).getVisibility());
		// The unverified layout's button goes to identity verification instead of paying in.
		click(recharge, R.id.rechargeButton);
		next(recharge, InformationActivity.class);
	}

	@Test
	public void payInOpensThePaySdkWhichAnswersUnpaidAndTheBalanceStays() throws Exception {
		signIn("13800000001", "abc12345");
		RechargeMoneyActivity pay = payIn("500");
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(BaofooPayActivity.class.getName(), started.intent.getComponent().getClassName());
		// PAY_TOKEN is the order_id of a recharge that the server recorded before the SDK was
		// started.
		JSONObject order = server.state.find("recharges", "order_id", started.intent.getStringExtra("PAY_TOKEN"));
		assertEquals(500, order.getDouble("money"), 0);
		// The SDK activity is only created. Its result code and intent are handed back to the pay
		// screen as its answer.
		BaofooPayActivity sdk = Robolectric.buildActivity(BaofooPayActivity.class, started.intent).create().get();
		shadowOf(pay).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The order stays at status "0", and the balance is still 10000.
		assertEquals("0", order.getString("status"));
		assertEquals(10000, server.state.account("1").getDouble("avlbal"), 0);
	}

	@Test
	public void payInWithoutANetworkSaysSoAndClosesItsDialog() throws Exception {
		// The network is switched off after the screen starts, so only the recharge click fails.
		RechargeMoneyActivity pay = start(RechargeMoneyActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeMoneyActivity.class));
		network(false);
		type(pay, R.id.order_money, "500");
		assertEquals("网络异常", clickForToast(pay, R.id.rechargeButton));
		// The progress dialog shown for the request must be dismissed after the failure.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void unauthorisedAccountIsSentToAuthoriseAndThenPaysIn() throws Exception {
		server.state.account("1").put("accredit", false);
		signIn("13800000001", "abc12345");
		RechargeMoneyActivity pay = payIn("500");
		assertEquals("请先授权", toast());
		WebActivity web = next(pay, WebActivity.class);
		// The page is the url extra with the uid extra added as the query string.
		String page = web.getIntent().getStringExtra("url") + "?uid=" + web.getIntent().getStringExtra("uid");
		assertTrue(page.endsWith("/Mobile/Member/userAccrediter?uid=1"));
		// Opening the authorisation URL directly does what the web page's visit would, so the
		// account becomes authorised.
		new URL(com.brabeno.borrow.utils.HttpUtil.serverUrl(page)).openStream().close();
		assertTrue(server.state.account("1").getBoolean("accredit"));
		// Now that the account is authorised, the same click starts the pay SDK.
		click(pay, R.id.rechargeButton);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, BaofooPayActivity.class);
	}

	@Test
	public void rechargePageIsAnsweredForTheAmountAndUser() throws Exception {
		signIn("13800000001", "abc12345");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeWebActivity.class)
				.putExtra("title", "充值").putExtra("TransAmt", "300");
		RechargeWebActivity page = start(RechargeWebActivity.class, intent);
		// The loaded URL adds the signed-in account's uid after the amount.
		assertEquals(server.baseUrl() + "/Mobile/Member/recharge?TransAmt=300&uid=1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// The server records the recharge when the page is requested, which can happen after the
		// activity starts.
		waitFor(() -> server.state.find("recharges", "uid", "1") != null);
		assertEquals(300, server.state.find("recharges", "uid", "1").getDouble("money"), 0);
	}
}
