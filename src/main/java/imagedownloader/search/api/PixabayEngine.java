/*
 * Queries the Pixabay API and maps each "hits" entry to an ImageResult. Unlike the header-based
 * engines, the key travels as a URL parameter. The image type is expressed through Pixabay's own
 * image_type parameter rather than a query suffix. Entries without a large or web-format URL are
 * skipped, and the loop stops once count results are kept.
 */
package imagedownloader.search.api;

import imagedownloader.model.ImageResult;
import imagedownloader.model.ImageType;
import imagedownloader.net.HttpUtil;
import imagedownloader.net.JsonParser;
import imagedownloader.search.SearchEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Moteur basé sur l'API officielle de Pixabay.
 */
public class PixabayEngine implements SearchEngine {

    @Override
    public String getName() { return "Pixabay"; }

    @Override
    public boolean requiresApiKey() { return true; }

    @Override
    public List<ImageResult> search(String query, int count, String apiKey, ImageType imageType) throws Exception {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalStateException("Une clé d'API Pixabay est requise. Configurez-la dans le menu Paramètres.");
        }

        // The lower bound here is 3, not 1: a count of 1 still requests 3 hits, and the break
        // below trims the list back to 1.
        int perPage = Math.max(3, Math.min(count, 200)); // borné entre 3 et 200

        // Conversion du type vers le paramètre image_type de Pixabay.
        String pixabayType;
        // VECTOR maps to vector, ILLUSTRATION and ICON to illustration, and ALL to all. PHOTO and
        // GIF both fall through to photo, and querySuffix is not added to q, so GIF gets no
        // dedicated filter.
        if (imageType == ImageType.VECTOR) pixabayType = "vector";
        else if (imageType == ImageType.ILLUSTRATION || imageType == ImageType.ICON) pixabayType = "illustration";
        else if (imageType == ImageType.ALL) pixabayType = "all";
        else pixabayType = "photo";

        // pixabayType comes only from the fixed values above, so only the key and query need
        // encoding.
        String url = "https://pixabay.com/api/?key=" + HttpUtil.urlEncode(apiKey.trim())
                   + "&q=" + HttpUtil.urlEncode(query)
                   + "&image_type=" + pixabayType
                   + "&per_page=" + perPage;

        // No extra headers are needed because authentication is already in the URL.
        String json = HttpUtil.getText(url, null);
        Map<String, Object> root = JsonParser.parseObject(json);

        Object hitsObj = root.get("hits");
        List<ImageResult> results = new ArrayList<>();
        if (!(hitsObj instanceof List)) return results;

        for (Object o : (List<?>) hitsObj) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> hit = (Map<String, Object>) o;

            String full  = JsonParser.getString(hit, "largeImageURL",
                           JsonParser.getString(hit, "webformatURL", null));
            String thumb = JsonParser.getString(hit, "previewURL", full);
            // Pixabay's tag string stands in as the title, with "Pixabay" used when it is absent.
            String title = JsonParser.getString(hit, "tags", "Pixabay");
            int w        = JsonParser.getInt(hit, "imageWidth", 0);
            int h        = JsonParser.getInt(hit, "imageHeight", 0);
            String page  = JsonParser.getString(hit, "pageURL", null);

            if (full != null) {
                results.add(new ImageResult(getName(), title, thumb, full, w, h, page));
            }
            // With a count of zero or less, the loop stops after its first hit.
            if (results.size() >= count) break;
        }
        return results;
    }
}
