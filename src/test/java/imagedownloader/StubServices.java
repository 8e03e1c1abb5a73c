package imagedownloader;

import imagedownloader.net.ProxyRotator;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Waits for stubs/ImageServicesStub, which the build starts before the tests, and turns proxies off. */
public final class StubServices {

    private StubServices() {}

    public static void await() throws Exception {
        ProxyRotator.configure(false, "");
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("stubs/ImageServicesStub n'écoute pas sur 127.0.0.1:443", e);
                }
                Thread.sleep(250);
            } finally {
                socket.close();
            }
        }
    }
}
