/*
 * Drives HomeActivity's debt tab against the server's seeded claims and transfers. debt() opens
 * the tab and a sub-tab, list() waits for an XListView to hold a given number of items, and row()
 * builds an item's view through the adapter. Tests cover transferring, cancelling, paging by ten
 * with a failed load-more, a rebuilt pager page, and a cancel answered after its list has gone.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brabeno.borrow.ui.ClaimsActivity;
import com.brabeno.borrow.ui.ClaimsTransferActivity;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The debt tab: transferable claims, transferring one, transfers in progress, records, the claim page. */
public class TransferTest extends ServerTest {

	/** The home screen as the splash opens it, signed in, on the debt tab and then on the given tab button. */
	private HomeActivity debt(int tab) throws Exception {
		signIn("13800000001", "abc12345");
		HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// The debt tab is opened first so its pager exists before the sub-tab button is clicked.
		click(home, R.id.btn_debt);
		click(home, tab);
		return home;
	}

	/** The list once it shows that many items (the header and the footer aside). */
	private XListView list(HomeActivity home, int id, int items) throws Exception {
		// The adapter counts the header and footer, so n items give a count of n + 2. The view
		// itself may not exist until the pager has made its page.
		waitFor(() -> home.findViewById(id) != null && ((XListView) home.findViewById(id)).getAdapter() != null
				&& ((XListView) home.findViewById(id)).getAdapter().getCount() == items + 2);
		return (XListView) home.findViewById(id);
	}

	/** Item i's row as the list builds it. */
	private static View row(XListView list, int i) {
		// Position 0 is the header, so item i sits at i + 1; a null convertView makes the adapter
		// build a new row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row's transfer button and returns the transfer screen it opens. */
	private ClaimsTransferActivity offer(HomeActivity home, View row) throws Exception {
		row.findViewById(R.id.item_transferable_status1).performClick();
		// Waits until an intent is queued; peek leaves it there for next().
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return next(home, ClaimsTransferActivity.class);
	}

	@Test
	public void transferAClaim() throws Exception {
		HomeActivity home = debt(R.id.btn_transferable);
		XListView list = list(home, R.id.transblelistview, 4);
		String statuses = "";
		for (int i = 0; i < 4; i++) {
			statuses += text(row(list, i), R.id.item_transferable_status1) + ",";
		}
		assertEquals("转让,转让中,重新转让,承接成功,", statuses);
		View row = row(list, 0);
		assertEquals("经营周转借款一期 5000.00 12.00% 5300.00元 180天", text(row, R.id.item_transferable_title) + " "
				+ text(row, R.id.item_transferable_claims) + " " + text(row, R.id.item_transferable_rate) + " "
				+ text(row, R.id.item_transferable_chengjie) + " " + text(row, R.id.item_transferable_shengyu));

		ClaimsTransferActivity transfer = offer(home, row);
		// The last figure is the price minus the fee: 5000.00 - 25.00 = 4975.00.
		assertEquals("5300.00 6 5000.00 25.00 4975.00", text(transfer, R.id.claimstransfer_daimoney) + " "
				+ text(transfer, R.id.claimstransfer_daicount) + " " + text(transfer, R.id.claimstransfer_zhuanrangjiage)
				+ " " + text(transfer, R.id.claimstransfer_zhuanhuoyue) + " "
				+ text(transfer, R.id.claimstransfer_selfdaishoumoney));
		type(transfer, R.id.claimstransfer_chengpass, "wrong");
		click(transfer, R.id.claimstransfer_rechargeButton);
		// After a wrong pay password, no transfer record exists for bid "21".
		assertEquals("债权转让失败", waitForToast());
		assertEquals(null, server.state.find("transfers", "bid", "21"));
		ShadowToast.reset();
		type(transfer, R.id.claimstransfer_chengpass, "pay12345");
		click(transfer, R.id.claimstransfer_rechargeButton);
		assertEquals("债权转让成功", waitForToast());
		// On success the screen finishes, and the new transfer is stored with status "3".
		assertTrue(transfer.isFinishing());
		assertEquals("3", server.state.find("transfers", "bid", "21").getString("status"));

		// the list still shows "转让" until refreshed: the server refuses a claim already on transfer
		ShadowToast.reset();
		// The old row view still offers a transfer, so tapping it shows the server's refusal as a
		// toast.
		row.findViewById(R.id.item_transferable_status1).performClick();
		assertEquals("该债权正在转让中", waitForToast());
		// The wait ends when the list clears its refreshing flag; the rebuilt first row then shows
		// the in-progress label.
		list.pullRefreshing();
		waitFor(() -> !list.getPullRefreshing());
		assertEquals("转让中", text(row(list, 0), R.id.item_transferable_status1));
	}

	@Test
	public void offerAgainATransferTakenBack() throws Exception {
		HomeActivity home = debt(R.id.btn_transferable);
		// Item 2 is the claim whose earlier transfer was taken back. Offering it again sets
		// transfer "2" to status "3", and the server still holds three transfers.
		ClaimsTransferActivity transfer = offer(home, row(list(home, R.id.transblelistview, 4), 2));
		assertEquals("2120.00", text(transfer, R.id.claimstransfer_daimoney));
		type(transfer, R.id.claimstransfer_chengpass, "pay12345");
		click(transfer, R.id.claimstransfer_rechargeButton);
		assertEquals("债权转让成功", waitForToast());
		assertEquals("3", server.state.find("transfers", "id", "2").getString("status"));
		assertEquals(3, server.state.list("transfers").length());
	}

	@Test
	public void rowOpensTheClaimPage() throws Exception {
		HomeActivity home = debt(R.id.btn_transferable);
		XListView list = list(home, R.id.transblelistview, 4);
		list.performItemClick(row(list, 0), 1, 1);
		ClaimsActivity claim = next(home, ClaimsActivity.class);
		assertEquals("经营周转借款一期 5000.00 180天 5000.00元 5000.00元 12.00%", text(claim, R.id.claims_biaoti) + " "
				+ text(claim, R.id.claims_person) + " " + text(claim, R.id.claims_shengyu) + " "
				+ text(claim, R.id.claims_shengyuqixian) + " " + text(claim, R.id.claims_zhuanrangjiage) + " "
				+ text(claim, R.id.claims_rate));
	}

	@Test
	public void cancelATransfer() throws Exception {
		HomeActivity home = debt(R.id.btn_transfering);
		XListView list = list(home, R.id.transferinglistview, 1);
		View row = row(list, 0);
		assertEquals("1 3000.00元 取消", text(row, R.id.item_transfering_id) + " "
				+ text(row, R.id.item_transfering_amount) + " " + text(row, R.id.item_transfering_juid));
		row.findViewById(R.id.item_transfering_juid).performClick();
		// Cancelling first asks in an alert dialog, and its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("取消成功！", waitForToast());
		// A count of 2 is only the header and footer, so the empty-list image must show.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.AllbBondingList_NoBondingImage).getVisibility());
		assertEquals("1", server.state.find("transfers", "id", "1").getString("status"));
	}

	@Test
	public void recordsTenAPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten copies plus the original make eleven records: a first page of ten, then one more
			// on load-more.
			server.state.add("transfers", "id", new JSONObject(server.state.find("transfers", "id", "3").toString()));
		}
		HomeActivity home = debt(R.id.btn_record);
		XListView list = list(home, R.id.recordlistview, 10);
		assertEquals("原债权人:133****5050", text(row(list, 0), R.id.tv_record_name));
		assertEquals("承接价格:10000.00元", text(row(list, 0), R.id.item_record_amount));
		// With ten items, row(list, 10) is the footer; clicking its content asks for the next
		// page.
		row(list, 10).findViewById(R.id.xlistview_footer_content).performClick();
		list(home, R.id.recordlistview, 11);
		// A pull-refresh goes back to page one, so the list drops to ten items.
		list.pullRefreshing();
		list(home, R.id.recordlistview, 10);
		// after load-more, going to another tab and back shows page 1 again
		row(list, 10).findViewById(R.id.xlistview_footer_content).performClick();
		list(home, R.id.recordlistview, 11);
		click(home, R.id.btn_transfering);
		click(home, R.id.btn_record);
		list(home, R.id.recordlistview, 10);
		// The tab switch reset the list to page one, so this load-more again goes from ten items
		// to eleven.
		loadMore(home, R.id.recordlistview, 10, 11);
	}

	/** A load-more while the server can't be reached shows a tip and stops; the next one brings the next page. */
	private void loadMore(HomeActivity home, int id, int first, int all) throws Exception {
		XListView list = list(home, id, first);
		// The app now points at a closed port, so this load-more fails.
		network(false);
		ShadowToast.reset();
		row(list, first).findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("网络异常", waitForToast());
		// The failed load must clear the loading flag, so the second footer click starts a new
		// request.
		assertEquals(false, list.getPullLoading());
		network(true);
		row(list, first).findViewById(R.id.xlistview_footer_content).performClick();
		list(home, id, all);
	}

	@Test
	public void claimsAndTransfersTenAPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// The copies bring the claims to 14 and the transfers in progress to 11, so each
			// list's first page stops at ten.
			server.state.add("bids", "id", new JSONObject(server.state.find("bids", "id", "21").toString()));
			server.state.add("transfers", "id", new JSONObject(server.state.find("transfers", "id", "1").toString()));
		}
		HomeActivity home = debt(R.id.btn_transferable);
		loadMore(home, R.id.transblelistview, 10, 14);
		click(home, R.id.btn_transfering);
		loadMore(home, R.id.transferinglistview, 10, 11);
		click(home, R.id.btn_transferable);
		list(home, R.id.transblelistview, 10);
	}

	/** Page i of the debt tab's pager. */
	private static Fragment page(HomeActivity home, int i) {
		// Takes the activity's third fragment as the debt tab, then finds the page by the tag
		// FragmentPagerAdapter gives it: the pager id and the position.
		return home.getSupportFragmentManager().getFragments().get(2).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.debtvp + ":" + i);
	}

	@Test
	public void transferableViewMadeAgainKeepsItsLayout() throws Exception {
		HomeActivity home = debt(R.id.btn_transferable);
		list(home, R.id.transblelistview, 4);
		Fragment transferable = page(home, 0);
		// the pager makes a page's view again this way when it leaves its offscreen limit
		FragmentManager fm = transferable.getFragmentManager();
		// Detaching and then attaching rebuilds the fragment's view while keeping the fragment
		// itself.
		fm.beginTransaction().detach(transferable).attach(transferable).commit();
		fm.executePendingTransactions();
		assertNotNull(transferable.getView().findViewById(R.id.AllbBondList_NoBondImage));
	}

	@Test
	public void cancelAnsweredAfterLeaving() throws Exception {
		HomeActivity home = debt(R.id.btn_transfering);
		row(list(home, R.id.transferinglistview, 1), 0).findViewById(R.id.item_transfering_juid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the list goes before the answer is handled
		FragmentManager fm = page(home, 1).getFragmentManager();
		// Removing the in-progress page before the answer is handled means the answer arrives for
		// a fragment that is no longer attached.
		fm.beginTransaction().remove(page(home, 1)).commit();
		fm.executePendingTransactions();
		// The server has applied the cancel, but its answer may still be on its way to the main
		// looper.
		waitFor(() -> server.state.find("transfers", "id", "1").getString("status").equals("1"));
		// Sleeps while the looper is idle, for about 1 s at most, so the answer can be posted
		// before the final idle handles it.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// No toast may appear for a page that has gone.
		assertEquals(null, toast());
	}
}
