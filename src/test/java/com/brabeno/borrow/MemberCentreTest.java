/*
 * Checks the member centre figures against sums the server works out from its state. investments
 * seeds account 2 with bids and ledger entries, and InvestRecordsTest reuses it. One test walks
 * every row of the self tab's list in order and the avatar dialog, checking the activity or action
 * each one starts. The other signs out through SettingActivity while HomeActivity is stopped, then
 * signs in as account 2 and checks that the tab shows that account's figures.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LendingServer;

/** The member centre (the self tab, Member/userinfo) and the figures the server adds up. */
public class MemberCentreTest extends ServerTest {

	/**
	 * Account 2's bids and ledger: 1000 in project 9 (41 repaying, 12%, 12 months,
	 * 2 of them repaid), 3650 in 10 (41, 10%, 60 days), 1200 in 11 (51 repaid, 11%, 3 months), 500 in 1
	 * (21 open), 300 in 13 (61 failed); recharged 2000, withdrew 500.
	 */
	static void investments(LendingServer server) throws Exception {
		// Each pair is a project id and an amount. The ids go to the server as strings.
		int[][] bids = { { 9, 1000 }, { 10, 3650 }, { 11, 1200 }, { 1, 500 }, { 13, 300 } };
		for (int[] bid : bids) {
			server.state.add("bids", "id", LendingServer.json("pid", "" + bid[0], "uid", "2", "money", bid[1], "time", 1L));
		}
		// Marks 2 of project 9's 12 months as paid, which the plan and due sums skip.
		server.state.find("projects", "id", 9).put("repaid", 2);
		JSONObject account = server.state.account("2");
		// Recharging 2000 and withdrawing 500 leave account 2 a balance of 1500, the figure
		// checked after switching accounts.
		server.state.ledger(account, "recharge", "网银充值", 2000);
		server.state.ledger(account, "cash", "提现", -500);
	}

	/**
	 * Signs in before HomeActivity starts, so the self tab opens for that account instead of
	 * starting LoginActivity. It waits for the balance text as a sign that the data has loaded.
	 */
	private HomeActivity selfTab(String mobile) throws Exception {
		signIn(mobile, "abc12345");
		HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		click(home, R.id.btn_self);
		waitFor(() -> text(home, R.id.tv_userMoney).length() > 0);
		return home;
	}

	@Test
	public void selfTabShowsTheAccountAndOpensItsScreens() throws Exception {
		HomeActivity home = selfTab("13800000001");
		assertEquals("13800000001", text(home, R.id.text_nickname));
		assertEquals("10000.00元", text(home, R.id.tv_userMoney));
		assertEquals("0.00元", text(home, R.id.tv_frostMoney));
		// project 14 (41, 12%, 6 months): its own bids 21-23 and bid 24 bought by transfer, 20000 in all
		assertEquals("21200.00元", text(home, R.id.tv_dueRental));
		// The account total is the 10000 balance plus the 21200 due, and the points show the same
		// figure.
		assertEquals("31200.00元", text(home, R.id.tv_accountRental));
		assertEquals("31200.0", text(home, R.id.self_integral));

		ListView rows = (ListView) home.findViewById(R.id.listView);
		// The names follow the list's row order, so index i must start the screen at that
		// position.
		String[] screens = { "Recharge", "WithDrawBindBank", "CapitalDetailsy", "Information", "SelfInvest",
				"FinancialManage", "Reward", "Setting" };
		for (int i = 0; i < screens.length; i++) {
			// getView builds the row view that performItemClick hands to the list's listener.
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals("com.brabeno.borrow.ui." + screens[i] + "Activity", intent.getComponent().getClassName());
			if (i == 5) {
				// Row 5 passes the available balance on as the kyye extra.
				assertEquals("10000.00", intent.getStringExtra("kyye"));
			}
		}

		click(home, R.id.avater);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("相册 拍照", shadowOf(dialog).getItems()[0] + " " + shadowOf(dialog).getItems()[1]);
		// The second dialog item starts the camera capture intent.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void signingOutAndInAsAnotherShowsThatAccount() throws Exception {
		investments(server);
		signIn("13800000001", "abc12345");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		HomeActivity home = controller.get();
		click(home, R.id.btn_self);
		waitFor(() -> text(home, R.id.tv_userMoney).equals("10000.00元"));
		ListView rows = (ListView) home.findViewById(R.id.listView);
		rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
		SettingActivity setting = next(home, SettingActivity.class);
		// Home is paused and stopped while SettingActivity is in front, and restarted after the
		// sign-out as it would be when returning to it.
		controller.pause().stop();
		click(setting, R.id.layoutFinsh);
		// Signing out clears the application's cookie store.
		assertTrue(BorrowApplication.getInstance().getCookieStore().getCookies().isEmpty());
		controller.restart().resume();

		click(home, R.id.btn_self);
		Activity login = next(home, LoginActivity.class);
		type(login, R.id.et_username, "13800000002");
		type(login, R.id.et_password, "abc12345");
		click(login, R.id.btn_login);
		waitFor(() -> BorrowApplication.getInstance().isSignIn());
		click(home, R.id.btn_self);
		// 2000 recharged minus 500 withdrawn gives 1500.
		waitFor(() -> text(home, R.id.tv_userMoney).equals("1500.00元"));
		assertEquals("13800000002", text(home, R.id.text_nickname));
		// 6810 is the sum of 1500 balance, 1100 still due on project 9 (ten months of 10 plus 1000
		// capital), 3710 due on project 10 and the 500 bid in open project 1.
		assertEquals("6810.00元", text(home, R.id.tv_accountRental));
	}
}
