package imagedownloader.search.scraping;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Outils communs aux moteurs qui lisent des pages HTML.
 */
public final class ScrapingUtil {

    private static final Pattern ENTITY =
            Pattern.compile("&(?:(quot|amp|lt|gt)|#([0-9]+)|#[xX]([0-9a-fA-F]+));");

    private ScrapingUtil() {}

    /**
     * Décode en une seule passe les entités d'une valeur d'attribut : &amp;quot; &amp;amp; &amp;lt;
     * &amp;gt; &amp;#39; et les entités numériques décimales et hexadécimales.
     */
    public static String unescapeHtml(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String replacement;
            if (matcher.group(1) != null) {
                String name = matcher.group(1);
                replacement = "quot".equals(name) ? "\"" : "amp".equals(name) ? "&" : "lt".equals(name) ? "<" : ">";
            } else {
                try {
                    int codePoint = matcher.group(2) != null
                            ? Integer.parseInt(matcher.group(2)) : Integer.parseInt(matcher.group(3), 16);
                    replacement = new String(Character.toChars(codePoint));
                } catch (IllegalArgumentException e) {
                    replacement = matcher.group();
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
