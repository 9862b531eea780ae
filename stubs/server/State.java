/*
 * The lending server replacement's state: records as JSON objects in named lists (accounts, projects, bids,
 * articles, ...), seeded from seed.json beside this file and kept in memory. Part of the stand-in server.
 */
package server;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	private final JSONObject data;
	/** Codes a real service would send by SMS or e-mail, by where they were sent (phone number, address, uid). */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	public State() throws Exception {
		data = new JSONObject(new String(LendingServer.readAll(new FileInputStream("stubs/server/seed.json")), "UTF-8"));
	}

	/** The named list of records; an empty one is made when the seed has none. */
	public JSONArray list(String name) throws Exception {
		if (!data.has(name)) {
			data.put(name, new JSONArray());
		}
		return data.getJSONArray(name);
	}

	/** The first record of the list whose field has that value (compared as text), or null. */
	public JSONObject find(String list, String field, Object value) throws Exception {
		JSONArray records = list(list);
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).optString(field).equals(String.valueOf(value))) {
				return records.getJSONObject(i);
			}
		}
		return null;
	}

	public JSONObject account(String uid) throws Exception {
		return find("accounts", "uid", uid);
	}

	/** Adds a record to the list with the next free id under the given field, and returns it. */
	public JSONObject add(String list, String idField, JSONObject record) throws Exception {
		JSONArray records = list(list);
		int id = 0;
		for (int i = 0; i < records.length(); i++) {
			id = Math.max(id, records.getJSONObject(i).optInt(idField));
		}
		record.put(idField, String.valueOf(id + 1));
		records.put(record);
		return record;
	}

	/** Issues a code for a phone number, address or account, keeps it and prints it to the log. */
	public String issueCode(String to) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(to, code);
		System.out.println("[lending server] code for " + to + ": " + code);
		return code;
	}

	/** Whether the code matches the last one issued for that recipient; a matching code is used up. */
	public boolean useCode(String to, String code) {
		if (code != null && code.equals(codes.get(to))) {
			codes.remove(to);
			return true;
		}
		return false;
	}

	/**
	 * Moves money into (positive) or out of (negative) the account's balance and writes it to the ledger
	 * (list "ledger": uid, type, remark, money, balance after, frozen, time, status).
	 */
	public JSONObject ledger(JSONObject account, String type, String remark, double money) throws Exception {
		account.put("avlbal", account.getDouble("avlbal") + money);
		return add("ledger", "id", new JSONObject().put("uid", account.getString("uid")).put("type", type)
				.put("remark", remark).put("money", money).put("balance", account.getDouble("avlbal"))
				.put("frozen", account.getDouble("frzbal")).put("time", now()).put("status", "1"));
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** Money as the server writes it: two decimals. */
	public static String money(double amount) {
		return String.format("%.2f", amount);
	}
}
