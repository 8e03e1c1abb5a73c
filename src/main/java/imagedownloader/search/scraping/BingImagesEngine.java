/*
 * Fetches a Bing Images results page without an API key and turns the JSON metadata embedded in
 * each result's "m" attribute into ImageResult objects. search builds the request URL from the
 * query, a type-specific filter and a capped count, then sends browser-like headers. It hands the
 * returned HTML to parseResults and turns an empty list into an IllegalStateException.
 * parseResults is static and makes no network call, so it works on any HTML string.
 */
package imagedownloader.search.scraping;

import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.net.HttpUtil;
import imagedownloader.net.JsonParser;
import imagedownloader.search.SearchEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bing Images, extraction des métadonnées intégrées à la page (attribut "m" en JSON).
 * Aucune clé requise.
 */
public class BingImagesEngine implements SearchEngine {

    /**
     * Group 1 captures the opening quote and \1 requires the same quote to close the value. The
     * lazy {.*?} with DOTALL stops at the first "}" followed by that quote, so the JSON in group 2
     * may span several lines.
     */
    private static final Pattern METADATA_ATTRIBUTE = Pattern.compile(
            "\\bm\\s*=\\s*([\\\"'])(\\{.*?\\})\\1", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private static final String BROWSER_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Chrome/126.0 Safari/537.36";

    @Override
    public String getName() {
        return "Bing Images (scraping)";
    }

    @Override
    public boolean requiresApiKey() {
        return false;
    }

    @Override
    public List<ImageResult> search(String query, int count, String apiKey, ImageType type) throws Exception {
        String effectiveQuery = query;
        String filter = "";
        // GIF, ILLUSTRATION, PHOTO and ICON each add a qft filter parameter. VECTOR instead
        // appends words to the query, and any other type leaves both the query and the filter
        // unchanged.
        if (type == ImageType.GIF) {
            filter = "&qft=+filterui:photo-animatedgif";
        } else if (type == ImageType.ILLUSTRATION) {
            filter = "&qft=+filterui:photo-clipart";
        } else if (type == ImageType.PHOTO) {
            filter = "&qft=+filterui:photo-photo";
        } else if (type == ImageType.ICON) {
            filter = "&qft=+filterui:imagesize-icon";
        } else if (type == ImageType.VECTOR) {
            // Filtre Bing "vecteur" : mot-clé dans la requête.
            effectiveQuery = effectiveQuery + " vector svg";
        }
        String url = "https://www.bing.com/images/search?q=" + HttpUtil.urlEncode(effectiveQuery)
                + "&form=HDRSC2&first=1&count=" + Math.min(count, 100) + filter;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", BROWSER_USER_AGENT);
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Language", "fr-FR,fr;q=0.9,en;q=0.8");
        headers.put("Referer", "https://www.bing.com/");

        String html = HttpUtil.getText(url, headers);
        // The original query, not effectiveQuery, is used as the fallback title, so VECTOR titles
        // never carry the appended " vector svg".
        List<ImageResult> results = parseResults(html, query, count);
        if (results.isEmpty()) {
            throw new IllegalStateException("Bing n'a fourni aucune métadonnée d'image exploitable");
        }
        return results;
    }

    static List<ImageResult> parseResults(String html, String query, int count) {
        List<ImageResult> out = new ArrayList<ImageResult>();
        Set<String> seen = new HashSet<String>();
        Matcher matcher = METADATA_ATTRIBUTE.matcher(html == null ? "" : html);
        // The loop stops once count results are kept, so a count of zero or less yields an empty
        // list.
        while (matcher.find() && out.size() < count) {
            try {
                // The attribute value holds its quotes as HTML entities, so it must be unescaped
                // before JSON parsing.
                String json = ScrapingUtil.unescapeHtml(matcher.group(2));
                Map<String, Object> metadata = JsonParser.parseObject(json);

                String full = JsonParser.getString(metadata, "murl", null);
                // A missing URL or one that is not http(s) is skipped, and so is a duplicate:
                // seen.add returns false when the URL was already kept.
                if (!isHttpUrl(full) || !seen.add(full)) {
                    continue;
                }
                // When turl is absent the full image URL doubles as the thumbnail.
                String thumb = JsonParser.getString(metadata, "turl", full);
                String title = JsonParser.getString(metadata, "desc", query);
                String page = JsonParser.getString(metadata, "purl", null);
                int width = JsonParser.getInt(metadata, "ow", 0);
                int height = JsonParser.getInt(metadata, "oh", 0);
                out.add(new ImageResult("Bing Images (scraping)", title, thumb, full, width, height, page));
            } catch (RuntimeException ignored) {
                // métadonnées d'un résultat isolé illisibles
            }
        }
        return out;
    }

    private static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("https://") || url.startsWith("http://"));
    }
}
