package imagedownloader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Two HTTP proxies on loopback; each answers with its name and the request it received. */
public class ProxyRotatorTest {

    private final List<HttpServer> proxies = new ArrayList<HttpServer>();
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<String>());

    private int startProxy(final String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                authorizations.add(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
                byte[] body = (name + " " + ex.getRequestURI()).getBytes("UTF-8");
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/absent") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        proxies.add(server);
        return server.getAddress().getPort();
    }

    @After
    public void stop() {
        ProxyRotator.configure(false, "");
        for (HttpServer server : proxies) server.stop(0);
    }

    @Test
    public void everyRequestGoesThroughTheNextProxyInTurn() throws Exception {
        int first = startProxy("p1");
        int second = startProxy("p2");
        ProxyRotator.configure(true, "127.0.0.1:" + first + ", ;pas un proxy\nhttp://user:pass@127.0.0.1:" + second);
        assertEquals(2, ProxyRotator.getProxyCount());

        // the host cannot be resolved here: only a proxy can answer for it
        assertEquals("p1 http://images.invalid/a?q=1", HttpUtil.getText("http://images.invalid/a?q=1", null));
        assertEquals("p2 http://images.invalid/b", HttpUtil.getText("http://images.invalid/b", null));
        assertEquals("p1 http://images.invalid/c", HttpUtil.getText("http://images.invalid/c", null));
        assertNull(authorizations.get(0));
        assertEquals("Basic dXNlcjpwYXNz", authorizations.get(1));

        try {
            HttpUtil.getText("http://images.invalid/absent", null);
            fail("a 404 must raise IOException");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    @Test
    public void proxiesOffOrNoneParsedMeansDirect() throws Exception {
        int port = startProxy("p1");
        ProxyRotator.configure(false, "127.0.0.1:" + port);
        assertEquals(1, ProxyRotator.getProxyCount());
        assertEquals("p1 /direct", HttpUtil.getText("http://127.0.0.1:" + port + "/direct", null));

        ProxyRotator.configure(true, "sans-port; :80");
        assertEquals(0, ProxyRotator.getProxyCount());
        assertEquals("p1 /direct", HttpUtil.getText("http://127.0.0.1:" + port + "/direct", null));
    }
}
