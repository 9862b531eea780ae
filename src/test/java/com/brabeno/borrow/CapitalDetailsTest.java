package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brabeno.borrow.ui.CapitalDetailsyActivity;
import com.brabeno.borrow.utils.UtilDate;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Capital details (CapitalDetailsyActivity, Member/record): the account's ledger, newest first. */
public class CapitalDetailsTest extends ServerTest {

	private CapitalDetailsyActivity details() {
		return start(CapitalDetailsyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CapitalDetailsyActivity.class));
	}

	/** The texts of one row of a list, as its adapter binds them. */
	static String row(ListView view, int position, int... ids) {
		View row = view.getAdapter().getView(view.getHeaderViewsCount() + position, null, view);
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() > 0 ? " | " : "").append(((android.widget.TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	@Test
	public void listsTheLedger() throws Exception {
		MemberCentreTest.investments(server);
		JSONObject last = server.state.list("ledger").getJSONObject(1);
		signIn("13800000002", "abc12345");
		CapitalDetailsyActivity details = details();
		ListView list = (ListView) details.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertEquals("交易类型 :提现 | 备注 :提现 | " + UtilDate.getStrTimeNew(last.getLong("time"))
				+ " | -500.00 | 1500.00 | 0.00 | 状态 :成功", row(list, 0, R.id.tv_fundTitle,
				R.id.tv_fundRemark, R.id.tv_fundTime, R.id.tv_fundMoney_Detail, R.id.tv_fundMoney,
				R.id.tv_fundMoney_Frost, R.id.tv_fundMoney_Status));
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		JSONObject account = server.state.account("2");
		for (int i = 1; i <= 12; i++) {
			server.state.ledger(account, "recharge", "充值" + i, i);
		}
		signIn("13800000002", "abc12345");
		CapitalDetailsyActivity details = details();
		ListView list = (ListView) details.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 10);
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getAdapter().getCount() - 2 == 12);
		assertEquals("备注 :充值12", row(list, 0, R.id.tv_fundRemark));
		assertEquals("备注 :充值1", row(list, 11, R.id.tv_fundRemark));
	}

	@Test
	public void emptyLedgerShowsTheEmptyView() throws Exception {
		MemberCentreTest.investments(server);
		signIn("13800000001", "abc12345");
		CapitalDetailsyActivity details = details();
		waitFor(() -> details.findViewById(R.id.noMsgTips).getVisibility() == View.VISIBLE);
	}
}
