package com.obnefen.eas.naming.protocol.ior;

import com.obnefen.eas.naming.d;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler for ior URLs. Connections are opened through d.
 * @see d
 */
public class Handler extends URLStreamHandler {
    /**
     * Each call opens a new d connection for the URL.
     */
    protected URLConnection openConnection(URL u) throws IOException {
        return new d(u);
    }
}
