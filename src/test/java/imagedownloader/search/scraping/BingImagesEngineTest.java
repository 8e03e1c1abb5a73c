package imagedownloader.search.scraping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imagedownloader.StubServices;
import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;

import java.util.List;

import org.junit.Test;

public class BingImagesEngineTest {

    private static String entry(String json) {
        return "<a class=\"iusc\" m=\"" + json.replace("&", "&amp;").replace("\"", "&quot;") + "\" href=\"#\">x</a>\n";
    }

    @Test
    public void parseResultsReadsEscapedMetadataSkippingBadDuplicateAndNonHttpEntries() {
        String html = "<html><body>"
                + entry("{\"murl\":\"https://a.example/1.jpg\",\"turl\":\"https://a.example/t1.jpg\","
                        + "\"desc\":\"Chat & <chien> l'été\",\"purl\":\"https://a.example/p1\",\"ow\":800,\"oh\":\"600\"}")
                + "<a m='{\"murl\":\"https://a.example/bad.jpg\",}'>cassé</a>\n"
                + entry("{\"murl\":\"https://a.example/1.jpg\",\"desc\":\"doublon\"}")
                + entry("{\"murl\":\"data:image/png;base64,AAAA\"}")
                + "<a m=\"{&#34;murl&#34;:&#x22;http://b.example/2.png&#x22;}\">x</a>\n"
                + entry("{\"murl\":\"https://a.example/3.jpg\"}")
                + "</body></html>";

        List<ImageResult> results = BingImagesEngine.parseResults(html, "chat", 2);
        assertEquals(2, results.size());
        ImageResult first = results.get(0);
        assertEquals("https://a.example/1.jpg", first.getFullUrl());
        assertEquals("https://a.example/t1.jpg", first.getThumbnailUrl());
        assertEquals("Chat & <chien> l'été", first.getTitle());
        assertEquals("https://a.example/p1", first.getPageUrl());
        assertEquals(800, first.getWidth());
        assertEquals(600, first.getHeight());
        ImageResult second = results.get(1);
        assertEquals("http://b.example/2.png", second.getFullUrl());
        assertEquals("http://b.example/2.png", second.getThumbnailUrl());
        assertEquals("chat", second.getTitle());
        assertEquals(0, second.getWidth());
    }

    @Test
    public void searchSendsTheTypeAsQftFilter() throws Exception {
        StubServices.await();
        List<ImageResult> results = new BingImagesEngine().search("chat roux", 4, null, ImageType.GIF);
        assertEquals(4, results.size());
        for (ImageResult r : results) {
            assertTrue(r.getTitle(), r.getTitle().startsWith("Chat roux animatedgif"));
            assertTrue(r.getFullUrl(), r.getFullUrl().startsWith("https://www.bing.com/img/"));
            assertTrue(r.getFullUrl().endsWith("gif"));
        }
        ImageResult plain = new BingImagesEngine().search("chat roux", 1, null, ImageType.VECTOR).get(0);
        assertEquals("Chat roux vector svg n°1", plain.getTitle());
    }
}
