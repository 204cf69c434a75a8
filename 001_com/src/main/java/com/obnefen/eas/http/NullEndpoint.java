/*
 * Implements the endpoint interface with no behavior: address and handler are null, port and
 * backlog are zero, both flags are false, and the setters discard their arguments.
 */
package com.obnefen.eas.http;

import java.net.InetAddress;

import org.apache.log4j.Category;

public class NullEndpoint implements com.obnefen.eas.api.k.a {
    NullEndpoint() {
    }

    public InetAddress getLocalAddress() {
        return null;
    }

    public int getPort() {
        return 0;
    }

    public boolean isSecure() {
        return false;
    }

    public boolean isLocal() {
        return false;
    }

    public void setBacklog(int backlog) {
    }

    public int getBacklog() {
        return 0;
    }

    public void setHandler(com.obnefen.eas.api.k.b handler) {
    }

    public com.obnefen.eas.api.k.b getHandler() {
        return null;
    }

    /**
     * Logs under the HTTPKernlet category, not under this class's own.
     */
    static final Category log = Category.getInstance(com.obnefen.eas.http.HTTPKernlet.class);

}
