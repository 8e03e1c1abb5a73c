package imagedownloader;

import imagedownloader.splashscreen.CL_AsyncImageLoader;
import imagedownloader.splashscreen.CL_SplashScreen;
import imagedownloader.ui.MainFrame;

import javax.swing.SwingUtilities;

/**
 * Point d'entrée : écran de démarrage, puis fenêtre principale.
 */
public class ImageDownloaderApp {

    private static final long SPLASH_DURATION_MS = 2000;

    public static void main(String[] args) throws Exception {
        final CL_SplashScreen splash = new CL_SplashScreen();
        new CL_AsyncImageLoader(splash).start();
        splash.setVisible(true);
        Thread.sleep(SPLASH_DURATION_MS);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame().setVisible(true);
                splash.dispose();
            }
        });
    }
}
