/*
 * Downloads one image to disk: the bytes go to a "<base>.part" file in the destination folder,
 * which is then renamed to a unique name whose extension comes from the URL or, failing that, from
 * the response Content-Type. call wraps this in up to three attempts and turns a final failure
 * into a failed Result instead of throwing, so DownloadManager mostly receives results, not
 * exceptions.
 */
package imagedownloader.download;

import imagedownloader.model.ImageResult;
import imagedownloader.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Tâche de téléchargement individuelle. Utilise l'API {@link Callable}
 * car elle retourne un résultat (chemin du fichier final ou erreur).
 */
public class DownloadTask implements Callable<DownloadTask.Result> {

    /**
     * Total tries, not retries; the pause after attempt n is 500*n ms, so three failures wait 500,
     * 1000 and 1500 ms.
     */
    private static final int MAX_ATTEMPTS = 3;

    /** Résultat d'un téléchargement */
    public static final class Result {
        /**
         * filePath is set only on success and errorMessage only on failure; image may be null when
         * DownloadManager builds a failure itself.
         */
        public final ImageResult image;
        public final boolean success;
        public final String filePath;
        public final String errorMessage;

        Result(ImageResult image, boolean success, String filePath, String errorMessage) {
            this.image = image;
            this.success = success;
            this.filePath = filePath;
            this.errorMessage = errorMessage;
        }
    }

    private final ImageResult image;
    private final File destinationFolder;
    private final String baseFileName;

    public DownloadTask(ImageResult image, File destinationFolder, String baseFileName) {
        this.image = image;
        this.destinationFolder = destinationFolder;
        this.baseFileName = baseFileName;
    }

    @Override
    public Result call() {
        Exception lastError = null;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            try {
                return doDownload();
            } catch (Exception e) {
                lastError = e;
                try {
                    Thread.sleep(500L * attempt); // backoff léger
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and gives up the remaining attempts, returning
                    // the last error.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        String msg = (lastError == null) ? "Erreur inconnue" : lastError.getMessage();
        return new Result(image, false, null, msg);
    }

    private Result doDownload() throws IOException {
        if (!destinationFolder.exists()) {
            // If the folder still cannot be created, opening the stream below throws and call
            // tries again.
            destinationFolder.mkdirs();
        }
        String urlExt = guessExtensionFromUrl(image.getFullUrl());
        // Téléchargement d'abord dans un fichier temporaire, puis renommage
        // avec l'extension déduite de l'URL, ou à défaut du Content-Type de la réponse.
        File tmpFile = new File(destinationFolder, baseFileName + ".part");
        OutputStream out = null;
        String contentType;
        try {
            // Each attempt reopens the same .part file, truncating whatever an earlier failed
            // attempt wrote.
            out = new FileOutputStream(tmpFile);
            contentType = HttpUtil.downloadToFile(image.getFullUrl(), out);
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
        }

        String ext = (urlExt != null) ? urlExt : guessExtensionFromContentType(contentType);
        File finalFile = uniqueFile(destinationFolder, baseFileName + ext);
        // When the rename fails the result still counts as success, pointing at the .part file.
        if (!tmpFile.renameTo(finalFile)) {
            finalFile = tmpFile; // on garde le .part si le renommage échoue
        }
        return new Result(image, true, finalFile.getAbsolutePath(), null);
    }

    /** Évite d'écraser un fichier existant : ajoute _1, _2, … au besoin. */
    private static File uniqueFile(File folder, String name) {
        // Suffixes count from 1 before the extension: if "img_2.png" exists, "img_2_1.png" then
        // "img_2_2.png" are tried. A leading dot at index 0 is not treated as an extension.
        File f = new File(folder, name);
        if (!f.exists()) {
            return f;
        }
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        int i = 1;
        do {
            f = new File(folder, base + "_" + i + ext);
            i++;
        } while (f.exists());
        return f;
    }

    private static String guessExtensionFromUrl(String url) {
        if (url == null) return null;
        String clean = url;
        // The query string is dropped before reading the last path segment: ".../photo.JPG?w=800"
        // yields ".jpg", while ".../photo" or ".../photo.svg" yields null so the Content-Type
        // decides.
        int q = clean.indexOf('?');
        if (q >= 0) clean = clean.substring(0, q);
        int slash = clean.lastIndexOf('/');
        String name = (slash >= 0) ? clean.substring(slash + 1) : clean;
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = name.substring(dot).toLowerCase();
        if (ext.matches("\\.(jpg|jpeg|png|gif|webp|bmp|tiff)")) {
            return ext;
        }
        return null;
    }

    private static String guessExtensionFromContentType(String contentType) {
        // Substring checks run in this order; a missing or unmatched type, such as "image/jpeg" or
        // "image/svg+xml", falls back to ".jpg".
        if (contentType == null) return ".jpg";
        String ct = contentType.toLowerCase();
        if (ct.contains("png")) return ".png";
        if (ct.contains("gif")) return ".gif";
        if (ct.contains("webp")) return ".webp";
        if (ct.contains("bmp")) return ".bmp";
        return ".jpg";
    }
}
