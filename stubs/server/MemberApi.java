/*
 * Part of the lending server replacement: the member centre's figures, records and rewards.
 * All figures are added up from the account, the bids it holds (its own, or bought: the bid's latest transfer
 * has status "4" and the buyer as juid) by project status (21/31 open or full, 41 repaying with the project's
 * "repaid" periods paid, 51 repaid, 61 failed and left out) and its ledger. A bid's interest is paid
 * monthly, money * apr% / 12 (repay_method "i", principal with the last month, a month taken as 30 days), or
 * once, money * apr% * days / 365 ("d"); the platform keeps FEE of the interest.
 * Invitees are accounts whose "incode" is the account's code or mobile number; INVITE_REWARD of their holdings
 * is the reward.
 */
package server;

import static server.LendingServer.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberApi {

	static final double FEE = 0.1;
	static final double INVITE_REWARD = 0.01;

	static void register(final LendingServer server) {
		final State state = server.state;
		server.onSignedIn("/Mobile/Member/userinfo", (call, account) -> {
			double[] f = figures(state, account.getString("uid"));
			double due = f[DUE_PRINCIPAL] + f[DUE_INTEREST];
			return json("success", true, "data", json("mobile", account.getString("mobile"),
					"kyye", State.money(account.getDouble("avlbal")), "djje", State.money(account.getDouble("frzbal")),
					"zhze", State.money(total(state, account)),
					"dsze", State.money(due), "yzlx", State.money(f[EARNED]), "ljtz", State.money(f[INVESTED])));
		});
		server.onSignedIn("/Mobile/Member/stats", (call, account) -> {
			String uid = account.getString("uid");
			double[] f = figures(state, uid);
			double recharged = 0, withdrawn = 0;
			JSONArray ledger = state.list("ledger");
			for (int i = 0; i < ledger.length(); i++) {
				JSONObject entry = ledger.getJSONObject(i);
				if (entry.getString("uid").equals(uid) && entry.getString("type").equals("recharge")) {
					recharged += entry.getDouble("money");
				} else if (entry.getString("uid").equals(uid) && entry.getString("type").equals("cash")) {
					withdrawn -= entry.getDouble("money");
				}
			}
			double rewarded = 0, toReward = 0;
			JSONArray accounts = state.list("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject invitee = accounts.getJSONObject(i);
				if (invitee.optString("incode").equals(code(account))
						|| invitee.optString("incode").equals(account.getString("mobile"))) {
					double[] g = figures(state, invitee.getString("uid"));
					rewarded += round(g[REPAID] * INVITE_REWARD);
					toReward += round((g[OPEN] + g[DUE_PRINCIPAL]) * INVITE_REWARD);
				}
			}
			return json("success", true, "responseData", json("jzsy", round(f[EARNED]),
					"yhgl", round(f[EARNED_FEE]), "ljtz", round(f[INVESTED]), "ljhs", round(f[REPAID] + f[EARNED] - f[EARNED_FEE]),
					"ljtx", round(withdrawn), "ljcz", round(recharged), "dsbj", round(f[DUE_PRINCIPAL]),
					"dsjly", round(f[DUE_INTEREST]), "dzbs", (int) f[DUE_COUNT], "dslxglf", round(f[DUE_FEE]),
					"mytj", rewarded, "mydtj", toReward));
		});
		// the account's ledger, newest first, ProjectApi.PAGE a page (p)
		server.onSignedIn("/Mobile/Member/record", (call, account) -> {
			JSONArray list = new JSONArray();
			JSONArray ledger = state.list("ledger");
			int skip = (Integer.parseInt(call.param("p", "1")) - 1) * ProjectApi.PAGE;
			for (int i = ledger.length() - 1; i >= 0 && list.length() < ProjectApi.PAGE; i--) {
				JSONObject entry = ledger.getJSONObject(i);
				if (entry.getString("uid").equals(account.getString("uid")) && skip-- <= 0) {
					list.put(json("title", typeName(entry.getString("type")), "remark", entry.getString("remark"),
							"datetime", String.valueOf(entry.getLong("time")), "money", State.money(entry.getDouble("money")),
							"amount", State.money(entry.getDouble("balance")), "freeze", State.money(entry.getDouble("frozen")),
							"status", entry.getString("status").equals("1") ? "成功" : "处理中"));
				}
			}
			return page(list);
		});
		server.onSignedIn("/Mobile/Member/invest", (call, account) -> {
			JSONArray list = new JSONArray();
			JSONArray bids = state.list("bids");
			for (int i = bids.length() - 1; i >= 0; i--) {
				JSONObject bid = bids.getJSONObject(i);
				JSONObject project = state.find("projects", "id", bid.getString("pid"));
				if (owner(state, bid).equals(account.getString("uid")) && project != null) {
					list.put(json("id", bid.getString("id"), "title", project.getString("title"),
							"no", project.getString("no"), "amount", State.money(bid.getDouble("money")),
							"addtime", String.valueOf(bid.getLong("time")), "status", statusName(project.getInt("status"))));
				}
			}
			return page(list);
		});
		server.onSignedIn("/Mobile/Member/recover", (call, account) -> {
			JSONArray list = new JSONArray();
			for (JSONObject[] bid : bids(state, account.getString("uid"), 41)) {
				JSONObject project = bid[1];
				int periods = periods(project);
				double interest = periodInterest(bid[0], project);
				for (int k = project.optInt("repaid", 0) + 1; k <= periods; k++) {
					double principal = k == periods ? bid[0].getDouble("money") : 0;
					list.put(json("no", project.getString("no"), "djq", String.valueOf(k),
							"hkr", String.valueOf(dueTime(project, k)), "bqhsbx", State.money(principal + interest),
							"dsbj", State.money(principal), "lxglf", State.money(round(interest * FEE))));
				}
			}
			return page(list);
		});
		server.onSignedIn("/Mobile/Member/recycle", (call, account) -> {
			JSONArray list = new JSONArray();
			for (JSONObject[] bid : bids(state, account.getString("uid"), 51)) {
				JSONObject project = bid[1];
				list.put(json("lno", project.getString("no"), "title", project.getString("title"),
						"uname", project.getJSONObject("userdata").optString("iname"),
						"tender_money", State.money(bid[0].getDouble("money")), "repay_method",
						project.getString("repay_method"), "apr", project.getString("apr"),
						"deadline", project.getString("deadline")));
			}
			return page(list);
		});
		server.onSignedIn("/Mobile/Member/userinvest", (call, account) -> {
			return json("success", true, "salt", code(account),
					"userurl", "http://www.lending-app.example/Mobile/User/reg/incode/" + code(account));
		});
	}

	static final int INVESTED = 0, OPEN = 1, DUE_PRINCIPAL = 2, DUE_INTEREST = 3, DUE_FEE = 4, DUE_COUNT = 5,
			REPAID = 6, EARNED = 7, EARNED_FEE = 8;

	/** The account's total: balance, frozen, money in open projects and money still due to it. */
	static double total(State state, JSONObject account) throws Exception {
		double[] f = figures(state, account.getString("uid"));
		return account.getDouble("avlbal") + account.getDouble("frzbal") + f[OPEN] + f[DUE_PRINCIPAL] + f[DUE_INTEREST];
	}

	/** The account's figures from its bids, indexed by the constants above. */
	static double[] figures(State state, String uid) throws Exception {
		double[] f = new double[9];
		for (JSONObject[] bid : bids(state, uid, 0)) {
			int status = bid[1].getInt("status");
			double money = bid[0].getDouble("money");
			double interest = periodInterest(bid[0], bid[1]);
			int paid = status == 51 ? periods(bid[1]) : bid[1].optInt("repaid", 0);
			f[INVESTED] += money;
			f[EARNED] += interest * paid;
			f[EARNED_FEE] += round(interest * FEE) * paid;
			if (status == 41) {
				f[DUE_PRINCIPAL] += money;
				f[DUE_INTEREST] += interest * (periods(bid[1]) - paid);
				f[DUE_FEE] += round(interest * FEE) * (periods(bid[1]) - paid);
				f[DUE_COUNT] += periods(bid[1]) - paid;
			} else if (status == 51) {
				f[REPAID] += money;
			} else {
				f[OPEN] += money;
			}
		}
		return f;
	}

	/** The account holding the bid. */
	static String owner(State state, JSONObject bid) throws Exception {
		JSONObject transfer = TransferApi.latest(state, bid.getString("id"));
		return transfer != null && transfer.getString("status").equals("4") ? transfer.getString("juid")
				: bid.getString("uid");
	}

	/** The bids the account holds with their projects, of one project status (0: every status but failed). */
	static List<JSONObject[]> bids(State state, String uid, int status) throws Exception {
		List<JSONObject[]> answer = new ArrayList<JSONObject[]>();
		JSONArray bids = state.list("bids");
		for (int i = 0; i < bids.length(); i++) {
			JSONObject bid = bids.getJSONObject(i);
			JSONObject project = state.find("projects", "id", bid.getString("pid"));
			if (owner(state, bid).equals(uid) && project != null && project.getInt("status") != 61
					&& (status == 0 || project.getInt("status") == status)) {
				answer.add(new JSONObject[] { bid, project });
			}
		}
		return answer;
	}

	static int periods(JSONObject project) throws Exception {
		return project.getString("repay_method").equals("i") ? project.getInt("deadline") : 1;
	}

	/** One period's interest, two decimals. */
	static double periodInterest(JSONObject bid, JSONObject project) throws Exception {
		double rate = project.getDouble("apr") / 100;
		if (project.getString("repay_method").equals("i")) {
			return round(bid.getDouble("money") * rate / 12);
		}
		return round(bid.getDouble("money") * rate * project.getInt("deadline") / 365);
	}

	/** When period k falls due: k months of 30 days (or the days) after the project was full. */
	static long dueTime(JSONObject project, int k) throws Exception {
		int days = project.getString("repay_method").equals("i") ? 30 * k : project.getInt("deadline");
		return project.getLong("fulltime") + days * 86400L;
	}

	/** The account's invitation code. */
	static String code(JSONObject account) throws Exception {
		return State.md5(account.getString("uid") + account.getString("mobile")).substring(0, 6).toUpperCase();
	}

	static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	static JSONObject page(JSONArray list) throws Exception {
		return json("success", true, "responseData", json("list", list));
	}

	static String typeName(String type) {
		if (type.equals("recharge")) {
			return "充值";
		} else if (type.equals("cash")) {
			return "提现";
		} else if (type.equals("invest")) {
			return "投资";
		}
		return type;
	}

	static String statusName(int status) {
		switch (status) {
		case 11:
			return "等待开标";
		case 21:
			return "投标中";
		case 31:
			return "已满额";
		case 41:
			return "还款中";
		case 51:
			return "已还款";
		default:
			return "已流标";
		}
	}
}
