/*
 * Queries the Unsplash photo search and maps each "results" entry to an ImageResult. The trimmed
 * key is sent as a Client-ID authorization along with the v1 version header, and the type suffix
 * is appended to the query. For each photo, the URLs, the title and the page link are taken from
 * nested objects through chains of fallbacks. Photos without a "urls" object or a full-size URL
 * are skipped, and the loop stops at count.
 */
package imagedownloader.search.api;

import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.net.HttpUtil;
import imagedownloader.net.JsonParser;
import imagedownloader.search.SearchEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moteur basé sur l'API officielle d'Unsplash (clé "Access Key").
 * L'URL de la page Unsplash de chaque image est conservée dans le résultat.
 */
public class UnsplashEngine implements SearchEngine {

    @Override
    public String getName() { return "Unsplash"; }

    @Override
    public boolean requiresApiKey() { return true; }

    @Override
    public List<ImageResult> search(String query, int count, String apiKey, ImageType imageType) throws Exception {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalStateException("Une clé d'API Unsplash (Access Key) est requise. Configurez-la dans le menu Paramètres.");
        }

        // Unsplash's cap is the lowest of the three engines: a count of 50 requests only 30, so at
        // most 30 results come back.
        int perPage = Math.max(1, Math.min(count, 30)); // borné entre 1 et 30
        String url = "https://api.unsplash.com/search/photos?query="
                   + HttpUtil.urlEncode(query + imageType.querySuffix()) + "&per_page=" + perPage;

        Map<String, String> headers = new HashMap<>();
        // Unlike Pexels, the key needs the "Client-ID " prefix; "abc" is sent as "Client-ID abc".
        headers.put("Authorization", "Client-ID " + apiKey.trim());
        headers.put("Accept-Version", "v1");

        String json = HttpUtil.getText(url, headers);
        Map<String, Object> root = JsonParser.parseObject(json);

        Object resultsObj = root.get("results");
        List<ImageResult> results = new ArrayList<>();
        // A missing or non-array "results" gives an empty list instead of an exception.
        if (!(resultsObj instanceof List)) return results;

        for (Object o : (List<?>) resultsObj) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> photo = (Map<String, Object>) o;
            Map<String, Object> urls = (Map<String, Object>) photo.get("urls");
            if (urls == null) continue;

            // The full URL tries "full", then "regular". The thumbnail tries "thumb", then
            // "small", then whatever full resolved to.
            String full  = JsonParser.getString(urls, "full",
                           JsonParser.getString(urls, "regular", null));
            String thumb = JsonParser.getString(urls, "thumb",
                           JsonParser.getString(urls, "small", full));
            // The title tries "description", then "alt_description", then the literal "Unsplash".
            String title = JsonParser.getString(photo, "description",
                           JsonParser.getString(photo, "alt_description", "Unsplash"));
            int w        = JsonParser.getInt(photo, "width", 0);
            int h        = JsonParser.getInt(photo, "height", 0);

            // The page stays null when "links" is absent, is not an object, or has no "html"
            // entry.
            String page = null;
            Object links = photo.get("links");
            if (links instanceof Map) {
                page = JsonParser.getString((Map<String, Object>) links, "html", null);
            }

            if (full != null) {
                results.add(new ImageResult(getName(), title, thumb, full, w, h, page));
            }
            // With a count of zero or less, the loop stops after its first photo.
            if (results.size() >= count) break;
        }
        return results;
    }
}
