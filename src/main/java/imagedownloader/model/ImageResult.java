package imagedownloader.model;

/**
 * Représente une image trouvée par un moteur de recherche.
 */
public class ImageResult {

    private final String sourceEngine;   // nom du moteur (ex: "Pexels")
    private final String title;          // description / titre
    private final String thumbnailUrl;   // miniature pour l'aperçu
    private final String fullUrl;        // URL du fichier original à télécharger
    private final int    width;
    private final int    height;
    private final String pageUrl;        // page d'origine (optionnel, peut être null)

    /**
     * Fields are never changed after construction, and no argument is checked, so null URLs or
     * sizes of 0 pass through unchanged.
     */
    public ImageResult(String sourceEngine, String title, String thumbnailUrl,
                       String fullUrl, int width, int height, String pageUrl) {
        this.sourceEngine = sourceEngine;
        this.title        = title;
        this.thumbnailUrl = thumbnailUrl;
        this.fullUrl      = fullUrl;
        this.width        = width;
        this.height       = height;
        this.pageUrl      = pageUrl;
    }

    public String getSourceEngine() { return sourceEngine; }
    public String getTitle()        { return title; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getFullUrl()      { return fullUrl; }
    public int    getWidth()        { return width; }
    public int    getHeight()       { return height; }
    public String getPageUrl()      { return pageUrl; }

    @Override
    public String toString() {
        // Null, empty or whitespace-only titles display as "(sans titre)". Width and height are
        // printed as given, so a missing size shows as 0x0.
        String t = (title == null || title.trim().isEmpty()) ? "(sans titre)" : title;
        return "[" + sourceEngine + "] " + t + " (" + width + "x" + height + ")";
    }
}
