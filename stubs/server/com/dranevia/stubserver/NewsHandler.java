// Stands in for the news RSS feeds (the rss url of a news table row) that news/NewsListActivity reads with XmlPullParser.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET /news/rss.xml?cat=CODE → an RSS 2.0 channel whose items (title, link, pubDate) are the
 * data/news/items.json entries of that category; an unknown category gives an empty channel.
 */
public final class NewsHandler {
    private NewsHandler() {
    }

    static void register(StubServer server) {
        server.route("/news/rss.xml", r -> rss(server, r));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String rss(StubServer server, StubRequest r) throws Exception {
        JSONArray items = StubData.where(StubData.array("news/items"), "cat", r.param("cat"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(String.valueOf(r.param("cat")))).append("</title>");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            xml.append("<item><title>").append(esc(it.getString("title"))).append("</title><link>")
                    .append(esc(it.getString("link").replace("{base}", server.url()))).append("</link><pubDate>")
                    .append(esc(it.getString("pubDate"))).append("</pubDate></item>");
        }
        r.contentType = "application/rss+xml; charset=utf-8";
        return xml.append("</channel></rss>").toString();
    }
}
