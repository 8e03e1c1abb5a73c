/*
 * Queries the Pexels search endpoint and turns each returned photo into an ImageResult. The
 * trimmed key goes straight into the Authorization header, and the type suffix is appended to the
 * query text. The JSON "photos" array is then walked until count results are collected, skipping
 * entries that are not objects, lack a "src" object or have no usable image URL.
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
 * Moteur basé sur l'API officielle de Pexels.
 */
public class PexelsEngine implements SearchEngine {

    @Override
    public String getName() { return "Pexels"; }

    @Override
    public boolean requiresApiKey() { return true; }

    @Override
    public List<ImageResult> search(String query, int count, String apiKey, ImageType imageType) throws Exception {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalStateException("Une clé d'API Pexels est requise. Configurez-la dans le menu Paramètres.");
        }

        // Examples: a count of 100 requests 80, and a count of 0 requests 1.
        int perPage = Math.max(1, Math.min(count, 80)); // borné entre 1 et 80
        String url = "https://api.pexels.com/v1/search?query="
                   + HttpUtil.urlEncode(query + imageType.querySuffix()) + "&per_page=" + perPage;

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", apiKey.trim());

        String json = HttpUtil.getText(url, headers);
        Map<String, Object> root = JsonParser.parseObject(json);

        Object photosObj = root.get("photos");
        List<ImageResult> results = new ArrayList<>();
        // A missing or non-array "photos" gives an empty list rather than an error.
        if (!(photosObj instanceof List)) return results;

        for (Object o : (List<?>) photosObj) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> photo = (Map<String, Object>) o;
            Map<String, Object> src = (Map<String, Object>) photo.get("src");
            if (src == null) continue;

            // "original" is preferred, with "large2x" passed as the fallback. The thumbnail falls
            // back to the full URL.
            String full  = JsonParser.getString(src, "original",
                           JsonParser.getString(src, "large2x", null));
            String thumb = JsonParser.getString(src, "medium", full);
            String title = "Photo par " + JsonParser.getString(photo, "photographer", "Pexels");
            int w        = JsonParser.getInt(photo, "width", 0);
            int h        = JsonParser.getInt(photo, "height", 0);
            String page  = JsonParser.getString(photo, "url", null);

            // Photos without any full-size URL are skipped, so fewer than perPage results can come
            // back.
            if (full != null) {
                results.add(new ImageResult(getName(), title, thumb, full, w, h, page));
            }
            // The check runs even after a skipped photo. With a count of zero or less, the loop
            // ends after its first pass.
            if (results.size() >= count) break;
        }
        return results;
    }
}
