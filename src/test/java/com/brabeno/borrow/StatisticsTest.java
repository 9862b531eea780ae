/*
 * Seeds investments, invitees and bids into the server state, signs in as account 2 and opens
 * FinancialManageActivity. Each list row is then tapped, and the screen it starts is checked for
 * the server's figures. open() relies on the row's intent carrying a figure as a double extra:
 * while that figure is still 0 the start is dropped and the tap repeated.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabeno.borrow.ui.EarningsActivity;
import com.brabeno.borrow.ui.FinancialManageActivity;
import com.brabeno.borrow.ui.RechargeRecordActivity;
import com.brabeno.borrow.ui.RegisterActivity;
import com.brabeno.borrow.ui.UserAssetsActivity;
import com.brabeno.borrow.ui.WithdrawRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.LendingServer;
import server.State;

/** Statistics (FinancialManageActivity, Member/stats) and the four screens its rows open. */
public class StatisticsTest extends ServerTest {

	private FinancialManageActivity stats;

	/** Taps the row and opens the screen it starts, once the server's figures have arrived. */
	private <T extends Activity> T open(int position, Class<T> type, String arrived) throws Exception {
		ListView rows = (ListView) stats.findViewById(R.id.listviewfinancial);
		waitFor(() -> {
			// The tap is repeated every round because a start made before the stats answer arrived
			// carries 0 and is discarded below.
			rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
			if (shadowOf(stats).peekNextStartedActivity().getDoubleExtra(arrived, 0) != 0) {
				return true;
			}
			// getNextStartedActivity removes the early intent and returns it, so this comparison
			// is false and the wait goes on.
			return shadowOf(stats).getNextStartedActivity() == null; // not in yet: drop that start
		});
		return next(stats, type);
	}

	private static String texts(Activity activity, int... ids) {
		// Joins the fields' texts with single spaces, in the order the ids are given.
		String answer = text(activity, ids[0]);
		for (int i = 1; i < ids.length; i++) {
			answer += " " + text(activity, ids[i]);
		}
		return answer;
	}

	@Test
	public void rowsShowTheServersFigures() throws Exception {
		MemberCentreTest.investments(server);
		// account 3, invited by account 2's code, bid 2000 in repaid project 12 and 1000 in full project 7
		server.state.add("accounts", "uid", LendingServer.json("mobile", "13800000003",
				"incode", State.md5("2" + "13800000002").substring(0, 6).toUpperCase()));
		server.state.add("bids", "id", LendingServer.json("pid", "12", "uid", "3", "money", 2000.0, "time", 1L));
		server.state.add("bids", "id", LendingServer.json("pid", "7", "uid", "3", "money", 1000.0, "time", 1L));
		// account 4 registers through the form with account 2's number as its inviter, and bids 1000 in project 12
		RegisterActivity register = start(RegisterActivity.class, new Intent());
		type(register, R.id.Register_EditText_VerifyCode, fillRegister(register, "13812345678"));
		// Here the inviter is named by account 2's mobile rather than by its code.
		type(register, R.id.Register_Code, "13800000002");
		click(register, R.id.Register_Button_DoRegister);
		// Finishing means the registration was accepted, so account 4 exists before its bid is
		// added.
		waitFor(() -> register.isFinishing());
		// Together with account 3, the invitees hold 3000 in project 12 and 1000 in project 7,
		// which gives the earnings screen its 30.00 and 10.00.
		server.state.add("bids", "id", LendingServer.json("pid", "12", "uid", "4", "money", 1000.0, "time", 1L));
		signIn("13800000002", "abc12345");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancialManageActivity.class);
		// kyye comes from the intent rather than from the server, so the first row shows exactly
		// this value with the unit added.
		intent.putExtra("kyye", "1500.00");
		stats = start(FinancialManageActivity.class, intent);
		ListView rows = (ListView) stats.findViewById(R.id.listviewfinancial);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("1500.00元", ((TextView) first.findViewById(R.id.tipsfinancial)).getText().toString());
		// the next row has no tips, also when it is bound to the first row's view
		assertEquals("", ((TextView) rows.getAdapter().getView(1, first, rows)
				.findViewById(R.id.tipsfinancial)).getText().toString());

		// interest paid: 3 x 11.00 and 2 x 10.00, the platform's tenth of it, and what is left
		assertEquals("53.00元 5.30元 47.70元", texts(open(1, RechargeRecordActivity.class, "jzsy"),
				R.id.tv_earn_interest, R.id.tv_has_statistical_management, R.id.tv_has_statisticalAarn));
		// bids but the failed one; repaid principal and net interest; the ledger's withdrawals and recharges
		assertEquals("6350.00元 1247.70元 500.00元 2000.00元", texts(open(2, WithdrawRecordActivity.class, "ljtz"),
				R.id.tv_self_cumulative_investment, R.id.tv_self_recycling, R.id.tv_self_withdrawal,
				R.id.tv_self_Recharge));
		// repaying bids: principal 1000 + 3650, interest 10 x 10.00 + 60.00, 10 + 1 payments
		assertEquals("4810.00元 4650.00元 160.00元 11.0笔", texts(open(3, UserAssetsActivity.class, "dsa"),
				R.id.tv_self_receive_sum, R.id.tv_self_receive_principal, R.id.tv_self_receive_interest,
				R.id.tv_self_receive_count));
		// a hundredth of the invitees' repaid and not yet repaid bids
		assertEquals("30.00元 10.00元", texts(open(4, EarningsActivity.class, "mytj"), R.id.earning_mytj,
				R.id.earning_mydtj));
	}
}
