/*
 * Runs a batch of DownloadTask jobs on a fixed thread pool built anew for each downloadAll call,
 * and reads their results in completion order through an ExecutorCompletionService. Each result is
 * counted as a success or failure and reported through Listener.onProgress, then onFinished gives
 * the totals. cancel may be called from another thread: it sets a shared flag checked before each
 * wait and shuts the current pool down.
 */
package imagedownloader.download;

import imagedownloader.model.ImageResult;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lance le téléchargement de toutes les images de la liste de résultats
 * avec un {@link ExecutorService} à pool de threads fixe. Centralise le
 * cycle de vie du pool (création, attente, arrêt propre en cas d'annulation).
 */
public class DownloadManager {

    /** Callback de progression */
    public interface Listener {
        void onProgress(int completed, int total, DownloadTask.Result lastResult);
        void onFinished(int success, int fail);
    }

    private final int threadCount;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private ExecutorService executor;

    public DownloadManager(int threadCount) {
        // A count of 0 or less is raised to 1.
        this.threadCount = Math.max(1, threadCount);
    }

    public void cancel() {
        cancelled.set(true);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Télécharge toutes les images de la liste vers dossier cible.
     * Méthode bloquante : à appeler depuis un thread de travail, jamais
     * depuis l'EDT Swing.
     */
    public void downloadAll(List<ImageResult> images, File destinationFolder,
                            String fileNamePrefix, Listener listener) {
        // The flag is reset here, so a cancel made before this call has no effect.
        cancelled.set(false);
        executor = Executors.newFixedThreadPool(threadCount);
        CompletionService<DownloadTask.Result> completionService =
                new ExecutorCompletionService<DownloadTask.Result>(executor);

        int total = images.size();
        for (int i = 0; i < total; i++) {
            ImageResult img = images.get(i);
            // Names follow list position, not completion order: with prefix "cats", the third
            // image gets base name "cats_3".
            String baseName = fileNamePrefix + "_" + (i + 1);
            completionService.submit(new DownloadTask(img, destinationFolder, baseName));
        }

        int completed = 0;
        int success = 0;
        int fail = 0;
        try {
            for (int i = 0; i < total && !cancelled.get(); i++) {
                // Blocks until any task finishes, so progress events arrive in completion order.
                Future<DownloadTask.Result> f = completionService.take();
                completed++;
                DownloadTask.Result result;
                try {
                    result = f.get();
                } catch (Exception e) {
                    // A task that threw or was cancelled becomes a failed Result with no image,
                    // keeping the counts whole.
                    result = new DownloadTask.Result(null, false, null, e.getMessage());
                }
                if (result.success) {
                    success++;
                } else {
                    fail++;
                }
                if (listener != null) {
                    listener.onProgress(completed, total, result);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Interrupts tasks still running and waits at most 5 seconds for them.
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }

        // Also reached after cancellation, so success plus fail can be lower than the list size.
        if (listener != null) {
            listener.onFinished(success, fail);
        }
    }
}
