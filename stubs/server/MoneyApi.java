/*
 * Part of the lending server replacement: recharge, withdraw and bank cards (Member/mbrecharge, recharge,
 * userAccrediter, savebankcard, getbankcard, drawcash and the older /dcs/app bank and cash paths).
 * Recharge orders are kept in the list "recharges" (unpaid until the pay service would confirm them).
 * The older binding keeps its card in the account's "bindcard": without an id until the check amount is
 * confirmed, then the card as added to the account's cards.
 */
package server;

import static server.LendingServer.array;
import static server.LendingServer.fail;
import static server.LendingServer.json;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONObject;

class MoneyApi {

	static void register(final LendingServer server) {
		final State state = server.state;
		server.onSignedIn("/Mobile/Member/mbrecharge", (call, account) -> {
			return order(state, account, call.param("TransAmt"));
		});
		server.on("/Mobile/Member/recharge", call -> {
			JSONObject account = state.account(call.param("uid", ""));
			if (account == null) {
				return fail("用户不存在");
			}
			return order(state, account, call.param("TransAmt"));
		});
		server.on("/Mobile/Member/userAccrediter", call -> {
			JSONObject account = call.param("uid") != null ? state.account(call.param("uid")) : call.user();
			if (account == null) {
				return "<html><body>用户不存在</body></html>";
			}
			account.put("accredit", true);
			return "<html><body>授权成功</body></html>";
		});
		server.on("/Mobile/Member/getbankcard", call -> {
			JSONArray banks = array();
			for (int i = 0; i < state.list("banks").length(); i++) {
				JSONObject bank = state.list("banks").getJSONObject(i);
				banks.put(json("bank", bank.getString("bank"), "name", bank.getString("name")));
			}
			return banks;
		});
		server.onSignedIn("/Mobile/Member/savebankcard", (call, account) -> {
			if (call.param("bankcard") == null) {
				return json("success", true, "tname", account.optString("tname"));
			}
			JSONObject bank = state.find("banks", "bank", call.param("banktype", ""));
			if (bank == null || !call.param("bankcard").matches("\\d{12,19}")) {
				return fail("银行卡信息有误");
			}
			card(account, bank, call.param("bankcard"));
			return json("success", true, "msg", "绑定成功");
		});
		server.onSignedIn("/Mobile/Member/drawcash", (call, account) -> {
			JSONArray cards = account.getJSONArray("cards");
			if ("1".equals(call.param("sendsms"))) {
				state.issueCode(account.getString("mobile"));
				return json("success", true);
			}
			if (call.param("money") == null) {
				if (cards.length() == 0) {
					return fail("请先绑定银行卡");
				}
				JSONArray bank = array();
				for (int i = 0; i < cards.length(); i++) {
					JSONObject card = cards.getJSONObject(i);
					String no = card.getString("cardno");
					bank.put(json("bank", card.getString("bankname") + " 尾号" + no.substring(no.length() - 4),
							"banktype", card.getString("id")));
				}
				return json("success", true, "AvlBal", account.getDouble("avlbal"), "tname",
						account.optString("tname"), "bank", bank);
			}
			if (account.optString("paypassword").length() == 0
					|| !account.getString("paypassword").equals(call.param("newpassword"))) {
				return fail("提现密码错误");
			}
			if (!state.useCode(account.getString("mobile"), call.param("smscode"))) {
				return fail("验证码错误");
			}
			JSONObject card = null;
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("id").equals(call.param("banktype"))) {
					card = cards.getJSONObject(i);
				}
			}
			if (card == null) {
				return fail("请选择银行卡");
			}
			double money = Double.parseDouble(call.param("money"));
			if (money < 50 || money > account.getDouble("avlbal")) {
				return fail("提现金额有误");
			}
			state.ledger(account, "cash", "提现到" + card.getString("bankname"), -money);
			return json("success", true);
		});

		// the older /dcs/app paths: the session identifies the user
		server.on("/dcs/app/getBanks.do", call -> {
			JSONArray banks = array();
			for (int i = 0; i < state.list("banks").length(); i++) {
				JSONObject bank = state.list("banks").getJSONObject(i);
				banks.put(json("id", bank.getString("id"), "name", bank.getString("name"), "icon",
						"bankicon/" + bank.getString("bank") + ".bmp"));
			}
			return banks;
		});
		server.on("/dcs/bankicon", call -> icon(call.path.hashCode()));
		server.on("/dcs/app/bindBank.do", call -> {
			JSONObject account = call.user();
			JSONObject bank = state.find("banks", "id", call.param("bankid", ""));
			if (account == null || bank == null || !call.param("bankno", "").matches("\\d{12,19}")) {
				return json("issuccess", false, "errmsg", account == null ? "请先登录" : "银行卡信息有误");
			}
			account.put("bindcard", json("bank", bank.getString("bank"), "bankname", bank.getString("name"),
					"cardno", call.param("bankno")));
			String amount = State.money((1 + (int) (Math.random() * 99)) / 100.0);
			state.codes.put("bank:" + account.getString("uid"), amount);
			System.out.println("[lending server] check amount sent to card " + call.param("bankno") + ": " + amount);
			return json("issuccess", true);
		});
		server.on("/dcs/app/bindBankCommit.do", call -> {
			JSONObject account = call.user();
			if (account == null || !account.has("bindcard") || account.getJSONObject("bindcard").has("id")) {
				return json("issuccess", false, "errmsg", "没有待验证的银行卡");
			}
			String sent = state.codes.get("bank:" + account.getString("uid"));
			if (!call.param("money", "").matches("\\d+(\\.\\d+)?")
					|| Double.parseDouble(call.param("money")) != Double.parseDouble(sent)) {
				return json("issuccess", false, "errmsg", "验证金额不正确");
			}
			state.codes.remove("bank:" + account.getString("uid"));
			JSONObject bindcard = account.getJSONObject("bindcard");
			account.put("bindcard", card(account, state.find("banks", "bank", bindcard.getString("bank")),
					bindcard.getString("cardno")));
			return json("issuccess", true);
		});
		server.on("/dcs/app/unbindUserBank.do", call -> {
			JSONObject account = call.user();
			if (account == null || !account.has("bindcard")) {
				return json("state", false, "errmsg", "没有绑定银行卡");
			}
			JSONArray cards = account.getJSONArray("cards");
			for (int i = cards.length() - 1; i >= 0; i--) {
				if (cards.getJSONObject(i).getString("cardno").equals(account.getJSONObject("bindcard").getString("cardno"))) {
					cards.remove(i);
				}
			}
			account.remove("bindcard");
			return json("state", true);
		});
		server.on("/dcs/app/cash.do", call -> {
			JSONObject account = call.user();
			if (account == null) {
				return json("state", false, "errmsg", "请先登录");
			}
			if (account.optString("paypassword").length() == 0
					|| !State.md5(account.getString("paypassword")).equalsIgnoreCase(call.param("paypass", ""))) {
				return json("state", false, "errmsg", "支付密码错误");
			}
			double money = Double.parseDouble(call.param("money", "0"));
			if (money <= 0 || money > account.getDouble("avlbal")) {
				return json("state", false, "errmsg", "余额不足");
			}
			state.ledger(account, "cash", "提现", -money);
			return json("state", true);
		});
	}

	/** A recharge order for an account that has authorised payments; unpaid until the pay service confirms. */
	private static JSONObject order(State state, JSONObject account, String amount) throws Exception {
		if (!account.optBoolean("accredit")) {
			return fail("用户未授权");
		}
		if (amount == null || !amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
			return fail("请输入充值金额");
		}
		JSONObject order = state.add("recharges", "id", json("uid", account.getString("uid"), "money",
				Double.parseDouble(amount), "status", "0", "time", State.now()));
		order.put("order_id", "R" + order.getString("id"));
		return json("success", true, "order_id", order.getString("order_id"), "TransAmt", amount);
	}

	/** Adds a card of that bank to the account and returns it. */
	private static JSONObject card(JSONObject account, JSONObject bank, String cardno) throws Exception {
		JSONArray cards = account.getJSONArray("cards");
		int id = 0;
		for (int i = 0; i < cards.length(); i++) {
			id = Math.max(id, cards.getJSONObject(i).getInt("id"));
		}
		JSONObject card = json("id", String.valueOf(id + 1), "bank", bank.getString("bank"), "bankname",
				bank.getString("name"), "cardno", cardno, "time", State.now());
		cards.put(card);
		return card;
	}

	/** A plain placeholder picture: a 16x16 BMP of one colour, told apart by the seed. */
	private static byte[] icon(int seed) {
		ByteBuffer bmp = ByteBuffer.allocate(54 + 16 * 16 * 3).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
				.putInt(40).putInt(16).putInt(16).putShort((short) 1).putShort((short) 24).putInt(0)
				.putInt(16 * 16 * 3).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int p = 0; p < 16 * 16; p++) {
			bmp.put((byte) seed).put((byte) (seed >> 8)).put((byte) (seed >> 16));
		}
		return bmp.array();
	}
}
