package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.brabeno.borrow.database.DBManage;
import com.brabeno.borrow.ui.ChangePassActivity;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.PasswordResetActivity;
import com.brabeno.borrow.ui.RegisterActivity;
import com.brabeno.borrow.ui.SettingActivity;
import com.brabeno.borrow.ui.SplashActivity;
import com.brabeno.borrow.ui.SystemSettingsActivity;
import com.brabeno.borrow.utils.NotificationUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs: register, sign in (also at launch), reset and change the password, settings, messages. */
public class AccountTest extends ServerTest {

	private static final String NEW = "13912345678";

	private String tryLogin(String mobile, String password) throws Exception {
		BorrowApplication.getInstance().setSignIn(false);
		Activity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		return clickForToast(login, R.id.btn_login);
	}

	private void savedAccount(String mobile, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constants.USER_NAME, mobile).putString(Constants.USER_PASS, password).commit();
	}

	@Test
	public void registerFromLoginFillsTheAccountIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((ViewGroup) login.findViewById(R.id.header_layout_rightview_container)).getChildAt(0).performClick();
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = start(RegisterActivity.class, asked);
		type(register, R.id.Register_EditText_VerifyCode, fillRegister(register, NEW));
		assertEquals("注册成功", clickForToast(register, R.id.Register_Button_DoRegister));
		assertTrue(register.isFinishing());
		JSONObject account = server.state.find("accounts", "mobile", NEW);
		assertEquals("abc123456", account.getString("password"));
		assertEquals(account.getString("uid"), server.state.find("messages", "title", "注册成功").getString("uid"));

		shadowOf(login).receiveResult(asked, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(NEW, text(login, R.id.et_username));
		assertEquals("abc123456", text(login, R.id.et_password));
	}

	@Test
	public void signInSavesTheAccount() throws Exception {
		signIn("13800000001", "abc12345");
		assertEquals(10000.0, BorrowApplication.getInstance().getCurrentUser().getUsername(), 0);
		assertEquals("13800000001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(Constants.USER_NAME, ""));
	}

	@Test
	public void splashSignsInWithTheSavedAccount() throws Exception {
		savedAccount("13800000001", "abc12345");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		waitFor(() -> BorrowApplication.getInstance().isSignIn());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithAWrongSavedPasswordOpensLogin() throws Exception {
		savedAccount("13800000001", "wrong123");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		assertEquals("密码错误请重新登录", waitForToast());
		assertFalse(BorrowApplication.getInstance().isSignIn());
		next(splash, LoginActivity.class);
	}

	@Test
	public void resetPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.resetPassWrod);
		PasswordResetActivity reset = next(login, PasswordResetActivity.class);
		type(reset, R.id.phone_no, "13800000002");
		assertEquals("验证码已发送，请注意查收", clickForToast(reset, R.id.code_get));
		type(reset, R.id.phone_code, server.state.codes.get("13800000002"));
		type(reset, R.id.password, "xyz12345");
		type(reset, R.id.confirmpassword, "xyz12345");
		assertEquals("密码重置成功，请重新登录", clickForToast(reset, R.id.btn_submit));
		assertTrue(reset.isFinishing());
		assertEquals("用户名或密码错误", tryLogin("13800000002", "abc12345"));
		assertEquals("登录成功", tryLogin("13800000002", "xyz12345"));

		PasswordResetActivity other = start(PasswordResetActivity.class, new Intent());
		type(other, R.id.phone_no, "19912345678");
		assertEquals("验证码已发送，请注意查收", clickForToast(other, R.id.code_get));
	}

	@Test
	public void changePassword() throws Exception {
		signIn("13800000001", "abc12345");
		ChangePassActivity change = start(ChangePassActivity.class,
				new Intent().putExtra("type", "word"));
		type(change, R.id.oldpass, "abc12345");
		type(change, R.id.newpass, "new12345");
		type(change, R.id.passconfirm, "new12345");
		assertEquals("密码修改成功", clickForToast(change, R.id.submit));
		assertEquals("用户名或密码错误", tryLogin("13800000001", "abc12345"));
		assertEquals("登录成功", tryLogin("13800000001", "new12345"));
	}

	@Test
	public void settingsKeepTheAlertChoicesAndSignOut() throws Exception {
		signIn("13800000001", "abc12345");
		SettingActivity setting = start(SettingActivity.class, new Intent());
		click(setting, R.id.layoutMessageAlert);
		SystemSettingsActivity alerts = next(setting, SystemSettingsActivity.class);
		click(alerts, R.id.shakeSwithch);
		NotificationUtil choices = new NotificationUtil(alerts);
		assertFalse(choices.getShake());
		assertTrue(choices.getVoice());

		click(setting, R.id.layoutFinsh);
		assertFalse(BorrowApplication.getInstance().isSignIn());
		assertNull(PreferenceManager.getDefaultSharedPreferences(setting).getString(Constants.USER_NAME, null));
	}

	@Test
	public void theNewestMessageShowsAsANotification() throws Exception {
		server.state.add("messages", "id", new JSONObject().put("uid", "1").put("title", "回款到账")
				.put("content", "您的投资已回款").put("time", 1700000000));
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		signIn("13800000001", "abc12345");
		waitFor(() -> shadowOf(manager).size() > 0);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("回款到账", shadowOf(shown).getContentTitle().toString());
		assertEquals("您的投资已回款", DBManage.getInstance(app).getNotice().get(0).getDetail());
	}

	@Test
	public void registerRules() throws Exception {
		RegisterActivity register = start(RegisterActivity.class, new Intent());
		fillRegister(register, NEW);
		type(register, R.id.Register_EditText_VerifyCode, "000000");
		assertEquals("短信验证码错误", clickForToast(register, R.id.Register_Button_DoRegister));
		assertNull(server.state.find("accounts", "mobile", NEW));

		type(register, R.id.Register_EditText_VerifyCode, fillRegister(register, "13800000002"));
		assertEquals("该手机号已注册", clickForToast(register, R.id.Register_Button_DoRegister));

		type(register, R.id.Register_EditText_VerifyCode, fillRegister(register, NEW));
		server.stop();
		assertEquals("网络异常", clickForToast(register, R.id.Register_Button_DoRegister));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wrongOldPassword() throws Exception {
		signIn("13800000001", "abc12345");
		ChangePassActivity change = start(ChangePassActivity.class, new Intent().putExtra("type", "word"));
		type(change, R.id.oldpass, "abc99999");
		type(change, R.id.newpass, "new12345");
		type(change, R.id.passconfirm, "new12345");
		assertEquals("原密码错误", clickForToast(change, R.id.submit));
	}
}
