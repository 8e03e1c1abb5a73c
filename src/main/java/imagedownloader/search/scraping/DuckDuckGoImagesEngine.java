/*
 * Searches DuckDuckGo Images in two requests. The HTML results page is first scanned for the vqd
 * token. The /i.js endpoint is then queried with the same query plus that token and returns JSON
 * whose "results" array becomes ImageResult objects. A missing token raises IllegalStateException,
 * while a missing or non-list "results" gives an empty list.
 */
package imagedownloader.search.scraping;

import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.net.HttpUtil;
import imagedownloader.net.JsonParser;
import imagedownloader.search.SearchEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DuckDuckGo Images (sans clé).
 * 1) La page de résultats fournit le jeton "vqd" ; 2) le point d'accès /i.js renvoie du JSON.
 */
public class DuckDuckGoImagesEngine implements SearchEngine {

    /**
     * Matches vqd= followed by a single or double quote and captures everything up to the next
     * quote.
     */
    private static final Pattern TOKEN = Pattern.compile("vqd=['\\\"]([^'\\\"]+)");

    @Override
    public String getName() {
        return "DuckDuckGo Images (scraping)";
    }

    @Override
    public boolean requiresApiKey() {
        return false;
    }

    @Override
    public List<ImageResult> search(String query, int count, String apiKey, ImageType type) throws Exception {
        // type must be non-null here because querySuffix is called on it. GIF additionally gets a
        // file-type filter on the second request.
        String effectiveQuery = query + type.querySuffix();
        String page = HttpUtil.getText("https://duckduckgo.com/?q=" + HttpUtil.urlEncode(effectiveQuery)
                + "&iax=images&ia=images", null);
        Matcher tokenMatcher = TOKEN.matcher(page);
        if (!tokenMatcher.find()) {
            throw new IllegalStateException("Jeton de recherche DuckDuckGo introuvable");
        }
        // Les GIF sont filtrés par type de fichier (f=type:gif).
        String typeFilter = (type == ImageType.GIF) ? "&f=type:gif" : "";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", "https://duckduckgo.com/");
        headers.put("Accept", "application/json");

        String json = HttpUtil.getText("https://duckduckgo.com/i.js?l=fr-fr&o=json&q=" + HttpUtil.urlEncode(effectiveQuery)
                + "&vqd=" + HttpUtil.urlEncode(tokenMatcher.group(1)) + typeFilter, headers);
        Map<String, Object> root = JsonParser.parseObject(json);
        List<ImageResult> out = new ArrayList<ImageResult>();
        Object raw = root.get("results");
        if (!(raw instanceof List)) {
            return out;
        }
        // Entries that are not objects or lack "image" are skipped and do not count toward count.
        for (Object item : (List<?>) raw) {
            if (!(item instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> image = (Map<String, Object>) item;
            String full = JsonParser.getString(image, "image", null);
            if (full == null) {
                continue;
            }
            out.add(new ImageResult(getName(),
                    JsonParser.getString(image, "title", query),
                    JsonParser.getString(image, "thumbnail", full),
                    full,
                    JsonParser.getInt(image, "width", 0),
                    JsonParser.getInt(image, "height", 0),
                    JsonParser.getString(image, "url", null)));
            // The check runs after adding, so a count of zero or less still returns one result
            // when any exists.
            if (out.size() >= count) {
                break;
            }
        }
        return out;
    }
}
