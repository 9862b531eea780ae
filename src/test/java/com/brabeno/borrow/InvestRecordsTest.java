/*
 * Tests SelfInvestActivity's three tabs against account 2's bids, which are seeded by
 * MemberCentreTest.investments. Each tab is a fragment found by its index in the fragment manager,
 * and its rows are counted without the list's header and footer. The plan tab stays empty until
 * its button is clicked, and it reloads when clicked again. The last step marks both repaying
 * projects as repaid on the server and checks that the plan empties.
 */
package com.brabeno.borrow;

import static com.brabeno.borrow.CapitalDetailsTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brabeno.borrow.ui.SelfInvestActivity;
import com.brabeno.borrow.utils.UtilDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Investment records (SelfInvestActivity): bids, the repayment plan of repaying projects, repaid bids. */
public class InvestRecordsTest extends ServerTest {

	/** The list of the tab's fragment and how many rows it shows (the header and footer left out). */
	private static ListView list(SelfInvestActivity activity, int tab, int id) {
		// The tab index is the fragment's position in the manager's list, and its view must
		// already exist or getView returns null.
		return (ListView) activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(id);
	}

	private static int rows(ListView list) {
		// A list without an adapter counts as 0, so waitFor can poll before any load. For example,
		// an adapter count of 7 means 5 bid rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	@Test
	public void threeTabsShowBidsPlanAndRepaid() throws Exception {
		MemberCentreTest.investments(server);
		signIn("13800000002", "abc12345");
		SelfInvestActivity invest = start(SelfInvestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelfInvestActivity.class));
		ListView bids = list(invest, 0, R.id.selfProjectxListView);
		// Five rows match the five bids seeded by investments, including the failed bid in project
		// 13.
		waitFor(() -> rows(bids) == 5);
		assertEquals("个人信用借款四期 | 借款编号 :JK20150013 | 300.00元 | 状态 :已流标", row(bids, 0,
				R.id.self_ProjectName, R.id.self_ProjectNo, R.id.self_bidMoney, R.id.project_state));
		ListView plan = list(invest, 1, R.id.selfRecycleIN);
		// The plan tab has not loaded yet, so nothing shows until btn_earn is clicked.
		assertEquals(0, rows(plan));

		click(invest, R.id.btn_earn);
		waitFor(() -> rows(plan) == 11);
		// project 9 has paid 2 of its 12 months: months 3 to 12, then project 10's one payment
		long due = server.state.find("projects", "id", 9).getLong("fulltime") + 3 * 30 * 86400;
		// The due date is fulltime plus 3 × 30 × 86400 = 7,776,000 seconds, so each period counts
		// as 30 days. The interest of 10.00 is 1000 × 12% / 12.
		assertEquals("投标编号 :JK20150009 | 第3期 | " + UtilDate.getStrTime(due) + " | 10.00元 | 0.00元 | 1.00元",
				row(plan, 0, R.id.self_No, R.id.self_expect, R.id.self_refundTime, R.id.self_recycleCoupon,
						R.id.Project_dueCapital, R.id.project_interestManage));
		// Row 9 is the last month: 1000 capital plus 10 interest gives 1010.
		assertEquals("第12期 | 1010.00元 | 1000.00元",
				row(plan, 9, R.id.self_expect, R.id.self_recycleCoupon, R.id.Project_dueCapital));
		// Project 10 pays once: 3650 × 10% × 60 / 365 = 60 interest, so 3710 in all. The
		// management figures 6.00 here and 1.00 above are a tenth of the interest.
		assertEquals("投标编号 :JK20150010 | 第1期 | 3710.00元 | 3650.00元 | 6.00元", row(plan, 10, R.id.self_No,
				R.id.self_expect, R.id.self_recycleCoupon, R.id.Project_dueCapital, R.id.project_interestManage));

		click(invest, R.id.btn_info);
		ListView repaid = list(invest, 2, R.id.selfRecycleIN);
		// Only project 11 has status 51 among the bids, so the repaid tab has one row.
		waitFor(() -> rows(repaid) == 1);
		assertEquals("车辆抵押借款三期 | 投标编号 :JK20150011 | 赵先生 | 1200.00元 | 3月 | 11.00%", row(repaid, 0,
				R.id.HasRecycled_Title, R.id.HasRecycled__No, R.id.borrower_name, R.id.subscription_amount,
				R.id.hasR_period, R.id.hasR_interest));

		// both repaid since: shown again, the plan is empty and its list knows it
		server.state.find("projects", "id", 9).put("status", 51);
		server.state.find("projects", "id", 10).put("status", 51);
		// Clicking the tab button again reloads the plan from the changed state.
		click(invest, R.id.btn_earn);
		waitFor(() -> rows(plan) == 0);
		// getCount still counts the header and footer, so an empty plan reports 2.
		assertEquals(2, plan.getCount());
	}
}
