/*
 * Part of the lending server replacement: claims transfer (Member/transfer... paths).
 * A claim is a bid of the signed-in account in a repaying project (status 41). List "transfers": id, bid, pid,
 * uid and uname (seller), status ("1" taken back: may be offered again, "2" failed, "3" on transfer,
 * "4" transferred), price, principal, periods, time, juid and jname (buyer, "0" none), trans_time.
 * A claim's figures: interest still due = money * apr% * months left / 12 ("i"; months left = deadline - "repaid")
 * or * days / 365 ("d"); the price is the principal; the platform keeps FEE of the price.
 */
package server;

import static server.LendingServer.fail;
import static server.LendingServer.json;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class TransferApi {

	static final double FEE = 0.005;
	static final int PAGE = 10;

	static void register(final LendingServer server) {
		final State state = server.state;
		// the account's claims, PAGE a page (p)
		server.onSignedIn("/Mobile/Member/transfers", (call, account) -> {
			String uid = account.getString("uid");
			JSONArray answer = new JSONArray();
			JSONArray bids = state.list("bids");
			for (int i = 0; i < bids.length(); i++) {
				JSONObject bid = bids.getJSONObject(i);
				if (bid.getString("uid").equals(uid) && repaying(state, bid)) {
					JSONObject transfer = latest(state, bid.getString("id"));
					answer.put(claim(state, bid, transfer, transfer == null ? null : transfer.getString("status")));
				}
			}
			JSONArray transfers = state.list("transfers");
			for (int i = 0; i < transfers.length(); i++) {
				JSONObject transfer = transfers.getJSONObject(i);
				JSONObject bid = state.find("bids", "id", transfer.getString("bid"));
				if (transfer.getString("juid").equals(uid) && transfer.getString("status").equals("4")
						&& repaying(state, bid)) {
					answer.put(claim(state, bid, transfer, "5"));
				}
			}
			JSONArray page = new JSONArray();
			int first = (Integer.parseInt(call.param("p", "1")) - 1) * PAGE;
			for (int i = first; i < answer.length() && i < first + PAGE; i++) {
				page.put(answer.get(i));
			}
			return page;
		});
		server.onSignedIn("/Mobile/Member/transferadd", (call, account) -> {
			String zid = call.param("zid");
			JSONObject transfer = zid == null ? null : state.find("transfers", "id", zid);
			JSONObject bid = state.find("bids", "id", transfer != null ? transfer.getString("bid") : call.param("id"));
			String refusal = refusal(state, bid, account);
			if (refusal != null) {
				return fail(refusal);
			}
			JSONObject figures = figures(bid, state.find("projects", "id", bid.getString("pid")));
			return zid != null ? figures : json("success", true, "list", figures);
		});
		server.onSignedIn("/Mobile/Member/savetranseredit", (call, account) -> {
			JSONObject bid = state.find("bids", "id", call.param("inid"));
			String refusal = refusal(state, bid, account);
			if (refusal != null) {
				return fail(refusal);
			}
			String password = account.optString("paypassword");
			if (password.length() == 0 || !password.equals(call.param("passed"))) {
				return fail("交易密码错误");
			}
			JSONObject figures = figures(bid, state.find("projects", "id", bid.getString("pid")));
			JSONObject transfer = latest(state, bid.getString("id"));
			if (transfer == null) {
				transfer = state.add("transfers", "id", json("bid", bid.getString("id"), "pid", bid.getString("pid"),
						"uid", account.getString("uid"), "uname", bid.getString("uname"), "juid", "0", "jname", "",
						"trans_time", 0));
			}
			transfer.put("status", "3").put("price", figures.getString("zhuanrangjiage"))
					.put("principal", figures.getString("syamount")).put("periods", figures.getInt("daicount"))
					.put("time", State.now());
			return json("success", true);
		});
		server.on("/Mobile/Member/canceltransfer", call -> {
			JSONObject account = call.user();
			JSONObject transfer = state.find("transfers", "id", call.param("id"));
			if (account == null || transfer == null || !transfer.getString("uid").equals(account.getString("uid"))
					|| !transfer.getString("status").equals("3")) {
				return fail("该转让不能取消");
			}
			transfer.put("status", "1");
			return json("success", true);
		});
		// type loan_tendering: the account's transfers on offer or transferred; loan_waiting: the claims it took
		// over; PAGE a page (p)
		server.onSignedIn("/Mobile/Member/transferlist", (call, account) -> {
			String uid = account.getString("uid");
			boolean bought = call.param("type", "").equals("loan_waiting");
			int skip = (Integer.parseInt(call.param("p", "1")) - 1) * PAGE;
			JSONArray list = new JSONArray();
			JSONArray transfers = state.list("transfers");
			for (int i = 0; i < transfers.length() && list.length() < PAGE; i++) {
				JSONObject t = transfers.getJSONObject(i);
				String status = t.getString("status");
				if (!(bought ? t.getString("juid").equals(uid) && status.equals("4")
						: t.getString("uid").equals(uid) && (status.equals("3") || status.equals("4"))) || skip-- > 0) {
					continue;
				}
				JSONObject row = json("id", t.getString("id"), "lid", t.getString("pid"), "add_date", date(t.getLong("time")),
						"chengben", State.money(t.getDouble("principal")), "amount", State.money(t.getDouble("price")),
						"shengqi", String.valueOf(t.getInt("periods")), "trans_date", date(t.getLong("trans_time")));
				if (bought) {
					row.put("username", t.getString("uname"))
							.put("apr", state.find("projects", "id", t.getString("pid")).getDouble("apr"));
				} else {
					row.put("cname", t.getString("jname")).put("juid", t.getInt("juid"));
				}
				list.put(row);
			}
			return json("success", true, "data", json("list", list));
		});
	}

	/** Why the account can't offer this claim now, or null. */
	static String refusal(State state, JSONObject bid, JSONObject account) throws Exception {
		if (bid == null || !bid.getString("uid").equals(account.getString("uid"))) {
			return "债权不存在";
		}
		if (!repaying(state, bid)) {
			return "项目不在还款中，不能转让";
		}
		JSONObject transfer = latest(state, bid.getString("id"));
		if (transfer != null && transfer.getString("status").equals("3")) {
			return "该债权正在转让中";
		}
		if (transfer != null && transfer.getString("status").equals("4")) {
			return "该债权已转让";
		}
		return null;
	}

	static boolean repaying(State state, JSONObject bid) throws Exception {
		JSONObject project = bid == null ? null : state.find("projects", "id", bid.getString("pid"));
		return project != null && project.getInt("status") == 41;
	}

	/** The claim's last transfer, or null. */
	static JSONObject latest(State state, String bid) throws Exception {
		JSONObject answer = null;
		JSONArray transfers = state.list("transfers");
		for (int i = 0; i < transfers.length(); i++) {
			if (transfers.getJSONObject(i).getString("bid").equals(bid)) {
				answer = transfers.getJSONObject(i);
			}
		}
		return answer;
	}

	static JSONObject figures(JSONObject bid, JSONObject project) throws Exception {
		double money = bid.getDouble("money");
		boolean months = project.getString("repay_method").equals("i");
		int left = (months ? project.getInt("deadline") : 1) - project.optInt("repaid", 0);
		double interest = money * project.getDouble("apr") / 100
				* (months ? left / 12.0 : project.getInt("deadline") / 365.0);
		interest = Math.round(interest * 100) / 100.0;
		double fee = Math.round(money * FEE * 100) / 100.0;
		return json("lid", project.getString("id"), "inid", bid.getString("id"),
				"rid", String.valueOf(project.optInt("repaid", 0) + 1), "apr", project.getString("apr"),
				"daimoney", State.money(money + interest), "daishoumoney", State.money(money + interest),
				"daisum", State.money(interest), "syamount", State.money(money), "daicount", String.valueOf(left),
				"zhuanrangjiage", State.money(money), "zhuanhuoyue", State.money(fee),
				"selfdaishoumoney", State.money(money - fee), "sunshishouyi", State.money(interest),
				"cj_shouyi", State.money(interest));
	}

	/** A row of Member/transfers. */
	static JSONObject claim(State state, JSONObject bid, JSONObject transfer, String status) throws Exception {
		JSONObject project = state.find("projects", "id", bid.getString("pid"));
		JSONObject f = figures(bid, project);
		boolean months = project.getString("repay_method").equals("i");
		int days = months ? 30 : project.getInt("deadline");
		long next = project.getLong("fulltime") + (project.optInt("repaid", 0) + 1) * days * 86400L;
		boolean free = status == null || status.equals("1");
		return json("id", bid.getString("id"), "lid", project.getString("id"),
				"zid", transfer == null ? "" : transfer.getString("id"), "ino", project.getString("title"),
				"no", f.getString("syamount"), "num", project.getString("apr") + "%", "now_amount", f.getString("daimoney"),
				"remain_amount", f.getString("syamount"), "fee", f.getString("zhuanrangjiage"),
				"can_zhuan", free ? "1" : "0", "out_day", String.valueOf(f.getInt("daicount") * days),
				"repay_date", next, "is_zhuan", "3".equals(status) ? 1 : 0,
				"zhuan_status", status == null ? JSONObject.NULL : status);
	}

	static String date(long seconds) {
		return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
