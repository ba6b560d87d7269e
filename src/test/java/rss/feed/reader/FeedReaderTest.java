package rss.feed.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeedReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<FeedArticle> articles;
    private Exception error;
    private Thread callbackThread;

    private void load(String feedText) throws Exception {
        File feed = folder.newFile();
        Files.write(feed.toPath(), feedText.getBytes(StandardCharsets.UTF_8));
        CountDownLatch done = new CountDownLatch(1);
        FeedReader reader = new FeedReader();
        reader.setCallback(new FeedCallback() {
            @Override
            public void onLoaded(List<FeedArticle> list) {
                articles = list;
                callbackThread = Thread.currentThread();
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error = e;
                done.countDown();
            }
        });
        reader.load(feed.toURI().toString());
        assertEquals(true, done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void readsItemsOfAnRssFileOnABackgroundThread() throws Exception {
        load("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<title>Feed</title>"
                + "<item><title>Logic gates</title><link>http://example.com/gates</link>"
                + "<description><![CDATA[<p>About gates</p>]]></description>"
                + "<media:content url=\"http://example.com/gates.png\" medium=\"image\"/></item>"
                + "<item><title>K-maps</title><link>http://example.com/kmaps</link>"
                + "<description>No picture</description></item>"
                + "</channel></rss>");

        assertNull(error);
        assertEquals(2, articles.size());
        assertEquals("Logic gates", articles.get(0).getTitle());
        assertEquals("http://example.com/gates", articles.get(0).getLink());
        assertEquals("<p>About gates</p>", articles.get(0).getDescription());
        assertEquals("http://example.com/gates.png", articles.get(0).getImage());
        assertEquals("K-maps", articles.get(1).getTitle());
        assertNull(articles.get(1).getImage());
        assertNotSame(Thread.currentThread(), callbackThread);
    }

    @Test
    public void reportsAnErrorForABrokenFeed() throws Exception {
        load("<rss><channel><item><title>cut off");

        assertNull(articles);
        assertNotNull(error);
    }
}
