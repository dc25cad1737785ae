/*
 * Mutable holder for one article's title, link and description; fields stay null until set, and
 * NewsAdapter shows a null description as empty.
 */
package app.news.adapter;

public class NewsItem {

	private String title;
	private String link;
	private String description;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
