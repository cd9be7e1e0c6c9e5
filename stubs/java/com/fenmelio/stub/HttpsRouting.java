// Test and run stub, not part of the app: sends every https URL opened in this JVM to the local
// stand-in for the portal's web API and Google Places (StubServer).
package com.fenmelio.stub;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Installs a JVM-wide URL stream handler factory once. For "https" it opens
 * http://127.0.0.1:PORT/same-path?same-query instead, PORT being read from the System property
 * "stub.port" at each connection (statics differ per Robolectric sandbox, System properties do
 * not). Every other protocol keeps the JDK's own handler.
 */
public final class HttpsRouting {
    static final String GUARD = "stub.routing";

    private HttpsRouting() {
    }

    public static synchronized void install() {
        if (System.getProperty(GUARD) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LocalHandler() : null);
        System.setProperty(GUARD, "installed");
    }

    static URL local(URL u) throws IOException {
        Integer port = Integer.getInteger("stub.port");
        if (port == null) {
            throw new IOException("The stub server is not running (no stub.port).");
        }
        return new URL("http", "127.0.0.1", port, u.getFile());
    }

    private static final class LocalHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return local(u).openConnection();
        }

        /**
         * Ignores the given proxy and connects directly, unlike the JDK's https handler, which
         * uses it.
         */
        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            return local(u).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
