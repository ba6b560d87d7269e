// Stand-in for the RSS feed reader library's FeedArticle: one RSS item.
package rss.feed.reader;

public class FeedArticle {

    private final String title;
    private final String link;
    private final String description;
    private String image;

    FeedArticle(String title, String link, String description, String image) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    /** The item's image (enclosure, media:content or media:thumbnail url), or null. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
