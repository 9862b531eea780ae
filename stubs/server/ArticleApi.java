/*
 * Part of the lending server replacement: news articles (Article/... paths).
 * Records in list "articles": id, type (news|trends|media|announce), title, content, time (unix seconds).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class ArticleApi {

	static void register(final LendingServer server) {
		for (final String type : new String[] { "news", "trends", "media", "announce" }) {
			// the articles of one kind, newest first: id, title, addtime
			server.on("/Mobile/Article/" + type, call -> {
				JSONArray articles = server.state.list("articles");
				JSONArray answer = LendingServer.array();
				for (int i = articles.length() - 1; i >= 0; i--) {
					JSONObject article = articles.getJSONObject(i);
					if (article.optString("type").equals(type)) {
						answer.put(LendingServer.json("id", article.getString("id"), "title", article.getString("title"),
								"addtime", String.valueOf(article.getLong("time"))));
					}
				}
				return answer;
			});
		}
		// one article: Article/content/id/N
		server.on("/Mobile/Article/content", call -> {
			JSONObject article = server.state.find("articles", "id", call.param("id", ""));
			if (article == null) {
				return LendingServer.fail("文章不存在");
			}
			return LendingServer.json("id", article.getString("id"), "title", article.getString("title"),
					"body", article.getString("content"), "addtime", String.valueOf(article.getLong("time")));
		});
	}
}
