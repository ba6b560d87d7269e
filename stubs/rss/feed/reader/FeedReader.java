// Stand-in for the RSS feed reader library's FeedReader: fetches an RSS feed (http(s): or file: URL)
// on a background thread and reads its items.
package rss.feed.reader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedReader {

    private FeedCallback callback;

    public void setCallback(FeedCallback callback) {
        this.callback = callback;
    }

    /** Reads the feed off the calling thread; the callback gets the articles or the error. */
    public void load(final String url) {
        final FeedCallback target = callback;
        new Thread(() -> {
            List<FeedArticle> articles;
            try {
                articles = read(url);
            } catch (Exception e) {
                target.onError(e);
                return;
            }
            target.onLoaded(articles);
        }, "FeedReader").start();
    }

    private static List<FeedArticle> read(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        Document document;
        try (InputStream in = connection.getInputStream()) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        if (document.getElementsByTagName("channel").getLength() == 0) {
            throw new IOException("Not an RSS feed: " + url);
        }
        List<FeedArticle> articles = new ArrayList<>();
        NodeList items = document.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            String title = null, link = null, description = "", image = null;
            for (Node node = items.item(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) node;
                String address = element.getAttribute("url");
                String type = element.getAttribute("type") + element.getAttribute("medium");
                switch (element.getNodeName()) {
                    case "title": title = element.getTextContent().trim(); break;
                    case "link": link = element.getTextContent().trim(); break;
                    case "description": description = element.getTextContent().trim(); break;
                    case "enclosure":
                    case "media:content":
                    case "media:thumbnail":
                        if (image == null && !address.isEmpty() && (type.isEmpty() || type.startsWith("image"))) {
                            image = address;
                        }
                        break;
                    default:
                        break;
                }
            }
            articles.add(new FeedArticle(title, link, description, image));
        }
        return articles;
    }
}
