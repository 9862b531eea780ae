/*
 * Fetches a user's messages on a background thread, stores them locally and raises a system
 * notification for one of them, and also reads and writes the sound and vibration switches that
 * shape that notification. run posts the username to the server, parses the JSON array into Notice
 * objects, inserts each one through DBManage, then hands the last one to the handler. The handler
 * calls showNotice on its own thread. showNotice reads the two switches that setShake and setVoice
 * write to the default SharedPreferences, so a change applies to the next notification.
 */
package com.brabeno.borrow.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.brabeno.borrow.Constants;
import com.brabeno.borrow.R;
import com.brabeno.borrow.bean.Notice;
import com.brabeno.borrow.database.DBManage;
import com.brabeno.borrow.ui.CapitalDetailsyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil extends Thread {

	private Context mContext;
	private String mUsername;
	/**
	 * Created with no Looper argument, the handler binds to the thread that constructs this
	 * object, so construction must happen on a thread with a Looper, normally the main thread.
	 * Messages whose what is not 1 are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Notice notice = (Notice) msg.obj;
				showNotice(notice.getTitle(), notice.getDetail());
			}
		}

	};

	public NotificationUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Use this constructor before start(), since run sends mUsername as the "username" form field
	 * and the one-argument constructor leaves it null.
	 */
	public NotificationUtil(Context context, String username) {
		this.mContext = context;
		this.mUsername = username;
	}

	public void showNotice(String title, String text) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = mContext.getText(R.string.app_name);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		boolean isShake = sp.getBoolean(Constants.NOTIFY_SHAKE,
				true);
		boolean isVoice = sp.getBoolean(Constants.NOTIFY_VOICE,
				true);
		// Both switches default to true. When both are false no branch matches and defaults stays
		// 0, so the notification neither sounds nor vibrates.
		if (!isVoice && isShake) {
			notification.defaults = Notification.DEFAULT_VIBRATE;// 系统默认振动
		} else if (isVoice && !isShake) {
			notification.defaults = Notification.DEFAULT_SOUND;// 系统默认声音
		} else if (isShake && isVoice) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		}
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		Intent intent = new Intent(mContext, CapitalDetailsyActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(mContext, title, text, pendingIntent);
		// The launcher icon id also serves as the notification id, so each new notice replaces the
		// one still showing instead of adding another.
		notificationManager.notify(R.drawable.ic_launcher, notification);
	}

	public void setShake(boolean isShake) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		sp.edit().putBoolean(Constants.NOTIFY_SHAKE, isShake)
				.commit();
	}

	public boolean getShake() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(Constants.NOTIFY_SHAKE, true);
	}

	public void setVoice(boolean isVoice) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		sp.edit().putBoolean(Constants.NOTIFY_VOICE, isVoice)
				.commit();
	}

	public boolean getVoice() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(Constants.NOTIFY_VOICE, true);
	}

	@Override
	public void run() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", mUsername);
		String result = HttpUtil.postRequest(
				Constants.WEB_SERVER + "getMessages.do", map);
		if (result != null) {
			List<Notice> notices = new ArrayList<Notice>();
			// A JSONException stops the loop but keeps the notices built before it, so a bad third
			// element still leaves the first two to be stored and shown.
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Notice notice = new Notice();
					notice.setId(jsonObject.getString("id"));
					notice.setTitle(jsonObject.getString("title"));
					notice.setDetail(jsonObject.getString("detail"));
					notice.setTime(jsonObject.getInt("time"));
					notices.add(notice);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (Notice notice : notices) {
				DBManage.getInstance(mContext).insertNotice(notice);
			}
			// only the newest notice is shown
			if (notices.size() > 0) {
				Notice notice = notices.get(notices.size() - 1);
				Message msg = handler.obtainMessage(1);
				msg.obj = notice;
				handler.sendMessage(msg);
			}
		}
	}

}
