/*
 * Exercises the security screens against the test server. page() signs in and opens
 * InformationActivity from the member centre, open() taps one of its rows and builds the activity
 * that row started, and bind() starts a binding screen directly. Each test types, clicks and waits
 * for the expected toast, then reads the server's State to see what was stored.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brabeno.borrow.ui.BindEmailActivity;
import com.brabeno.borrow.ui.BindIdentityActivity;
import com.brabeno.borrow.ui.BindPhoneActivity;
import com.brabeno.borrow.ui.ChangePassActivity;
import com.brabeno.borrow.ui.InformationActivity;
import com.brabeno.borrow.ui.WebActivity;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The security page, identity, pay password, e-mail and phone binding. */
public class SecurityTest extends ServerTest {

	/** Signs in and opens the member centre's fourth row, the security page, once its answer is shown. */
	private InformationActivity page(String mobile) throws Exception {
		signIn(mobile, "abc12345");
		InformationActivity page = next(RechargeTest.selfRow(this, 3), InformationActivity.class);
		// Text in passwd_update means the security answer has been applied, so the tests can read
		// the row labels reliably.
		waitFor(() -> text(page, R.id.passwd_update).length() > 0);
		return page;
	}

	private <T extends android.app.Activity> T open(InformationActivity page, int row, Class<T> type) throws Exception {
		click(page, row);
		return next(page, type);
	}

	/** Starts a binding screen as the app does, with the security answer as "userjson". */
	private <T extends android.app.Activity> T bind(Class<T> type) {
		// The answer is fetched here as a string and handed over in the intent, the way the app
		// passes it to a binding screen.
		String json = HttpUtil.post("https://www.lender.example/Mobile/Member/security", new HashMap<String, Object>());
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("userjson", json));
	}

	private void clickFor(android.app.Activity activity, int id, String expected) throws Exception {
		// Resetting first keeps an older toast with the same text from ending the wait before this
		// click's own answer arrives.
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> expected.equals(toast()));
	}

	@Test
	public void identityIsCheckedThenVerifiedAndGoesOnToAuthorisation() throws Exception {
		InformationActivity page = page("13800000002");
		assertEquals("未认证", text(page, R.id.tvunauthorized1_text));
		BindIdentityActivity identity = open(page, R.id.tvunauthorized1, BindIdentityActivity.class);
		type(identity, R.id.Autonym_Auth_Name, "李四");
		type(identity, R.id.Autonym_Auth_Card, "1101011990");
		click(identity, R.id.Autonym_Auth_Button_Next);
		// The activity rejects the short card number itself, so this toast is already showing
		// without any wait.
		assertEquals("请输入正确的中文姓名和身份证号码", toast());
		type(identity, R.id.Autonym_Auth_Card, "110101199001011234");
		// This card number draws the server's refusal; the next number is then accepted.
		clickFor(identity, R.id.Autonym_Auth_Button_Next, "该身份证号已被认证");
		type(identity, R.id.Autonym_Auth_Card, "11010119920202567X");
		click(identity, R.id.Autonym_Auth_Button_Next);
		// peek leaves the intent queued, so next() can still take it below.
		waitFor(() -> shadowOf(identity).peekNextStartedActivity() != null);
		// The server's record for account "2" now has status "2" and the typed name.
		assertEquals("2", server.state.account("2").getString("status"));
		assertEquals("李四", server.state.account("2").getString("tname"));
		String url = next(identity, WebActivity.class).getIntent().getStringExtra("url");
		// Comparing from "/Mobile" onward keeps the check independent of the server's base URL,
		// which changes with each port.
		assertEquals("/Mobile/Member/userAccrediter", url.substring(url.indexOf("/Mobile")));
	}

	@Test
	public void payPasswordIsSetThenChangedWithTheOldOne() throws Exception {
		InformationActivity page = page("13800000002");
		assertEquals("设置", text(page, R.id.passwd_update));
		ChangePassActivity set = open(page, R.id.information_passwd, ChangePassActivity.class);
		// The old-password field is hidden while no pay password is set, so only the new and
		// confirm fields are filled.
		assertEquals(View.GONE, set.findViewById(R.id.change_edit1).getVisibility());
		type(set, R.id.newpass, "pay123");
		type(set, R.id.passconfirm, "pay124");
		click(set, R.id.submit);
		// The mismatch is caught by the screen itself, so the toast is checked at once.
		assertEquals("两次输入的密码不一致", toast());
		type(set, R.id.passconfirm, "pay123");
		clickFor(set, R.id.submit, "密码修改成功");
		assertEquals("pay123", server.state.account("2").getString("paypassword"));

		// Reopening the page fetches the answer again, and the wait holds until the label reflects
		// the pay password now set.
		InformationActivity again = next(RechargeTest.selfRow(this, 3), InformationActivity.class);
		waitFor(() -> text(again, R.id.passwd_update).equals("修改"));
		ChangePassActivity change = open(again, R.id.information_passwd, ChangePassActivity.class);
		type(change, R.id.oldpass, "wrong12");
		type(change, R.id.newpass, "new456");
		type(change, R.id.passconfirm, "new456");
		clickFor(change, R.id.submit, "原提现密码错误");
		type(change, R.id.oldpass, "pay123");
		type(change, R.id.newpass, "new456");
		type(change, R.id.passconfirm, "new456");
		clickFor(change, R.id.submit, "密码修改成功");
		assertEquals("new456", server.state.account("2").getString("paypassword"));
	}

	@Test
	public void emailIsBoundWithItsCodeThenReplaced() throws Exception {
		signIn("13800000001", "abc12345");
		BindEmailActivity email = bind(BindEmailActivity.class);
		// With no e-mail bound, the second section stays hidden and the third section is used.
		assertEquals(View.GONE, email.findViewById(R.id.bindemail_email_second).getVisibility());
		type(email, R.id.bindemail_email_EditText_third, "zhang@mail.test");
		clickFor(email, R.id.AuthMobile_Button_GetVerifyCode_third, "获取验证码成功,请查看邮件");
		type(email, R.id.AuthMobile_EditText_VerifyCode_third, "000000");
		clickFor(email, R.id.email_Auth_Next_third, "验证码错误");
		// The server keeps sent codes in the codes map, keyed by the address the code went to.
		type(email, R.id.AuthMobile_EditText_VerifyCode_third, server.state.codes.get("zhang@mail.test"));
		clickFor(email, R.id.email_Auth_Next_third, "认证成功");
		assertEquals("zhang@mail.test", server.state.account("1").getString("email"));

		BindEmailActivity change = bind(BindEmailActivity.class);
		assertEquals("zhang@mail.test", text(change, R.id.Auth_Current_Value_Email));
		clickFor(change, R.id.AuthMobile_Button_GetVerifyCode_second, "获取验证码成功,请查看邮件");
		type(change, R.id.bindemail_email_EditText_second, "san@mail.test");
		// Replacing the address takes the code sent to the one already bound, not to the new one.
		type(change, R.id.AuthMobile_EditText_VerifyCode_second, server.state.codes.get("zhang@mail.test"));
		clickFor(change, R.id.email_Auth_Next_second, "认证成功");
		assertEquals("san@mail.test", server.state.account("1").getString("email"));
	}

	@Test
	public void emailRequestsWithTheServerDownEndWithoutAnException() throws Exception {
		signIn("13800000001", "abc12345");
		BindEmailActivity email = bind(BindEmailActivity.class);
		type(email, R.id.bindemail_email_EditText_third, "zhang@mail.test");
		type(email, R.id.AuthMobile_EditText_VerifyCode_third, "123456");
		type(email, R.id.bindemail_email_EditText_second, "san@mail.test");
		// Exceptions on request threads would not fail the test by themselves, so a default
		// handler collects them. A CopyOnWriteArrayList accepts those additions from other threads
		// while the test thread reads it.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		server.stop();
		click(email, R.id.email_Auth_Next_third);
		click(email, R.id.email_Auth_Next_second);
		// No toast or state change is awaited here, so a fixed pause lets the failing requests
		// finish before the handler is restored and the list is checked.
		Thread.sleep(1000);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals("[]", thrown.toString());
	}

	/** The server alone knows the code and checks the one typed; its answer to a code request holds none. */
	@Test
	public void phoneIsBoundWithTheRightCodeOnly() throws Exception {
		signIn("13800000002", "abc12345");
		BindPhoneActivity phone = bind(BindPhoneActivity.class);
		assertEquals(View.GONE, phone.findViewById(R.id.Auth_Current_RootView).getVisibility());
		type(phone, R.id.Auth_Current_EditText, "19912345678");
		HashMap<String, Object> send = new HashMap<String, Object>();
		send.put("phonenum", "19900000000");
		// A direct request shows that the server's reply to a code request has no "code" field, so
		// the test can read the code only from the state.
		assertFalse(new JSONObject(HttpUtil.postRequest("https://203.0.113.10/dcs/app/sendMobileCode.do", send)).has("code"));
		click(phone, R.id.AuthMobile_Button_GetVerifyCode);
		waitFor(() -> server.state.codes.containsKey("19912345678"));
		String code = server.state.codes.get("19912345678");
		// Picks a six-digit code that is sure to differ from the real one.
		type(phone, R.id.AuthMobile_EditText_VerifyCode, code.equals("111111") ? "222222" : "111111");
		clickFor(phone, R.id.phone_Auth_Next, "您输入的验证码不对");
		// The rejected attempt must leave the account's phone empty.
		assertEquals("", server.state.account("2").getString("phone"));
		type(phone, R.id.AuthMobile_EditText_VerifyCode, code);
		clickFor(phone, R.id.phone_Auth_Next, "认证成功");
		assertEquals("19912345678", server.state.account("2").getString("phone"));
	}
}
