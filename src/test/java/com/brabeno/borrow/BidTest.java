package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.ui.InvestDetailsActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.RechargeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Placing a bid (InvestDetailsActivity, Project/sends) and the recharge button. */
public class BidTest extends ServerTest {

	/** The bid screen as the project page's bid button opens it. */
	private InvestDetailsActivity details(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("status", 21);
		InvestActivity page = start(InvestActivity.class, intent);
		waitFor(() -> text(page, R.id.ProjectBlock_ProjectName).length() > 0);
		click(page, R.id.bet_btn);
		return next(page, InvestDetailsActivity.class);
	}

	/** A bid on the bid screen, opened with the extras the project page sends. */
	private String bid(String id, String money) throws Exception {
		JSONObject project = server.state.find("projects", "id", id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestDetailsActivity.class);
		for (String key : new String[] { "id", "no", "title", "apr", "exptime", "fulltime", "shengyumoney",
				"buy_min", "buy_max" }) {
			intent.putExtra(key, String.valueOf(project.get(key)));
		}
		InvestDetailsActivity details = start(InvestDetailsActivity.class, intent);
		ShadowToast.reset();
		type(details, R.id.Invest_EditText_TenderMoney, money);
		click(details, R.id.invest_List_Step);
		return waitForToast();
	}

	@Test
	public void bidFillsTheProjectAndMovesTheMoney() throws Exception {
		signIn("13800000001", "abc12345");
		JSONObject account = server.state.account("1");
		double balance = account.getDouble("avlbal");
		InvestDetailsActivity details = details("2");
		assertEquals("500元", text(details, R.id.Invest_ListItem_Balance));
		ShadowToast.reset();
		type(details, R.id.Invest_EditText_TenderMoney, "500");
		click(details, R.id.invest_List_Step);
		assertEquals("投标成功", waitForToast());
		assertTrue(details.isFinishing());

		JSONObject project = server.state.find("projects", "id", 2);
		assertEquals(31, project.getInt("status"));
		assertEquals(0, project.getDouble("shengyumoney"), 0);
		assertEquals(100, project.getInt("percent"));
		assertEquals(balance - 500, account.getDouble("avlbal"), 0);
		JSONArray bids = server.state.list("bids");
		JSONObject last = bids.getJSONObject(bids.length() - 1);
		assertEquals("2 1 500", last.get("pid") + " " + last.get("uid") + " " + last.getInt("money"));
		JSONArray ledger = server.state.list("ledger");
		assertEquals("1 -500", ledger.getJSONObject(ledger.length() - 1).get("uid") + " "
				+ ledger.getJSONObject(ledger.length() - 1).getInt("money"));
	}

	@Test
	public void refusals() throws Exception {
		int seeded = server.state.list("bids").length();
		InvestDetailsActivity details = details("1");
		type(details, R.id.Invest_EditText_TenderMoney, "100");
		click(details, R.id.invest_List_Step);
		assertEquals("未登录", waitForToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		signIn("13800000001", "abc12345");
		double balance = server.state.account("1").getDouble("avlbal");
		assertEquals("投资最小金额为50,可投金额不足", bid("1", "50"));
		assertEquals("不能超过最大投标金额", bid("3", "8000"));
		assertEquals("余额不足", bid("1", "20000"));
		assertEquals("当前项目不允许投标", bid("6", "100"));
		network(false);
		assertEquals("网络异常", bid("1", "100"));
		network(true);
		assertEquals(balance, server.state.account("1").getDouble("avlbal"), 0);
		assertEquals(60000, server.state.find("projects", "id", 1).getDouble("shengyumoney"), 0);
		assertEquals(seeded, server.state.list("bids").length());
	}

	@Test
	public void rechargeButtonOpensRecharge() throws Exception {
		signIn("13800000001", "abc12345");
		InvestDetailsActivity details = details("1");
		click(details, R.id.Invest_Button_CalcRepayPlan);
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", new JSONObject(intent.getStringExtra("userjson")).getString("status"));
	}
}
