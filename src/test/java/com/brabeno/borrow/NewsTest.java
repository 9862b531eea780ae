/*
 * Opens each of the four news lists from the home tab's buttons. Each list's count and first row
 * are compared with the last article of that type in the server state, and the row is followed to
 * NoticedeTailsActivity. newest scans the article array in order, so the last match counts as the
 * newest and must appear first. The second test removes every media article and expects the empty
 * layout with no adapter set.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabeno.borrow.ui.AnnouncementActivity;
import com.brabeno.borrow.ui.CompanyDynamicActivity;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.IndustryNewActivity;
import com.brabeno.borrow.ui.MediaReportsActivity;
import com.brabeno.borrow.ui.NoticedeTailsActivity;
import com.brabeno.borrow.utils.UtilDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The four news lists opened from the home tab, and the article page. */
public class NewsTest extends ServerTest {

	/** The newest article of that kind in the server's state, and how many there are. */
	private Object[] newest(String type) throws Exception {
		// Returns the JSONObject (null if none match) and the count as an Integer. This relies on
		// the articles array running from oldest to newest.
		JSONArray articles = server.state.list("articles");
		JSONObject last = null;
		int count = 0;
		for (int i = 0; i < articles.length(); i++) {
			if (articles.getJSONObject(i).getString("type").equals(type)) {
				last = articles.getJSONObject(i);
				count++;
			}
		}
		return new Object[] { last, count };
	}

	/**
	 * All four list screens use the same list id. Waiting for the adapter means the server's
	 * answer has arrived.
	 */
	private ListView open(HomeActivity home, int button, Class<? extends Activity> type) throws Exception {
		click(home, button);
		Activity list = next(home, type);
		final ListView view = (ListView) list.findViewById(R.id.IndustryNewListView);
		waitFor(() -> view.getAdapter() != null);
		return view;
	}

	@Test
	public void eachNewsButtonListsItsKindNewestFirstAndARowOpensTheArticle() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		Object[][] kinds = { { R.id.bt_IndustryNews, IndustryNewActivity.class, "news" },
				{ R.id.bt_CompanyDynamic, CompanyDynamicActivity.class, "trends" },
				{ R.id.bt_MediaReports, MediaReportsActivity.class, "media" },
				{ R.id.bt_Announcement, AnnouncementActivity.class, "announce" } };
		for (Object[] kind : kinds) {
			@SuppressWarnings("unchecked")
			ListView list = open(home, (Integer) kind[0], (Class<? extends Activity>) kind[1]);
			Object[] newest = newest((String) kind[2]);
			JSONObject article = (JSONObject) newest[0];
			// The boxed Integer count equals the autoboxed getCount, so assertEquals compares the
			// numbers.
			assertEquals(newest[1], list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(article.getString("title"), ((TextView) row.findViewById(R.id.tv_idustryTite)).getText().toString());
			// The server's time is in seconds, so it is multiplied by 1000 to get milliseconds for
			// formatting.
			assertEquals(UtilDate.getDateToString(article.getLong("time") * 1000, "yyyy-MM-dd HH:mm"),
					((TextView) row.findViewById(R.id.tv_idustryTime)).getText().toString());
			list.performItemClick(row, 0, 0);
			// The article is started from the list screen, the list's context, not from home.
			final Activity page = next((Activity) list.getContext(), NoticedeTailsActivity.class);
			waitFor(() -> text(page, R.id.noticede_title).length() > 0);
			assertEquals(article.getString("title"), text(page, R.id.noticede_title));
			// The page shows the content as text, with each &nbsp; turned into a space.
			assertEquals(article.getString("content").replace("&nbsp;", " "), text(page, R.id.noticede_body));
		}
	}

	@Test
	public void aKindWithoutArticlesShowsTheEmptyLayout() throws Exception {
		JSONArray articles = server.state.list("articles");
		// The loop runs backwards so that removing an entry does not shift the ones still to be
		// checked.
		for (int i = articles.length() - 1; i >= 0; i--) {
			if (articles.getJSONObject(i).getString("type").equals("media")) {
				articles.remove(i);
			}
		}
		final Activity media = start(MediaReportsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaReportsActivity.class));
		// The empty layout becomes visible, and the list is left without an adapter.
		waitFor(() -> media.findViewById(R.id.IndustryNewLinear).getVisibility() == View.VISIBLE);
		assertEquals(null, ((ListView) media.findViewById(R.id.IndustryNewListView)).getAdapter());
	}
}
