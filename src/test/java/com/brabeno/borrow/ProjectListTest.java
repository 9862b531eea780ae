/*
 * Tests ProjectFragment's XListView on the invest tab. openTab fills the shared fields and waits
 * through two loads, the one made while the tab is hidden and the one made when it is shown. The
 * loads are told apart by the identity of the first item. rows and title skip the list's header.
 * count works out from the server state how many rows a status button should show. The tests cover
 * the status buttons with the sliding wire under them, paging through the footer, pull-refresh,
 * network failures that reset the loading flags, and the intents a row or its status button
 * starts.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brabeno.borrow.bean.InvestInfo;
import com.brabeno.borrow.fragment.ProjectFragment;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The project list (the invest tab): status buttons, paging, refreshing, opening a project. */
public class ProjectListTest extends ServerTest {

	/**
	 * These fields are only set by openTab, which every test calls first.
	 */
	private HomeActivity home;
	private View tab;
	private XListView list;

	private void openTab() throws Exception {
		home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ProjectFragment) {
				// The last added ProjectFragment's view is kept, and the list and footer are
				// looked up inside it.
				tab = f.getView();
			}
		}
		list = (XListView) tab.findViewById(R.id.xListView);
		waitFor(() -> rows() == 10); // loaded while hidden; showing the tab loads it again
		// The reference to the first item shows that the list was reloaded, because the count
		// stays at 10 both times.
		Object first = list.getItemAtPosition(1);
		click(home, R.id.btn_invest);
		waitFor(() -> rows() == 10 && list.getItemAtPosition(1) != first);
	}

	private int rows() {
		// Without an adapter this returns -1, so "not loaded" is not confused with an empty list
		// of 0 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	private String title(int row) {
		// Position 0 is the header, so row n is at position n + 1.
		return ((InvestInfo) list.getItemAtPosition(row + 1)).getTitle();
	}

	private boolean loadOffered() {
		// A visible footer offers the next page, and it hides once every project is listed.
		return tab.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/**
	 * Reads a TextView inside a given view, such as a row built by the adapter's getView.
	 */
	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** How many projects of the server's state have one of these statuses. */
	private int count(int... statuses) throws Exception {
		// Each status given adds one per matching project, so a status listed twice counts its
		// projects twice.
		int n = 0;
		for (int i = 0; i < server.state.list("projects").length(); i++) {
			for (int status : statuses) {
				n += server.state.list("projects").getJSONObject(i).getInt("status") == status ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void statusButtonsPagingAndRefresh() throws Exception {
		openTab();
		// The first page holds 10 projects, so clicking the footer must load the rest, up to every
		// project in the state.
		int all = server.state.list("projects").length();
		assertEquals("房产抵押借款一期", title(0));
		assertEquals(true, loadOffered());
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows() == all);
		assertEquals("个人信用借款四期", title(12));
		assertEquals(false, loadOffered());

		tab.findViewById(R.id.btn_tenderProject).performClick();
		// The open button lists the projects with status 11 or 21.
		int open = count(11, 21);
		waitFor(() -> rows() == open);
		assertEquals(false, loadOffered());
		View wire = tab.findViewById(R.id.tv_wire);
		// The wire slides under the second button, one button width from the left.
		assertEquals(wire.getLayoutParams().width, wire.getX(), 0.5);

		// After the refresh, project 3 no longer counts as open, so the list shrinks by one.
		server.state.find("projects", "id", 3).put("status", 31);
		list.pullRefreshing();
		waitFor(() -> rows() == open - 1);
		assertEquals("个人信用借款一期", title(2));

		tab.findViewById(R.id.btn_fulfillProject).performClick();
		// The finished button lists statuses 51 and 61, and the wire moves three widths, under the
		// fourth button.
		int done = count(51, 61);
		waitFor(() -> rows() == done);
		assertEquals("车辆抵押借款三期", title(0));
		assertEquals(3 * wire.getLayoutParams().width, wire.getX(), 0.5);

		Object first = list.getItemAtPosition(1);
		click(home, R.id.btn_home);
		click(home, R.id.btn_invest); // shown again: reloads the selected tab
		waitFor(() -> list.getItemAtPosition(1) != first);
		assertEquals(done, rows());
		// Adapter position 3 is the third project because of the header, and its failed status
		// gives a status label that cannot be clicked.
		View failed = list.getAdapter().getView(3, null, list);
		assertEquals("项目已流标", text(failed, R.id.Project_ListItem_ProjectStatus));
		assertEquals(false, failed.findViewById(R.id.Project_ListItem_ProjectStatus).isClickable());
	}

	@Test
	public void failedLoadsSayNetworkErrorAndStop() throws Exception {
		openTab();
		// With the network off, the footer load fails. The test then checks for the toast and that
		// the loading flag is cleared, so the same page can be asked for again.
		network(false);
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("网络异常", waitForToast());
		assertEquals(false, list.getPullLoading());
		network(true);
		tab.findViewById(R.id.xlistview_footer_content).performClick(); // page 2 again
		waitFor(() -> rows() == server.state.list("projects").length());

		network(false);
		// Clears the toast from the failed page load so that the next wait sees the refresh's own
		// toast.
		ShadowToast.reset();
		list.pullRefreshing();
		assertEquals("网络异常", waitForToast());
		assertEquals(false, list.getPullRefreshing());
		network(true);
	}

	@Test
	public void rowAndStatusButtonOpenTheProject() throws Exception {
		server.state.find("projects", "id", 1).put("percent", 40.5);
		openTab();
		// Adapter position 1 is project 1, whose 40.5 percent is shown with one decimal.
		assertEquals("40.5%", text(list.getAdapter().getView(1, null, list), R.id.ProjectInfo_Text_TenderProgress));
		// Position 2 is the second project, and the intent carries its id and remaining amount.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(InvestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("id"));
		assertEquals("500", intent.getStringExtra("shengyumoney"));

		// Position 7 is project 7, which has status 31. Its status label still opens the project
		// and passes that status on.
		View row = list.getAdapter().getView(7, null, list);
		assertEquals("项目已满额", text(row, R.id.Project_ListItem_ProjectStatus));
		row.findViewById(R.id.Project_ListItem_ProjectStatus).performClick();
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals("7", intent.getStringExtra("id"));
		assertEquals(31, intent.getIntExtra("status", 0));
	}
}
