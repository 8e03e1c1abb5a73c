package imagedownloader.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requêtes HTTP GET des moteurs, des miniatures et des téléchargements.
 * Chaque connexion est ouverte par {@link ProxyRotator}, donc passe par le proxy suivant
 * quand la rotation est active.
 */
public final class HttpUtil {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private HttpUtil() {}

    /** Encodage de formulaire UTF-8, pour les paramètres d'URL. */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Renvoie le corps de la réponse en texte UTF-8 ; headers peut être null. */
    public static String getText(String url, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(connect(url, headers), body);
        return new String(body.toByteArray(), "UTF-8");
    }

    /** Copie le corps de la réponse dans out et renvoie son Content-Type (null s'il est absent). */
    public static String downloadToFile(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = connect(url, null);
        copy(connection, out);
        return connection.getContentType();
    }

    private static HttpURLConnection connect(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = ProxyRotator.open(new URL(url));
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int status = connection.getResponseCode();
        if (status < 200 || status > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " pour " + url);
        }
        return connection;
    }

    private static void copy(HttpURLConnection connection, OutputStream out) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
