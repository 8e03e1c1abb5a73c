package imagedownloader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imagedownloader.net.ProxyRotator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs in the build's own working directory (target/test-work), never the checkout's. */
public class AppConfigTest {

    private final File file = new File("config.ini");

    @Before
    @After
    public void removeConfig() {
        file.delete();
        ProxyRotator.configure(false, "");
    }

    private void write(String text) throws Exception {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }

    @Test
    public void readsSectionsIgnoresCommentsAndKeepsDefaultsForMissingKeys() throws Exception {
        write("; commentaire\n# autre\n[API]\nUnsplash = abc=def\npexels=\n\n[download]\nthreads=32\n"
                + "sans-egal\n[proxy]\nenabled=TRUE\nlist=127.0.0.1:3128; bad ;user:pw@127.0.0.1:8080\n");
        AppConfig config = new AppConfig();
        assertEquals("abc=def", config.getApiKey("Unsplash"));
        assertEquals("", config.getApiKey("Pixabay"));
        assertEquals(16, config.getThreadCount());
        assertTrue(config.getDownloadFolder().endsWith("Images_Telechargees"));
        assertTrue(config.isProxyEnabled());
        assertEquals(2, ProxyRotator.getProxyCount());

        write("[download]\nthreads=0\n");
        assertEquals(1, new AppConfig().getThreadCount());
        write("[download]\nthreads=beaucoup\n");
        assertEquals(4, new AppConfig().getThreadCount());
    }

    @Test
    public void savedSettingsComeBackOnTheNextStart() {
        AppConfig config = new AppConfig();
        config.setApiKey("Pixabay", "px-key");
        config.setDownloadFolder("/tmp/images\nextra=1");
        config.setThreadCount(7);
        config.setProxyEnabled(true);
        config.setProxyList("127.0.0.1:3128");
        config.save();

        AppConfig reread = new AppConfig();
        assertEquals("px-key", reread.getApiKey("pixabay"));
        assertEquals("/tmp/imagesextra=1", reread.getDownloadFolder());
        assertEquals(7, reread.getThreadCount());
        assertTrue(reread.isProxyEnabled());
        assertEquals("127.0.0.1:3128", reread.getProxyList());

        reread.setProxyEnabled(false);
        reread.save();
        assertFalse(new AppConfig().isProxyEnabled());
    }
}
