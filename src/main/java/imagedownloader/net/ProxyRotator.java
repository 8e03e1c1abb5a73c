/*
 * Spreads outgoing HTTP connections across a configured list of proxies in turn, or opens them
 * directly when rotation is off. configure parses a delimited list into immutable entries, sets
 * the enabled flag and resets the shared counter. open then reads those static fields and picks
 * the next entry on each call. Because the state is static and volatile, one configuration serves
 * every caller, and each configure call replaces it wholesale.
 */
package imagedownloader.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Distribue les connexions HTTP sur une liste de proxys en round-robin.
 */
public final class ProxyRotator {

    /**
     * The whole list is swapped in by configure and never changed in place, so a reader holding
     * the reference always sees one complete list.
     */
    private static volatile List<ProxyEntry> entries = Collections.emptyList();
    private static volatile boolean enabled;
    /**
     * Shared by every proxied open; it keeps increasing and can wrap past Integer.MAX_VALUE into
     * negative values.
     */
    private static final AtomicInteger index = new AtomicInteger(0);

    private ProxyRotator() {}

    /** Remplace la configuration complète. */
    public static void configure(boolean useProxies, String proxyList) {
        List<ProxyEntry> parsed = new ArrayList<>();
        if (proxyList != null) {
            // Any run of semicolons, commas, CR or LF separates items, so "a:1;b:2\nc:3" yields
            // three items; empty or malformed pieces are dropped by parse.
            for (String item : proxyList.split("[;,\\r\\n]+")) {
                ProxyEntry entry = parse(item.trim());
                if (entry != null) {
                    parsed.add(entry);
                }
            }
        }

        entries = Collections.unmodifiableList(parsed);
        // Asking for proxies when no item parsed leaves rotation off, so open falls back to direct
        // connections.
        enabled = useProxies && !parsed.isEmpty();
        // The first open after reconfiguring uses the first entry.
        index.set(0);
    }

    /** Retourne une connexion directe ou via le prochain proxy de la rotation. */
    public static HttpURLConnection open(URL url) throws IOException {
        // The volatile field is read once so the size and get below work on the same list. The
        // emptiness check also keeps the modulo from dividing by zero.
        List<ProxyEntry> snapshot = entries;
        if (!enabled || snapshot.isEmpty()) {
            return (HttpURLConnection) url.openConnection();
        }

        // The mask clears the sign bit so a wrapped counter still gives a valid index; with 3
        // proxies, counter values 0, 1, 2, 3 select entries 0, 1, 2, 0.
        int selected = (index.getAndIncrement() & Integer.MAX_VALUE) % snapshot.size();
        ProxyEntry entry = snapshot.get(selected);
        HttpURLConnection connection =
                (HttpURLConnection) url.openConnection(entry.proxy);
        if (entry.authorization != null) {
            connection.setRequestProperty("Proxy-Authorization", entry.authorization);
        }
        return connection;
    }

    public static int getProxyCount() {
        return entries.size();
    }

    private static ProxyEntry parse(String value) {
        if (value.isEmpty()) {
            return null;
        }
        try {
            String normalized = value.contains("://") ? value : "http://" + value;
            URI uri = new URI(normalized);
            // An item without an explicit port has getPort() of -1 and is rejected.
            if (uri.getHost() == null || uri.getPort() <= 0) {
                return null;
            }
            // Only the scheme "socks", in any case, gives a SOCKS proxy; every other scheme, https
            // included, is treated as HTTP.
            Proxy.Type type = "socks".equalsIgnoreCase(uri.getScheme())
                    ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            Proxy proxy = new Proxy(type,
                    new InetSocketAddress(uri.getHost(), uri.getPort()));
            String authorization = null;
            // The "user:pass" part is sent as Basic credentials only for HTTP proxies; for SOCKS
            // it is ignored.
            if (uri.getUserInfo() != null && type == Proxy.Type.HTTP) {
                String token = Base64.getEncoder().encodeToString(
                        uri.getUserInfo().getBytes(
                                StandardCharsets.UTF_8));
                authorization = "Basic " + token;
            }
            return new ProxyEntry(proxy, authorization);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Pairs a proxy with its precomputed Proxy-Authorization value, or null when there are no HTTP
     * credentials.
     */
    private static final class ProxyEntry {
        final Proxy proxy;
        final String authorization;

        ProxyEntry(Proxy proxy, String authorization) {
            this.proxy = proxy;
            this.authorization = authorization;
        }
    }
}
