/*
 * Opens InvestActivity for a project id and status and waits for the project's name. It then
 * checks the information page, the borrower page reached through btn_warn, and the bid record page
 * reached by setting the pager directly. Each of the last two must mark its own tab button as
 * selected. The status passed in decides the bid button's label and whether it can be clicked.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brabeno.borrow.ui.InvestActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The project page: its information, borrower and bid record pages. */
public class ProjectPageTest extends ServerTest {

	/**
	 * The activity reads the id and status from these extras, so open("7", 31) shows a project
	 * that is already full.
	 */
	private InvestActivity open(String id, int status) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("status", status);
		InvestActivity page = start(InvestActivity.class, intent);
		waitFor(() -> text(page, R.id.ProjectBlock_ProjectName).length() > 0);
		return page;
	}

	@Test
	public void threePagesShowTheProject() throws Exception {
		server.state.find("projects", "id", 1).put("percent", 40.5);
		InvestActivity page = open("1", 21);
		assertEquals("12.00%", text(page, R.id.ProjectBlock_AnnualInterest));
		assertEquals("60000元", text(page, R.id.ProjectDetail_ProjectInfo_TenderMoneyLeft));
		assertEquals("6个月", text(page, R.id.ProjectDetail_ProjectInfo_Duration));
		assertEquals("立即投标", text(page, R.id.tv_status));
		assertTrue(page.findViewById(R.id.bet_btn).isClickable());
		// The opened project's id is also kept in the application's project parameters.
		assertEquals("1", BorrowApplication.getInstance().getProjectParams().get("id"));

		ViewPager pager = (ViewPager) page.findViewById(R.id.investvp);
		// The button moves the pager to page 1, and the borrower page then loads its own data.
		click(page, R.id.btn_warn);
		waitFor(() -> text(page, R.id.ProjectDetail_ProjectInfo_name).length() > 0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(page.findViewById(R.id.btn_warn).isSelected());
		assertEquals("王女士", text(page, R.id.ProjectDetail_ProjectInfo_name));
		assertEquals("32岁", text(page, R.id.ProjectDetail_ProjectInfo_age));

		// Setting the page directly must also switch the selected button, just like a click.
		pager.setCurrentItem(2); // as a swipe does
		ListView bids = (ListView) page.findViewById(R.id.buyListView);
		waitFor(() -> bids.getAdapter() != null);
		assertTrue(page.findViewById(R.id.btn_buyrecord).isSelected());
		assertFalse(page.findViewById(R.id.btn_warn).isSelected());
		// Minus the header and footer, project 1 has two bids.
		assertEquals(2, bids.getAdapter().getCount() - 2);
		Map<?, ?> first = (Map<?, ?>) bids.getItemAtPosition(1);
		// The bidder's phone number is shown masked, and the amount is shown in whole yuan.
		assertEquals("139****1010", first.get("clientName"));
		assertEquals("30000元", first.get("clientMoney"));
	}

	@Test
	public void betButtonOffWhenNotOpen() throws Exception {
		// Status 31 turns the bid button into the full label and disables it.
		InvestActivity page = open("7", 31);
		assertEquals("项目已满额", text(page, R.id.tv_status));
		assertFalse(page.findViewById(R.id.bet_btn).isClickable());
	}
}
