/*
 * Part of the lending server replacement: accounts and sign-in (User/... paths), the login password
 * (/dcs/app/updateLoginPwd.do) and the user's messages (/dcs/app/getMessages.do).
 * A login password changed through /dcs/app arrives as MD5 only: it is kept as "pwdmd5", which then wins
 * over the plain "password".
 */
package server;

import static server.LendingServer.fail;
import static server.LendingServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

	static void register(final LendingServer server) {
		final State state = server.state;
		server.on("/Mobile/User/dologin", call -> {
			JSONObject account = state.find("accounts", "mobile", call.param("account"));
			if (account == null || !passwordIs(account, State.md5(call.param("password", "")))) {
				return fail("用户名或密码错误");
			}
			call.signIn(account);
			return json("success", true, "info", json("uid", account.getString("uid"),
					"fund", MemberApi.total(state, account), "frzbal", account.getDouble("frzbal"),
					"avlbal", account.getDouble("avlbal")));
		});
		server.on("/Mobile/User/publicsms", call -> {
			String mobile = call.param("mobile", "");
			if (!mobile.matches("1\\d{10}")) {
				return json("return", 0, "errmsg", "手机号码格式不正确");
			}
			state.issueCode(mobile);
			return json("return", 1, "msg", "验证码已发送，请注意查收");
		});
		server.on("/Mobile/User/regmobile", call -> {
			String mobile = call.param("mobile", "");
			if (state.find("accounts", "mobile", mobile) != null) {
				return fail("该手机号已注册");
			}
			if (!state.useCode(mobile, call.param("smscode"))) {
				return fail("短信验证码错误");
			}
			JSONObject account = state.add("accounts", "uid", json("mobile", mobile,
					"password", call.param("password"), "frzbal", 0.0, "avlbal", 0.0, "status", "0",
					"tname", "", "idcard", "", "paypassword", "", "email", "", "accredit", false, "cards", new JSONArray(),
					"incode", call.param("incode", "")));
			state.add("messages", "id", json("uid", account.getString("uid"), "title", "注册成功",
					"content", "欢迎您注册成为会员，完成实名认证后即可投资。", "time", State.now()));
			return json("success", true);
		});
		server.on("/Mobile/User/setpwd", call -> {
			JSONObject account = state.find("accounts", "mobile", call.param("mobile"));
			if (account == null) {
				return json("return", 0, "errmsg", "该手机号未注册");
			}
			if (!call.param("password", "").equals(call.param("checkpwd"))) {
				return json("return", 0, "errmsg", "两次输入的密码不一致");
			}
			if (!state.useCode(account.getString("mobile"), call.param("resms"))) {
				return json("return", 0, "errmsg", "短信验证码错误");
			}
			account.put("password", call.param("password"));
			account.remove("pwdmd5");
			return json("return", 1, "msg", "密码重置成功，请重新登录");
		});
		server.onSignedIn("/dcs/app/updateLoginPwd.do", (call, account) -> {
			if (!passwordIs(account, call.param("oldpass", ""))) {
				return fail("原密码错误");
			}
			account.put("pwdmd5", call.param("newpass", "").toLowerCase());
			return json("success", true);
		});
		server.on("/dcs/app/getMessages.do", call -> {
			JSONArray answer = new JSONArray();
			JSONObject account = call.user();
			JSONArray messages = state.list("messages");
			for (int i = 0; account != null && i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				if (message.getString("uid").equals(account.getString("uid"))) {
					answer.put(json("id", message.getString("id"), "title", message.getString("title"),
							"detail", message.getString("content"), "time", message.getLong("time")));
				}
			}
			return answer;
		});
	}

	/** Whether the MD5 given is that of the account's login password. */
	static boolean passwordIs(JSONObject account, String md5) throws Exception {
		return account.optString("pwdmd5", State.md5(account.getString("password"))).equalsIgnoreCase(md5);
	}
}
