// Stand-in for the RSS feed reader library's FeedCallback: called on the reader's background thread.
package rss.feed.reader;

import java.util.List;

public interface FeedCallback {
    void onLoaded(List<FeedArticle> articles);

    void onError(Exception e);
}
