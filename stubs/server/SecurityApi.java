/*
 * Part of the lending server replacement: the security state, identity, e-mail, phone and pay password.
 * Member/security without an action answers the signed-in account's security state; with one it sets the pay
 * password or binds the e-mail address. The bound phone is the account's "phone" ("" = none), apart from the
 * sign-in "mobile".
 */
package server;

import static server.LendingServer.fail;
import static server.LendingServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

class SecurityApi {

	static void register(final LendingServer server) {
		final State state = server.state;
		server.onSignedIn("/Mobile/Member/security", (call, account) -> {
			String action = call.param("action", "");
			String email = account.optString("email");
			String paypassword = account.optString("paypassword");
			if (action.equals("")) {
				return security(account);
			} else if (action.equals("withdrawPwdSet")) {
				if (paypassword.length() > 0) {
					return fail("提现密码已设置");
				}
				account.put("paypassword", call.param("password", ""));
			} else if (action.equals("withdrawPwdModify")) {
				if (paypassword.length() == 0 || !paypassword.equals(call.param("oldPassword"))) {
					return fail("原提现密码错误");
				}
				account.put("paypassword", call.param("newPassword", ""));
			} else if (action.equals("emailBindCode")) {
				if (state.find("accounts", "email", call.param("email", "-")) != null) {
					return fail("该邮箱已被绑定");
				}
				state.issueCode(call.param("email"));
			} else if (action.equals("bindEmail")) {
				if (!state.useCode(call.param("email", ""), call.param("checkCode"))) {
					return fail("验证码错误");
				}
				account.put("email", call.param("email"));
			} else if (action.equals("unbindEmailCode")) {
				if (email.length() == 0) {
					return fail("您还没有绑定邮箱");
				}
				state.issueCode(email);
			} else if (action.equals("unbindEmail")) {
				if (email.length() == 0 || !state.useCode(email, call.param("checkCode"))) {
					return fail("验证码错误");
				}
				account.put("email", call.param("newemail", ""));
			} else {
				return fail("未知操作");
			}
			return json("success", true);
		});
		server.onSignedIn("/Mobile/Member/quickreg", (call, account) -> {
			if (account.optString("status").equals("2")) {
				return fail("您已通过实名认证");
			}
			JSONObject other = state.find("accounts", "idcard", call.param("theNum", "-"));
			if (other != null && other.optString("status").equals("2")) {
				return fail("该身份证号已被认证");
			}
			account.put("tname", call.param("theName")).put("idcard", call.param("theNum")).put("status", "2");
			return json("success", true);
		});
		server.on("/dcs/app/sendMobileCode.do", call -> {
			state.issueCode(call.param("phonenum", ""));
			return json("issuccess", true);
		});
		server.on("/dcs/app/verifyMobile.do", call -> {
			JSONObject account = call.user();
			if (account == null) {
				return json("issuccess", false, "errmsg", "请先登录");
			}
			if (!state.useCode(call.param("phonenum", ""), call.param("code"))) {
				return json("issuccess", false, "errmsg", "您输入的验证码不对");
			}
			account.put("phone", call.param("phonenum"));
			return json("issuccess", true);
		});
	}

	/** The security state in the shape all readers take; "null" where nothing is set (newpassword, email). */
	private static JSONObject security(JSONObject account) throws Exception {
		boolean verified = account.optString("status").equals("2");
		JSONArray cards = account.getJSONArray("cards");
		JSONObject bindcard = account.optJSONObject("bindcard");
		boolean pending = bindcard != null && !bindcard.has("id");
		String card = cards.length() > 0 ? cards.getJSONObject(0).getString("cardno") : "";
		if (bindcard != null && !pending) {
			card = bindcard.getString("cardno");
		}
		String phone = account.optString("phone");
		return json("status", account.optString("status"), "uid", account.getString("uid"),
				"tname", account.optString("tname"), "idcard", account.optString("idcard"),
				"newpassword", nullIfEmpty(account.optString("paypassword").length() == 0 ? ""
						: State.md5(account.getString("paypassword"))),
				"email", nullIfEmpty(account.optString("email")),
				"user", json("isCrte", verified, "name", account.optString("tname")),
				"bank", json("isCrte", cards.length() > 0 && !pending, "card", card,
						"address", pending ? bindcard.getString("bankname") : ""),
				"phone", json("isCrte", phone.length() > 0, "phoneNum", phone));
	}

	private static Object nullIfEmpty(String value) {
		return value.length() == 0 ? JSONObject.NULL : value;
	}
}
