package imagedownloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imagedownloader.StubServices;
import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.search.api.PexelsEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void stub() throws Exception {
        StubServices.await();
    }

    @Test
    public void downloadsInParallelWithoutOverwritingAndCountsA404AsFailure() throws Exception {
        List<ImageResult> images = new ArrayList<ImageResult>(new PexelsEngine().search("chat", 4, "cle", ImageType.ALL));
        images.add(new ImageResult("Pexels", "absente", null, "https://api.pexels.com/absente/x.jpg", 0, 0, null));
        File folder = new File(temp.getRoot(), "sous-dossier");
        folder.mkdirs();
        assertTrue(new File(folder, "image_1.jpg").createNewFile());

        final List<DownloadTask.Result> seen = new ArrayList<DownloadTask.Result>();
        final int[] finished = new int[2];
        new DownloadManager(3).downloadAll(images, folder, "image", new DownloadManager.Listener() {
            public void onProgress(int completed, int total, DownloadTask.Result lastResult) {
                assertEquals(seen.size() + 1, completed);
                assertEquals(5, total);
                seen.add(lastResult);
            }
            public void onFinished(int success, int fail) {
                finished[0] = success;
                finished[1] = fail;
            }
        });

        assertArrayEquals(new int[] {4, 1}, finished);
        for (DownloadTask.Result r : seen) {
            if (!r.success) assertTrue(r.errorMessage, r.errorMessage.contains("404"));
        }
        // image 3 has no extension in its URL: its Content-Type (image/gif) names it
        for (String name : Arrays.asList("image_1.jpg", "image_1_1.jpg", "image_2.png", "image_3.gif", "image_4.jpg")) {
            File file = new File(folder, name);
            assertTrue(name, file.isFile());
        }
        assertEquals(0, new File(folder, "image_1.jpg").length());
        assertEquals(images.get(0).getWidth(), ImageIO.read(new File(folder, "image_1_1.jpg")).getWidth());
        assertFalse(new File(folder, "image_5.jpg").exists());
    }

    @Test
    public void cancelStopsARunningBatch() throws Exception {
        List<ImageResult> images = new PexelsEngine().search("chien", 20, "cle", ImageType.ALL);
        final DownloadManager manager = new DownloadManager(1);
        final int[] finished = {-1, -1};
        manager.downloadAll(images, temp.getRoot(), "image", new DownloadManager.Listener() {
            public void onProgress(int completed, int total, DownloadTask.Result lastResult) {
                manager.cancel();
            }
            public void onFinished(int success, int fail) {
                finished[0] = success;
                finished[1] = fail;
            }
        });
        assertTrue(finished[0] >= 1);
        assertTrue(finished[0] + finished[1] < images.size());
        assertTrue(temp.getRoot().list().length < images.size());
    }
}
