package imagedownloader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import imagedownloader.StubServices;
import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.search.api.PexelsEngine;
import imagedownloader.search.api.PixabayEngine;
import imagedownloader.search.api.UnsplashEngine;
import imagedownloader.search.scraping.DuckDuckGoImagesEngine;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each engine against stubs/ImageServicesStub. */
public class SearchEnginesTest {

    @BeforeClass
    public static void stub() throws Exception {
        StubServices.await();
    }

    @Test
    public void unsplashFallsBackToAltDescriptionAndKeepsThePageLink() throws Exception {
        List<ImageResult> results = new UnsplashEngine().search("chat", 5, "cle", ImageType.PHOTO);
        assertEquals(5, results.size());
        assertEquals("Chat photo n°1", results.get(0).getTitle());
        assertEquals("alt Chat photo n°2", results.get(1).getTitle());
        ImageResult first = results.get(0);
        assertEquals("Unsplash", first.getSourceEngine());
        assertTrue(first.getThumbnailUrl().startsWith("https://api.unsplash.com/img/"));
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);
        assertEquals("https://unsplash.com/photos/chat-photo-1", first.getPageUrl());
    }

    @Test
    public void pixabaySendsTheTypeAsImageTypeAndTrimsToCount() throws Exception {
        List<ImageResult> vectors = new PixabayEngine().search("chat", 1, "cle", ImageType.VECTOR);
        assertEquals(1, vectors.size());
        assertEquals("chat, vector", vectors.get(0).getTitle());
        assertEquals("chat, illustration", new PixabayEngine().search("chat", 2, "cle", ImageType.ICON).get(1).getTitle());
        assertEquals("chat, photo", new PixabayEngine().search("chat", 2, "cle", ImageType.GIF).get(0).getTitle());
        assertNotNull(vectors.get(0).getPageUrl());
    }

    @Test
    public void pexelsNamesThePhotographer() throws Exception {
        List<ImageResult> results = new PexelsEngine().search("chien", 3, "cle", ImageType.ALL);
        assertEquals(3, results.size());
        assertEquals("Photo par Chien B.", results.get(1).getTitle());
        assertTrue(results.get(1).getFullUrl().startsWith("https://api.pexels.com/img/"));
        assertTrue(results.get(1).getPageUrl().startsWith("https://www.pexels.com/photo/"));
    }

    @Test
    public void duckDuckGoSendsTheTokenBackAndFiltersGifs() throws Exception {
        List<ImageResult> results = new DuckDuckGoImagesEngine().search("chat", 6, null, ImageType.ALL);
        assertEquals(6, results.size());
        assertEquals("Chat n°1", results.get(0).getTitle());

        List<ImageResult> gifs = new DuckDuckGoImagesEngine().search("chat", 3, null, ImageType.GIF);
        assertEquals(3, gifs.size());
        for (ImageResult r : gifs) {
            assertTrue(r.getFullUrl(), r.getFullUrl().endsWith("gif"));
            assertTrue(r.getTitle().startsWith("Chat animated gif"));
        }
    }
}
