/*
 * Builds a Swing window that sends a keyword search to one engine or to every usable engine on a
 * SwingWorker, then streams each result into a list model. Thumbnails are fetched on a four-thread
 * pool into a cache, and the cell renderer reads that cache on each repaint. Selected results go
 * to a DownloadManager, whose progress callbacks are published back to the event thread to move
 * the progress bar and fill the log. The enabled state of the cancel button doubles as the
 * "download running" flag: doDownload sets it, and updateButtonsState reads it. Closing the window
 * stops the thumbnail pool and cancels the current download before the JVM exits.
 */
package imagedownloader.ui;

import imagedownloader.config.AppConfig;
import imagedownloader.download.DownloadManager;
import imagedownloader.download.DownloadTask;
import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.net.HttpUtil;
import imagedownloader.search.SearchEngine;
import imagedownloader.search.api.PexelsEngine;
import imagedownloader.search.api.PixabayEngine;
import imagedownloader.search.api.UnsplashEngine;
import imagedownloader.search.scraping.BingImagesEngine;
import imagedownloader.search.scraping.DuckDuckGoImagesEngine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main application window: search panel, results list with thumbnails,
 * download controls, and access to settings.
 */
public class MainFrame extends JFrame {

    /**
     * Shared with SettingsDialog and read again at each search or download, so new keys or a new
     * folder apply from the next action on.
     */
    private final AppConfig config = new AppConfig();
    /**
     * Insertion order sets both the combo order and the order engines are queried under the
     * all-engines choice. The keys are display labels, while API keys are looked up by
     * eng.getName().
     */
    private final Map<String, SearchEngine> engines = new LinkedHashMap<String, SearchEngine>();

    // Search panel
    private final JTextField queryField = new JTextField(25);
    /**
     * Assigned in the constructor because its items come from the engines map, which must be
     * filled first.
     */
    private final JComboBox<String> engineCombo;
    private final JComboBox<ImageType> imageTypeCombo = new JComboBox<ImageType>(ImageType.values());
    /**
     * Defaults to 12 in the range 1 to 100, step 1; doSearch reads the value back as an Integer.
     */
    private final JSpinner countSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 100, 1));
    private final JButton searchButton = new JButton("Rechercher");

    // Results panel
    private final DefaultListModel<ImageResult> listModel = new DefaultListModel<ImageResult>();
    private final JList<ImageResult> resultList = new JList<ImageResult>(listModel);
    /**
     * Concurrent map because pool threads write while the event thread reads in the renderer.
     * Lookups rely on ImageResult's equals and hashCode, and the map is cleared at each new
     * search.
     */
    private final Map<ImageResult, ImageIcon> thumbnailCache = new ConcurrentHashMap<ImageResult, ImageIcon>();
    /**
     * Caps thumbnail fetches at four at a time; both the quit item and the window close shut it
     * down.
     */
    private final ExecutorService thumbnailExecutor = Executors.newFixedThreadPool(4);
    private final JButton selectAllButton = new JButton("Tout sélectionner");
    private final JButton downloadButton = new JButton("Télécharger la sélection");
    private final JButton cancelButton = new JButton("Annuler");

    // Download status panel
    private final JLabel folderLabel = new JLabel();
    private final JButton changeFolderButton = new JButton("Changer...");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextArea logArea = new JTextArea(6, 40);
    /**
     * Null until the first download, then replaced by each new batch; the cancel button and window
     * close act on the latest one.
     */
    private DownloadManager currentDownloadManager;

    public MainFrame() {
        super("Image Downloader App — JRE 8u201");

        // Register engines
        engines.put("Unsplash", new UnsplashEngine());
        engines.put("Pixabay", new PixabayEngine());
        engines.put("Pexels", new PexelsEngine());
        engines.put("Bing Images (scraping)", new BingImagesEngine());
        engines.put("DuckDuckGo Images (scraping)", new DuckDuckGoImagesEngine());

        // The first entry is a sentinel label that doSearch matches by string equality, so
        // renaming it means changing both places.
        List<String> engineNames = new ArrayList<String>();
        engineNames.add("Tous les moteurs configurés");
        engineNames.addAll(engines.keySet());
        engineCombo = new JComboBox<String>(engineNames.toArray(new String[0]));

        // Closing is left to the listener below, so teardown runs in a set order: stop the
        // thumbnail threads, cancel any download, dispose, then exit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // shutdownNow interrupts running thumbnail tasks and drops the queued ones.
                thumbnailExecutor.shutdownNow();
                if (currentDownloadManager != null) currentDownloadManager.cancel();
                dispose();
                System.exit(0);
            }
        });

        setJMenuBar(buildMenuBar());
        setLayout(new BorderLayout(8, 8));
        ((JComponent) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));

        add(buildSearchPanel(), BorderLayout.NORTH);
        add(buildResultPanel(), BorderLayout.CENTER);
        add(buildDownloadPanel(), BorderLayout.SOUTH);

        setSize(1280, 640);
        setMinimumSize(new Dimension(700, 500));
        setLocationRelativeTo(null);
        // The list starts empty, so this leaves the download button disabled.
        refreshFolderLabel();
        updateButtonsState();
    }

    private JMenuBar buildMenuBar() {
        JMenuBar bar = new JMenuBar();

        JMenu fileMenu = new JMenu("Fichier");
        JMenuItem quitItem = new JMenuItem("Quitter");
        quitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike window close, this path does not cancel the download manager; System.exit
                // ends the JVM either way.
                thumbnailExecutor.shutdownNow();
                System.exit(0);
            }
        });
        fileMenu.add(quitItem);

        JMenu settingsMenu = new JMenu("Paramètres");
        JMenuItem openSettings = new JMenuItem("Clés API et préférences...");
        openSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsDialog dlg = new SettingsDialog(MainFrame.this, config);
                dlg.setVisible(true);
                // The folder label is refreshed only when the dialog reports a save.
                if (dlg.isSaved()) refreshFolderLabel();
            }
        });
        settingsMenu.add(openSettings);

        JMenu helpMenu = new JMenu("Aide");
        JMenuItem about = new JMenuItem("À propos");
        about.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(MainFrame.this,
                        "Image Downloader App\n"
                        + "Recherche et téléchargement d'images via les API officielles\n"
                        + "Unsplash, Pixabay, Pexels, Bing Images et DuckDuckGo Images.\n"
                        + "Compatible Java SE 8 (JRE 1.8.0_201+).\n\n"
                        + "Utilise exclusivement des API légitimes, dans le respect\n"
                        + "des conditions d'utilisation de chaque fournisseur.",
                        "À propos", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        helpMenu.add(about);

        bar.add(fileMenu);
        bar.add(settingsMenu);
        bar.add(helpMenu);
        return bar;
    }

    private JPanel buildSearchPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        panel.setBorder(BorderFactory.createTitledBorder("Recherche"));
        panel.add(new JLabel("Mots-clés :"));
        panel.add(queryField);
        panel.add(new JLabel("Moteur :"));
        panel.add(engineCombo);
        panel.add(new JLabel("Type :"));
        panel.add(imageTypeCombo);
        panel.add(new JLabel("Nombre :"));
        panel.add(countSpinner);
        panel.add(searchButton);

        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { doSearch(); }
        });
        // Pressing Enter in the keyword field runs the same search as the button.
        queryField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { doSearch(); }
        });
        return panel;
    }

    private JPanel buildResultPanel() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createTitledBorder("Résultats — sélectionnez les images à télécharger"));

        // Any set of rows can be chosen, and each selection change re-checks the download button.
        resultList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        resultList.setCellRenderer(new ThumbnailCellRenderer());
        // A fixed height spares the list from measuring each cell; 96 fits the 80-pixel icon slot
        // plus the renderer's 6-pixel top and bottom padding.
        resultList.setFixedCellHeight(96);
        resultList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) { updateButtonsState(); }
        });

        JScrollPane scroll = new JScrollPane(resultList);
        panel.add(scroll, BorderLayout.CENTER);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resultList.setSelectionInterval(0, listModel.size() - 1);
            }
        });
        JButton selectNoneButton = new JButton("Désélectionner tout");
        selectNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { resultList.clearSelection(); }
        });
        toolbar.add(selectAllButton);
        toolbar.add(selectNoneButton);
        panel.add(toolbar, BorderLayout.NORTH);
        return panel;
    }

    private JPanel buildDownloadPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder("Téléchargement"));

        JPanel folderRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        folderRow.add(new JLabel("Dossier de destination :"));
        folderRow.add(folderLabel);
        folderRow.add(changeFolderButton);
        changeFolderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the current folder. On approval the absolute path is stored
                // and saved at once, so the next download uses it.
                JFileChooser chooser = new JFileChooser(config.getDownloadFolder());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
                    config.setDownloadFolder(chooser.getSelectedFile().getAbsolutePath());
                    config.save();
                    refreshFolderLabel();
                }
            }
        });

        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        buttonRow.add(downloadButton);
        buttonRow.add(cancelButton);
        downloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { doDownload(); }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This only signals the manager; the buttons go back to idle in the worker's done
                // step.
                if (currentDownloadManager != null) {
                    currentDownloadManager.cancel();
                    log("Annulation demandée...");
                }
            }
        });
        // Starts disabled. It is enabled only while a batch runs, and updateButtonsState reads
        // that as the busy flag.
        cancelButton.setEnabled(false);

        progressBar.setStringPainted(true);
        logArea.setEditable(false);
        JScrollPane logScroll = new JScrollPane(logArea);

        panel.add(folderRow);
        panel.add(buttonRow);
        panel.add(progressBar);
        panel.add(logScroll);
        return panel;
    }

    private void refreshFolderLabel() {
        folderLabel.setText(config.getDownloadFolder());
    }

    private void updateButtonsState() {
        // Only the download button follows the selection, and stays off while a batch runs (the
        // cancel button is on exactly then); the cancel button is switched by doDownload.
        boolean hasSelection = !resultList.isSelectionEmpty();
        downloadButton.setEnabled(hasSelection && !cancelButton.isEnabled());
    }

    private void log(String msg) {
        logArea.append(msg + "\n");
        // Moving the caret to the end makes the scroll pane follow the newest line.
        logArea.setCaretPosition(logArea.getDocument().getLength());
    }

    // ---------------------------------------------------------------- Search

    private void doSearch() {
        // Trimming makes whitespace-only input count as empty.
        final String query = queryField.getText().trim();
        if (query.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Veuillez saisir des mots-clés de recherche.",
                    "Champ manquant", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The cast holds because a SpinnerNumberModel built from int arguments yields Integer
        // values.
        final int count = (Integer) countSpinner.getValue();
        String engineChoice = (String) engineCombo.getSelectedItem();
        final ImageType imageType = (ImageType) imageTypeCombo.getSelectedItem();

        // Decide which engines to query
        final List<SearchEngine> toQuery = new ArrayList<SearchEngine>();
        if ("Tous les moteurs configurés".equals(engineChoice)) {
            for (SearchEngine eng : engines.values()) {
                // Engines that need no key are always included; the others are included only with
                // a non-empty configured key.
                if (eng.requiresApiKey() && config.getApiKey(eng.getName()).isEmpty()) continue;
                toQuery.add(eng);
            }
            if (toQuery.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "Aucune clé d'API n'est configurée. Ouvrez Paramètres pour en ajouter au moins une.",
                        "Configuration requise", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else {
            // Every label other than the sentinel is a map key, so this lookup finds the chosen
            // engine.
            SearchEngine eng = engines.get(engineChoice);
            if (eng.requiresApiKey() && config.getApiKey(eng.getName()).isEmpty()) {
                int choice = JOptionPane.showConfirmDialog(this,
                        "Le moteur " + eng.getName() + " nécessite une clé d'API. Configurer maintenant ?",
                        "Clé d'API manquante", JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.YES_OPTION) {
                    SettingsDialog dlg = new SettingsDialog(this, config);
                    dlg.setVisible(true);
                    if (dlg.isSaved()) refreshFolderLabel();
                }
                // The key is checked again after the dialog. If the user declined or still left it
                // empty, the search stops here.
                if (config.getApiKey(eng.getName()).isEmpty()) return;
            }
            toQuery.add(eng);
        }

        // Only the search inputs are disabled; the count spinner and the download controls stay
        // usable.
        setSearchInProgress(true);
        listModel.clear();
        thumbnailCache.clear();
        log("Recherche de \"" + query + "\" (" + count + " image(s) demandée(s))...");

        // The request is split evenly and rounded up. For example, 12 images over 5 engines gives
        // ceil(2.4) = 3 each, so up to 15 results; 1 image over 5 engines gives 1 each.
        final int perEngine = Math.max(1, (int) Math.ceil((double) count / toQuery.size()));

        SwingWorker<List<ImageResult>, ImageResult> worker = new SwingWorker<List<ImageResult>, ImageResult>() {
            @Override
            protected List<ImageResult> doInBackground() {
                List<ImageResult> all = new ArrayList<ImageResult>();
                for (SearchEngine eng : toQuery) {
                    try {
                        String key = config.getApiKey(eng.getName());
                        // Engines run one after another on the worker thread, and an exception
                        // from one is caught so the rest are still queried.
                        List<ImageResult> results = eng.search(query, perEngine, key, imageType);
                        all.addAll(results);
                        for (ImageResult r : results) publish(r);
                    } catch (Exception ex) {
                        // The null published here is skipped in process. The error text is logged
                        // through invokeLater because log touches a Swing component and this code
                        // runs off the event thread.
                        publish((ImageResult) null);
                        final String errMsg = eng.getName() + " : " + ex.getMessage();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { log("Erreur — " + errMsg); }
                        });
                    }
                }
                return all;
            }

            @Override
            protected void process(List<ImageResult> chunks) {
                // Runs on the event thread with batches of published results; each result is
                // appended and its thumbnail fetch queued.
                for (ImageResult r : chunks) {
                    if (r == null) continue;
                    listModel.addElement(r);
                    loadThumbnailAsync(r);
                }
            }

            @Override
            protected void done() {
                // Runs on the event thread once all engines are done. It re-enables the inputs and
                // selects every result, which through the selection listener enables download
                // unless a batch is running.
                setSearchInProgress(false);
                log("Recherche terminée : " + listModel.size() + " résultat(s).");
                if (listModel.size() > 0) {
                    resultList.setSelectionInterval(0, listModel.size() - 1);
                }
            }
        };
        worker.execute();
    }

    private void setSearchInProgress(boolean inProgress) {
        searchButton.setEnabled(!inProgress);
        engineCombo.setEnabled(!inProgress);
        imageTypeCombo.setEnabled(!inProgress);
        queryField.setEnabled(!inProgress);
    }

    // ---------------------------------------------------------------- Thumbnails

    private void loadThumbnailAsync(final ImageResult result) {
        thumbnailExecutor.submit(new Runnable() {
            public void run() {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // The thumbnail bytes are collected in memory through HttpUtil and decoded by
                    // the AWT toolkit, with no file written.
                    HttpUtil.downloadToFile(result.getThumbnailUrl(), buffer);
                    Image img = Toolkit.getDefaultToolkit().createImage(buffer.toByteArray());
                    // Waits up to 5000 ms for the image to load before scaling; on timeout it goes
                    // on with whatever has loaded.
                    MediaTracker tracker = new MediaTracker(resultList);
                    tracker.addImage(img, 0);
                    tracker.waitForID(0, 5000);
                    // A width of -1 keeps the aspect ratio at a height of 80, matching the
                    // renderer's icon slot.
                    Image scaled = img.getScaledInstance(-1, 80, Image.SCALE_SMOOTH);
                    ImageIcon icon = new ImageIcon(scaled);
                    // The icon is cached first, then the list is repainted on the event thread so
                    // the renderer can pick it up. On any exception nothing is cached and the cell
                    // keeps showing its placeholder.
                    thumbnailCache.put(result, icon);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() { resultList.repaint(); }
                    });
                } catch (Exception ignore) {
                    // No thumbnail available — text label still shown
                }
            }
        });
    }

    /**
     * One instance serves every cell. Each call resets both labels and the colours and returns
     * itself, so no state carries over between rows.
     */
    private class ThumbnailCellRenderer extends JPanel implements ListCellRenderer<ImageResult> {
        private final JLabel iconLabel = new JLabel();
        private final JLabel textLabel = new JLabel();

        ThumbnailCellRenderer() {
            setLayout(new BorderLayout(10, 0));
            setBorder(new EmptyBorder(6, 8, 6, 8));
            // A 110 by 80 slot keeps the text column aligned whether or not a thumbnail has
            // arrived.
            iconLabel.setPreferredSize(new Dimension(110, 80));
            iconLabel.setHorizontalAlignment(JLabel.CENTER);
            add(iconLabel, BorderLayout.WEST);
            add(textLabel, BorderLayout.CENTER);
        }

        public Component getListCellRendererComponent(JList<? extends ImageResult> list,
                ImageResult value, int index, boolean isSelected, boolean cellHasFocus) {
            ImageIcon icon = thumbnailCache.get(value);
            iconLabel.setIcon(icon);
            // The "..." placeholder covers both a thumbnail still loading and one that failed.
            iconLabel.setText(icon == null ? "..." : "");
            // HTML gives two lines, title over a small URL. Both are escaped so angle brackets or
            // ampersands in the data are not read as markup.
            textLabel.setText("<html>" + escape(value.toString()) + "<br><small>"
                    + escape(value.getFullUrl()) + "</small></html>");
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            textLabel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            // Must be opaque, or the selection background set above would not be painted.
            setOpaque(true);
            return this;
        }

        private String escape(String s) {
            // The ampersand is replaced first so the entities added by the later replacements are
            // not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    // ---------------------------------------------------------------- Download

    private void doDownload() {
        // Takes a snapshot of the selection in list order, so later selection changes do not
        // affect the running batch.
        final List<ImageResult> selected = resultList.getSelectedValuesList();
        if (selected.isEmpty()) return;

        final File folder = new File(config.getDownloadFolder());
        // Enabling cancel marks the batch as running, which keeps updateButtonsState from turning
        // download back on mid-batch.
        downloadButton.setEnabled(false);
        cancelButton.setEnabled(true);
        progressBar.setValue(0);
        // The bar counts items rather than percent. Its maximum, 100 at construction, is reset to
        // the batch size, for example 10 for ten images.
        progressBar.setMaximum(selected.size());
        log("Démarrage du téléchargement de " + selected.size() + " image(s) vers " + folder + " ...");

        // A new manager is made for each batch, with the thread count read from config when the
        // button is clicked.
        currentDownloadManager = new DownloadManager(config.getThreadCount());

        SwingWorker<Void, DownloadTask.Result> worker = new SwingWorker<Void, DownloadTask.Result>() {
            // Changed only in process and read in done, and both run on the event thread.
            private int completedCount = 0;

            @Override
            protected Void doInBackground() {
                // The worker's done step fires once downloadAll returns.
                currentDownloadManager.downloadAll(selected, folder, "image",
                        new DownloadManager.Listener() {
                            public void onProgress(int completed, int total, DownloadTask.Result lastResult) {
                                // Only the result is forwarded; the completed and total arguments
                                // go unused because process keeps its own count.
                                publish(lastResult);
                            }
                            public void onFinished(int successCount, int failCount) {
                                // handled in done()
                            }
                        });
                return null;
            }

            @Override
            protected void process(List<DownloadTask.Result> chunks) {
                for (DownloadTask.Result r : chunks) {
                    // Each published result counts as one processed item and moves the bar by one.
                    completedCount++;
                    progressBar.setValue(completedCount);
                    if (r.success) {
                        log("OK  : " + r.filePath);
                    } else {
                        // A result with no image is logged with "?" in place of its URL.
                        log("ÉCHEC : " + (r.image != null ? r.image.getFullUrl() : "?")
                                + " — " + r.errorMessage);
                    }
                }
            }

            @Override
            protected void done() {
                // Turning cancel off returns updateButtonsState to the idle state.
                downloadButton.setEnabled(true);
                cancelButton.setEnabled(false);
                // Reports processed over selected, for example 7/10 when only seven results were
                // published.
                log("Téléchargement terminé (" + completedCount + "/" + selected.size() + " traité(s)).");
                JOptionPane.showMessageDialog(MainFrame.this,
                        "Téléchargement terminé.\n" + completedCount + " image(s) traitée(s).",
                        "Terminé", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        worker.execute();
    }
}
