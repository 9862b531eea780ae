/*
 * Drives the app's withdraw screens through Robolectric against the test server held in server,
 * signing in one account per test. The helpers build on each other. entry opens the withdraw entry
 * from row 1 given by RechargeTest.selfRow and waits for the holder's name to load. withdraw
 * clicks through from there to the form, and submit fills and sends the form, returning the toast
 * it raised. Tests check the screens and also the server's own state, reading cards, SMS codes,
 * balances and ledger rows straight from server.state.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.brabeno.borrow.bean.SerializableMap;
import com.brabeno.borrow.ui.BindBankActivity;
import com.brabeno.borrow.ui.InformationActivity;
import com.brabeno.borrow.ui.PayActivity;
import com.brabeno.borrow.ui.WithDrawBindBankActivity;
import com.brabeno.borrow.ui.WithdrawActivity;
import com.brabeno.borrow.ui.WithdrawMoneyRuleActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Withdraw: the entry, binding a card, the withdraw form with its SMS code, and paying with the pay password. */
public class WithdrawTest extends ServerTest {

	private WithDrawBindBankActivity entry() throws Exception {
		WithDrawBindBankActivity entry = next(RechargeTest.selfRow(this, 1), WithDrawBindBankActivity.class);
		// Waits until the activity's tname field is no longer the empty string, which is taken to
		// mean the account's details have arrived; a null field also ends the wait.
		waitFor(() -> !"".equals(ReflectionHelpers.getField(entry, "tname")));
		return entry;
	}

	private WithdrawActivity withdraw() throws Exception {
		WithDrawBindBankActivity entry = entry();
		click(entry, R.id.withdraw_tvunauthorized1);
		// The form need not be started within the click itself, so this wait keeps next from
		// looking before any activity has been queued.
		waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		return next(entry, WithdrawActivity.class);
	}

	private String submit(WithdrawActivity withdraw, String money, String password, String code) throws Exception {
		type(withdraw, R.id.CashMoney_EditText, money);
		type(withdraw, R.id.withdraw_Passwd, password);
		type(withdraw, R.id.withdraw_VerifyCode, code);
		// Cleared so that the toast waited for below is the one this submit raises, not one left
		// over from an earlier call.
		ShadowToast.reset();
		click(withdraw, R.id.Button_ConfirmCash);
		return waitForToast();
	}

	@Test
	public void verifiedAccountBindsACardFromTheWithdrawEntry() throws Exception {
		signIn("13800000001", "abc12345");
		WithDrawBindBankActivity entry = entry();
		click(entry, R.id.withdraw_information_bindbank);
		waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		BindBankActivity bind = next(entry, BindBankActivity.class);
		assertEquals("张三", text(bind, R.id.bank_binder_cardown));
		assertEquals(5, bind.getIntent().getStringArrayExtra("bankNamesArray").length);
		// The same number goes into both the card number field and its confirmation field.
		type(bind, R.id.bank_binder_cardNum, "6222020200112233446");
		type(bind, R.id.bank_binder_card_sure, "6222020200112233446");
		click(bind, R.id.bank_binder_button);
		assertEquals("绑定成功", waitForToast());
		// Signing in as 13800000001 works on account "1" of the server state, whose first card
		// must now be the one just bound.
		JSONObject card = server.state.account("1").getJSONArray("cards").getJSONObject(0);
		assertEquals("ICBC", card.getString("bank"));
		assertEquals("6222020200112233446", card.getString("cardno"));
	}

	@Test
	public void unverifiedAccountIsToldToVerifyFirst() throws Exception {
		signIn("13800000002", "abc12345");
		// For the second account, the same row opens InformationActivity instead of the withdraw
		// entry and raises a toast asking for real-name verification first.
		next(RechargeTest.selfRow(this, 1), InformationActivity.class);
		assertEquals("请先进行实名认证", toast());
	}

	@Test
	public void withoutACardTheFormOffersToBindOne() throws Exception {
		signIn("13800000001", "abc12345");
		WithdrawActivity withdraw = withdraw();
		waitFor(() -> withdraw.findViewById(R.id.layoutWathdrawInclude_1).getVisibility() == View.VISIBLE);
		assertEquals(withdraw.getString(R.string.cash_prompt), text(withdraw, R.id.withdraw_text));
		click(withdraw, R.id.withdrawButton);
		waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
		assertEquals("draw", next(withdraw, BindBankActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void withdrawNeedsTheCodePasswordAndAmountAndLeavesTheBalance() throws Exception {
		JSONObject account = server.state.account("1");
		// The card is written straight into the server state before sign-in, so the form finds it
		// when it loads.
		account.getJSONArray("cards").put(new JSONObject().put("id", "1").put("bank", "ICBC")
				.put("bankname", "中国工商银行").put("cardno", "6222020200112233446"));
		signIn("13800000001", "abc12345");
		WithdrawActivity withdraw = withdraw();
		// 10000.0 is the account's available balance as the form shows it; waiting on it ensures
		// the account data has loaded before anything is checked.
		waitFor(() -> text(withdraw, R.id.withdraw_CashMoney).equals("10000.0"));
		assertEquals("张三", text(withdraw, R.id.withdraw_owncard));
		// The spinner entry is the bank name followed by the last four digits of the card number,
		// 3446.
		assertEquals("中国工商银行 尾号3446", ((Spinner) withdraw.findViewById(R.id.withdraw_bank)).getSelectedItem());
		click(withdraw, R.id.Button_CashRule);
		next(withdraw, WithdrawMoneyRuleActivity.class);
		click(withdraw, R.id.withdraw_GetVerifyCode);
		assertEquals("获取验证码成功", waitForToast());
		// The SMS code is read back from the server's codes by mobile number, so the test never
		// has to guess it.
		String code = server.state.codes.get("13800000001");

		// Each check keeps the right password and code except for the value under test: an empty
		// amount, 20000 above the 10000 balance, 30 below the 50 minimum, and "." which counts as
		// empty.
		assertEquals(withdraw.getString(R.string.toast_input_money_unable_empty), submit(withdraw, "", "pay12345", code));
		assertEquals(withdraw.getString(R.string.toast_input_money_unable_gt_KhuntiMoney),
				submit(withdraw, "20000", "pay12345", code));
		assertEquals("至少提现50元", submit(withdraw, "30", "pay12345", code));
		assertEquals(withdraw.getString(R.string.toast_input_money_unable_empty), submit(withdraw, ".", "pay12345", code));
		// A wrong password and then a wrong code both fail and leave the balance at 10000; the
		// test relies on the same code still working afterwards.
		assertEquals("提现失败", submit(withdraw, "100", "wrong", code));
		assertEquals("提现失败", submit(withdraw, "100", "pay12345", "000000"));
		assertEquals(10000, account.getDouble("avlbal"), 0);
		// Success takes 100 off the balance, 10000 - 100 = 9900, and writes a ledger row of -100
		// for uid 1.
		assertEquals("提现成功", submit(withdraw, "100", "pay12345", code));
		assertEquals(9900, account.getDouble("avlbal"), 0);
		assertEquals(-100, server.state.find("ledger", "uid", "1").getDouble("money"), 0);
		network(false);
		assertEquals("网络异常", submit(withdraw, "100", "pay12345", code));
	}

	private String pay(String money, String password) throws Exception {
		// PayActivity is started directly with a hand-built intent: the map extra carries the
		// signed-in user's name and the amount, and the url extra names cash.do.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", BorrowApplication.getInstance().getCurrentUser().getUsername());
		map.put("money", money);
		SerializableMap serializable = new SerializableMap();
		serializable.setMap(map);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("map", serializable).putExtra("url", "https://203.0.113.10/dcs/app/cash.do");
		PayActivity pay = start(PayActivity.class, intent);
		type(pay, R.id.paypass, password);
		ShadowToast.reset();
		click(pay, R.id.buy_ok);
		return waitForToast();
	}

	@Test
	public void payWithThePayPasswordChecksItAndTheBalance() throws Exception {
		signIn("13800000001", "abc12345");
		// Each call starts a fresh PayActivity. The rejections (an empty password, a wrong one,
		// and 20000 over the 10000 balance) leave the balance untouched until the good payment
		// takes it to 9900.
		assertEquals("输入支付密码", pay("100", ""));
		assertEquals("支付密码错误", pay("100", "wrong"));
		assertEquals("余额不足", pay("20000", "pay12345"));
		assertEquals(10000, server.state.account("1").getDouble("avlbal"), 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_success), pay("100", "pay12345"));
		assertEquals(9900, server.state.account("1").getDouble("avlbal"), 0);
	}
}
