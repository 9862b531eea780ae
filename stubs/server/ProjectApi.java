/*
 * Part of the lending server replacement: projects and bids (Project/... paths and project/hotinvest).
 * Project status: 11 waiting, 21 open, 31 full, 41 repaying, 51 repaid, 61 failed. A bid takes its money from
 * the bidder's balance (ledger).
 */
package server;

import static server.LendingServer.fail;
import static server.LendingServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

class ProjectApi {

	static final int PAGE = 10;

	static void register(final LendingServer server) {
		final State state = server.state;
		server.on("/Mobile/Project/index", call -> {
			String status = call.param("status", "all");
			int page = Integer.parseInt(call.param("p", "1"));
			JSONArray projects = state.list("projects");
			JSONArray answer = new JSONArray();
			int skip = (page - 1) * PAGE;
			for (int i = 0; i < projects.length() && answer.length() < PAGE; i++) {
				JSONObject project = projects.getJSONObject(i);
				if (inList(status, project.getInt("status")) && skip-- <= 0) {
					answer.put(project);
				}
			}
			return answer;
		});
		server.on("/Mobile/Project/show", call -> {
			JSONObject project = state.find("projects", "id", call.param("id"));
			if (project == null) {
				return fail("项目不存在");
			}
			JSONArray buy = new JSONArray();
			JSONArray bids = state.list("bids");
			for (int i = 0; i < bids.length(); i++) {
				JSONObject bid = bids.getJSONObject(i);
				if (bid.getString("pid").equals(project.getString("id"))) {
					buy.put(json("uname", bid.getString("uname"), "money", bid.get("money"),
							"datetime", bid.getLong("time"), "total", bid.get("money")));
				}
			}
			return new JSONObject(project.toString()).put("buy", buy);
		});
		server.on("/Mobile/project/hotinvest", call -> {
			JSONObject project = state.find("projects", "status", 21);
			if (project == null) {
				return fail("暂无推荐项目");
			}
			return new JSONObject(project.toString()).put("buy_total", project.get("shengyumoney"));
		});
		server.on("/Mobile/Project/sends", call -> {
			JSONObject account = call.user();
			if (account == null) {
				return json("return", 0);
			}
			JSONObject project = state.find("projects", "id", call.param("lid"));
			if (project == null || project.getInt("status") != 21) {
				return json("return", -2);
			}
			double money;
			try {
				money = Double.parseDouble(call.param("unit", "0"));
			} catch (NumberFormatException e) {
				money = 0;
			}
			double left = project.getDouble("shengyumoney");
			if (money < Math.min(project.getDouble("buy_min"), left) || money > left) {
				return json("return", -4);
			}
			if (money > project.getDouble("buy_max")) {
				return json("return", -5);
			}
			if (money > account.getDouble("avlbal")) {
				return json("return", -1);
			}
			left -= money;
			double amount = project.getDouble("amount");
			project.put("shengyumoney", left).put("percent", (int) ((amount - left) * 100 / amount))
					.put("buynum", project.optInt("buynum") + 1).put("buysum", project.optDouble("buysum", 0) + money);
			if (left == 0) {
				project.put("status", 31).put("fulltime", String.valueOf(State.now()));
			}
			String mobile = account.getString("mobile");
			state.add("bids", "id", json("pid", project.getString("id"), "uid", account.getString("uid"),
					"uname", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4),
					"money", money, "time", State.now()));
			state.ledger(account, "invest", "投标" + project.getString("title"), -money);
			return json("return", 1);
		});
	}

	/** Which statuses each tab of the project list shows. */
	static boolean inList(String status, int projectStatus) {
		if (status.equals("new")) {
			return projectStatus == 11 || projectStatus == 21;
		} else if (status.equals("full")) {
			return projectStatus == 31 || projectStatus == 41;
		} else if (status.equals("finsh")) {
			return projectStatus == 51 || projectStatus == 61;
		}
		return true;
	}
}
