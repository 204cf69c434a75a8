/*
 * Implements the AJP13 connector wire format on top of the shared endpoint handler. processRequest
 * drives each exchange: parseRequestHeader decodes a forward-request packet into the HttpRequest,
 * the body length is set on the chunked input stream, and the request goes to the URI's handler or
 * to a 404 or welcome page. writeResponseHeader encodes the status, headers and cookies. The chunk
 * methods give the streams a fixed-size frame around each packet and send body-chunk requests back
 * over the socket. readString and writeString share one string encoding: a two-byte length, the
 * bytes, then a terminating zero.
 */
package com.obnefen.eas.http;

import com.obnefen.util.v;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.log4j.Category;

class Ajp13Protocol extends EndpointHandler {
    /**
     * Attribute codes that follow the headers in a forward request; parseRequestHeader reads them
     * in a loop until it meets SC_A_ARE_DONE.
     */
    public static final byte SC_A_CONTEXT = 1;
    public static final byte SC_A_SERVLET_PATH = 2;
    public static final byte SC_A_REMOTE_USER = 3;
    public static final byte SC_A_AUTH_TYPE = 4;
    public static final byte SC_A_QUERY_STRING = 5;
    public static final byte SC_A_JVM_ROUTE = 6;
    public static final byte SC_A_SSL_CERT = 7;
    public static final byte SC_A_SSL_CIPHER = 8;
    public static final byte SC_A_SSL_SESSION = 9;
    public static final byte SC_A_REQ_ATTRIBUTE = 10;
    public static final byte SC_A_SSL_KEY_SIZE = 11;
    /**
     * Ends the attribute list; as a signed byte it matches 0xFF on the wire.
     */
    public static final byte SC_A_ARE_DONE = -1;

    /**
     * Server command codes; parseRequestHeader accepts only these two and throws on any other.
     */
    public static final byte JK_AJP13_FORWARD_REQUEST = 2;
    public static final byte JK_AJP13_SHUTDOWN = 7;

    /**
     * Request header names looked up by the low byte of a 0xA0xx header code, so code 0xA00B gives
     * "Host"; index 0 stays null.
     */
    public static final String[] encodedHeaders = new String[15];
    /**
     * Marks the headers where parseRequestHeader keeps only the last comma-separated value:
     * Connection, Content-Type and Content-Length.
     */
    public static final boolean[] uniqueHeaders = new boolean[15];

    static {
        String[] arrstring = encodedHeaders;
        arrstring[1] = "Accept";
        arrstring[2] = "Accept-Charset";
        arrstring[3] = "Accept-Encoding";
        arrstring[4] = "Accept-Language";
        arrstring[5] = "Authorization";
        arrstring[6] = "Connection";
        arrstring[7] = "Content-Type";
        arrstring[8] = "Content-Length";
        arrstring[9] = "Cookie";
        arrstring[10] = "Cookie2";
        arrstring[11] = "Host";
        arrstring[12] = "Pragma";
        arrstring[13] = "Referer";
        arrstring[14] = "User-Agent";

        uniqueHeaders[6] = true;
        uniqueHeaders[7] = true;
        uniqueHeaders[8] = true;
    }

    /**
     * Method names indexed by the method byte; index 0 stays null, so a request with method code 0
     * is rejected by processRequest with a 404.
     */
    public static final String[] encodedMethods = new String[16];

    static {
        String[] arrstring = encodedMethods;
        arrstring[1] = "OPTIONS";
        arrstring[2] = "GET";
        arrstring[3] = "HEAD";
        arrstring[4] = "POST";
        arrstring[5] = "PUT";
        arrstring[6] = "DELETE";
        arrstring[7] = "TRACE";
        arrstring[8] = "PROPFIND";
        arrstring[9] = "PROPPATCH";
        arrstring[10] = "";
        arrstring[11] = "COPY";
        arrstring[12] = "MOVE";
        arrstring[13] = "LOCK";
        arrstring[14] = "UNLOCK";
        arrstring[15] = "";
    }

    public static final byte JK_AJP13_SEND_BODY_CHUNK = 3;
    public static final byte JK_AJP13_SEND_HEADERS = 4;
    public static final byte JK_AJP13_END_RESPONSE = 5;
    public static final byte JK_AJP13_GET_BODY_CHUNK = 6;
    /**
     * Response header codes; 40961 is 0xA001, the same 0xA0 high-byte pattern that
     * parseRequestHeader uses for encoded request header names.
     */
    public static final int SC_RESP_CONTENT_TYPE = 40961;
    public static final int SC_RESP_CONTENT_LANGUAGE = 40962;
    public static final int SC_RESP_CONTENT_LENGTH = 40963;
    public static final int SC_RESP_DATE = 40964;
    public static final int SC_RESP_LAST_MODIFIED = 40965;
    public static final int SC_RESP_LOCATION = 40966;
    public static final int SC_RESP_SET_COOKIE = 40967;
    public static final int SC_RESP_SET_COOKIE2 = 40968;
    public static final int SC_RESP_SERVLET_ENGINE = 40969;
    public static final int SC_RESP_STATUS = 40970;
    public static final int SC_RESP_WWW_AUTHENTICATE = 40971;
    /**
     * Maps response header names to their codes for writeResponseHeader; a header missing from
     * this map is sent as a literal name string.
     */
    protected static final HashMap header2SC = new HashMap();

    static {
        header2SC.put("Content-Type", new Integer(40961));
        header2SC.put("Content-Language", new Integer(40962));
        header2SC.put("Content-Length", new Integer(40963));
        header2SC.put("Date", new Integer(40964));
        header2SC.put("Last-Modified", new Integer(40965));
        header2SC.put("Location", new Integer(40966));
        header2SC.put("Set-Cookie", new Integer(40967));
        header2SC.put("Set-Cookie2", new Integer(40968));
        header2SC.put("WWW-Autheticate", new Integer(40971));
    }

    /**
     * Code written ahead of every cookie in writeResponseHeader, fetched once from the map.
     */
    static final int SET_COOKIE_SC = (Integer) header2SC.get("Set-Cookie");
    /**
     * Byte templates copied by the chunk framing methods; their lengths also set the values of
     * maxChunkProlog and maxChunkEpilog.
     */
    static final byte[] HEADER_CHUNK_PROLOG = "".getBytes();
    static final byte[] BODY_CHUNK_PROLOG = "".getBytes();
    static final byte[] LAST_CHUNK_EPILOG = "".getBytes();
    static final byte[] GET_BODY_CHUNK_MSG = "".getBytes();

    /**
     * A null string is sent as length -1, which goes out as 0xFFFF, the value readString turns
     * back into null.
     */
    protected void writeString(DataOutput out, String str) throws IOException {
        if (str == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(str.length());
        out.write(str.getBytes());
        out.writeByte(0); /* End of string marker */
    } /* writeString */

    @Override
    public void connectionEstablished(Socket socket, com.obnefen.eas.api.k.a endpoint) {
        try {
            // Zero makes reads block with no limit, so an idle front-end connection is kept open
            // between requests; a failure here is only logged at debug level and setup goes on.
            socket.setSoTimeout(0); // no time-out
        } catch (SocketException se) {
            if (log.isDebugEnabled())
                log.debug("SocketException on endpoint " + endpoint + ": " + se.getMessage(), se);
        } /* catch */
        super.connectionEstablished(socket, endpoint);
    } /* connectionEstablished */

    /**
     * Returns false only when the method or URI cannot be parsed, after sending a 404; otherwise
     * true, after the handler has run, both streams are closed and the access log is written.
     */
    boolean processRequest(ConnectionContext xchg) throws IOException {
        HttpRequest request = xchg.getRequest();
        d response = xchg.getResponse();
        ChunkedInputStream inputStream = xchg.getServletInputStream();
        ResponseOutputStream outputStream = xchg.getServletOutputStream();
        // Both objects are reused across requests on one connection, so they are reset before the
        // new header is parsed into them.
        request.init();
        response.init();
        parseRequestHeader(inputStream, request);
        String requestURI = request.getRequestURI();
        if (request.getMethod() == null || requestURI == null) {
            response.sendError(404, "Cannot parse request");
            log.error("Cannot parse request");
            return false;
        }

        // -1 means no Content-Length header; a value that is not a number makes parseInt throw
        // NumberFormatException out of this method.
        int contentLength = -1;
        String contentLengthHeader = request.getHeader("Content-Length");
        if (contentLengthHeader != null)
            contentLength = Integer.parseInt(contentLengthHeader.trim());
        if (log.isDebugEnabled())
            log.debug("contentLength: " + contentLength);

        inputStream.endOfHeader();
        // Zero or a missing length means no body is read; a positive length makes the stream read
        // the body as AJP chunks up to that many bytes.
        if (contentLength <= 0) {
            inputStream.setContentLength(0);
        } else {
            /* The body arrives in AJP chunks */
            inputStream.setContentLength(contentLength);
            inputStream.setChunkedMessage(true);
        }

        com.obnefen.eas.api.f.a handler = getHTTPHandler(requestURI, request.getServerName());
        xchg.setHTTPHandler(handler);
        if (handler == null) {
            if (log.isDebugEnabled())
                log.debug("No HTTP handler for uri \"" + requestURI + "\"");
            // Only the root URI, "/" or empty, gets the welcome page when no handler matches; any
            // other URI gets a 404.
            if (!"/".equals(requestURI) && !"".equals(requestURI))
                response.sendError(404, "Unable to locate: " + requestURI);
            else
                sendWelcomePage(response);
        } else {
            handler.service(request, response);
        }
        inputStream.close();
        outputStream.close();
        writeAccessLog(request, response, xchg.getSocket(), outputStream);
        // Resets the output stream so the next request on this connection starts with an empty
        // stream.
        outputStream.init();
        return true;
    } /* processRequest */

    /**
     * Reads length+1 bytes so the terminating zero is consumed as well, then drops it; for a
     * length of 5 it reads 6 bytes and builds the string from the first 5.
     */
    String readString(DataInput in) throws IOException {
        int strLength = in.readUnsignedShort();
        if (strLength == 0xFFFF)
            return null;
        byte[] buf = new byte[strLength + 1];
        in.readFully(buf, 0, strLength + 1);
        return new String(buf, 0, strLength);
    } /* readString */

    /**
     * Field order is fixed by the packet: magic, length, command, method, protocol, URI, remote
     * address and host, server name and port, SSL flag, headers, then attributes.
     */
    void parseRequestHeader(ChunkedInputStream reader, HttpRequest req) throws IOException {
        reader.reopen();
        DataInput in = new DataInputStream(reader);
        // Each forward packet starts with the two bytes 0x12 0x34; anything else means the stream
        // is out of step, and the connection is dropped by throwing.
        int magic = (reader.read() << 8 | reader.read());
        if (magic != 0x1234)
            throw new SocketException("Unexpected AJPv13 message start code: " + magic);

        /* Skip empty messages */
        if (in.readShort() == 0) {
            // A zero-length packet carries no request, so parsing starts again with the next
            // packet.
            parseRequestHeader(reader, req);
            return;
        }

        final int serverCmd = reader.read();
        switch (serverCmd) {
            case 2:
                break;
            // A shutdown command is only logged, and parsing then goes on as if it were a forward
            // request.
            case 7:
                log.warn("Shutdown not implemented");
                break;
            default:
                throw new SocketException("Unexpected AJPv13 server command code: " + serverCmd);
        }

        final int methodCode = reader.read();
        if (methodCode < 0 || methodCode >= encodedMethods.length)
            throw new SocketException("Unexpected AJPv13 method code: " + methodCode);
        req.setMethod(encodedMethods[methodCode]);
        String protocol = readString(in);
        // Reads the digits at fixed positions, so "HTTP/1.1" gives major 1, minor 1; a protocol
        // string shorter than 8 characters throws.
        req.setProtocol(protocol.charAt(5) - '0', protocol.charAt(7) - '0');
        String requestUri = readString(in);

        if (log.isDebugEnabled())
            log.debug("Method: " + req.getMethod() + ", uri: " + requestUri + ", protocol: " + req.getProtocol());

        req.setRemoteAddr(readString(in));
        req.setRemoteHost(readString(in));
        req.setServerName(readString(in));
        req.setServerPort(in.readShort());
        boolean secure = (in.readByte() != 0);
        Map map = req.getHeaderMap();
        short numHeaders = in.readShort();

        for (int i = 0; i < numHeaders; i++) {
            String name, value;
            short codeOrLen;
            codeOrLen = in.readShort();
            boolean iterate = false;
            // A value whose high byte is 0xA0 is a header code, such as 0xA008 for Content-Length;
            // any other value is the length of a name string that follows.
            if ((codeOrLen & 0xFF00) == 0xA000) {
                /* Encoded header name */
                int code = codeOrLen & 0xFF;
                // Only the upper bound is checked; code 0 passes and gives a null name.
                if (code >= encodedHeaders.length)
                    throw new SocketException("Unexpected AJPv13 header code: " + code);
                name = encodedHeaders[code];
                iterate = uniqueHeaders[code]; /* Only the last value is kept for unique headers */
            } else {
                int nameLength = codeOrLen & 0xFFFF;
                byte[] buf = new byte[nameLength + 1];
                in.readFully(buf, 0, nameLength + 1);
                name = new String(buf, 0, nameLength);
            } /* else */

            value = readString(in);

            if (log.isDebugEnabled()) {
                log.debug("Header: " + name + " = " + value);
            }

            // For a unique header "text/html, text/plain" this keeps "text/plain"; a value with no
            // comma is left as it is.
            if (iterate) {
                int pos = value.lastIndexOf(",");
                if (pos != -1) {
                    pos++; /* Skip ',' */
                    while (pos < value.length() && value.charAt(pos) == ' ') {
                        pos++; /* Skip space after , */
                    }
                    value = value.substring(pos);
                    if (log.isDebugEnabled()) {
                        log.debug("Processed header: "
                                + name + " = " + value);
                    }
                }
            }

            // A repeated header name overwrites the earlier entry, so only its last occurrence is
            // kept.
            map.put(name, value);
        } /* for */

        byte attr = in.readByte();
        String queryString = null;
        // Each attribute is a one-byte code and then its value; unknown codes are only logged, and
        // no value is skipped for them.
        while (attr != SC_A_ARE_DONE) {
            switch (attr) {
                case SC_A_CONTEXT:
                    req.setContextPath(readString(in));
                    break;
                case SC_A_SERVLET_PATH:
                    String servletPath = readString(in);
                    if (log.isDebugEnabled())
                        log.debug("SC_A_SERVLET_PATH not in use " + servletPath);
                    break;
                case SC_A_REMOTE_USER:
                    req.setRemoteUser(readString(in));
                    break;
                case SC_A_AUTH_TYPE:
                    req.setAuthType(readString(in));
                    break;
                case SC_A_QUERY_STRING:
                    queryString = readString(in);
                    if (log.isDebugEnabled())
                        log.debug("query string: " + queryString);
                    req.setQueryString(queryString);
                    break;
                case SC_A_JVM_ROUTE:
                    readString(in);
                    break;
                case SC_A_SSL_CERT:
                    // Any SSL attribute marks the request secure even when the SSL flag byte in
                    // the packet was zero.
                    secure = true;
                    req.getAttributes().put("javax.servlet.request.X509Certificate", readString(in));
                    break;
                case SC_A_SSL_CIPHER:
                    secure = true;
                    req.getAttributes().put("javax.servlet.request.cipher_suite", readString(in));
                    break;
                case SC_A_SSL_SESSION:
                    secure = true;
                    req.getAttributes().put("javax.servlet.request.ssl_session", readString(in));
                    break;
                case SC_A_REQ_ATTRIBUTE:
                    String attrName = readString(in);
                    String attrValue = readString(in);
                    if (log.isDebugEnabled())
                        log.debug("Request attribute: " + attrName + " = " + attrValue);
                    req.getAttributes().put(attrName, attrValue);
                    break;
                case SC_A_SSL_KEY_SIZE:
                    secure = true;
                    req.getAttributes().put("javax.servlet.request.key_size", "" + in.readShort());
                    break;
                default:
                    log.warn("Unknown attribute type: " + attr);
                    break;
            }
            attr = in.readByte();
        }
        // The query string arrives as an attribute and is joined back on, so "/app" with "a=1"
        // becomes "/app?a=1".
        if (queryString != null)
            requestUri = requestUri + '?' + queryString;
        req.setRequestURI(requestUri);
        extractSessionFromUrl(req);
        if (log.isDebugEnabled())
            log.debug("Synthesized request URI: " + req.getRequestURI());

        req.setSecure(secure);
    }

    /**
     * Writes, in order: status code, status message, header count, then every cookie and header as
     * a name or code followed by a value string.
     */
    void writeResponseHeader(ResponseOutputStream out, ConnectionContext xchg) throws IOException {
        // Both the stream written here and the servlet stream are switched to chunked framing, so
        // the header and any body that follows go out as AJP packets.
        out.setChunkedMessage(true);
        ResponseOutputStream cos = xchg.getServletOutputStream();
        cos.setChunkedMessage(true);
        d response = xchg.getResponse();
        DataOutputStream dos = new DataOutputStream(out);
        log.debug("StatusCode: " + response.getStatusCode());
        dos.writeShort(response.getStatusCode());
        writeString(dos, response.getStatusMessage());

        Map headers = response.getHeaders();
        // A "Status" entry is removed so it is not sent as an ordinary header, since the status
        // goes in the status code field.
        headers.remove("Status");

        if (response.getContentType() != null)
            headers.put("Content-Type", response.getContentType());

        int contentLength = cos.getContentLength();
        // -1 means the servlet stream does not know the length, and then no Content-Length header
        // is added.
        if (contentLength != -1)
            headers.put("Content-Length", Integer.toString(contentLength));

        List cookies = response.getCookies();
        int nHeaders = headers.size();
        int nCookies = cookies.size();
        // The count is computed before the loops, with one per header name plus one per cookie.
        dos.writeShort(nHeaders + nCookies);

        for (int index = 0; index < nCookies; index++) {
            Cookie cookie = (Cookie) cookies.get(index);
            dos.writeShort(SET_COOKIE_SC);
            writeString(dos, HeaderUtil.toHeaderCookie(cookie, ""));
        }
        for (Iterator it = headers.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            Object headerValue = headers.get(key);
            Integer sc = (Integer) header2SC.get(key);
            // A header value is either a single String or an ArrayList of Strings, and each list
            // element is written as its own name-value pair.
            if (headerValue instanceof ArrayList) {
                for (Iterator j = ((ArrayList) headerValue).iterator(); j.hasNext(); ) {
                    String elem = (String) j.next();
                    if (log.isDebugEnabled())
                        log.debug("Header: " + key + " = " + elem);
                    if (sc != null)
                        dos.writeShort(sc);
                    else
                        writeString(dos, key);
                    writeString(dos, elem);
                }
            } else {
                String value = (String) headerValue;
                if (log.isDebugEnabled()) {
                    log.debug("Header: " + key + " = " + value);
                }
                if (sc != null)
                    dos.writeShort(sc);
                else
                    writeString(dos, key);
                writeString(dos, value);
            }
        }
    } /* writeResponseHeader */

    /**
     * Writes the frame template so that it ends at prologPos, patches the length fields into it,
     * and returns the template length.
     */
    int writeChunkProlog(byte[] buf, int prologPos, int bodyEndPos, boolean isHeader) {
        if (isHeader) {
            System.arraycopy(HEADER_CHUNK_PROLOG, 0, buf, prologPos - HEADER_CHUNK_PROLOG.length, HEADER_CHUNK_PROLOG.length);
            // The +1 covers the zero byte that writeChunkEpilog adds after a header chunk, so 100
            // header bytes give a length field of 101.
            int empty = bodyEndPos - prologPos + 1;
            buf[prologPos - 3] = (byte) ((empty & 0xff00) >> 8);
            buf[prologPos - 2] = (byte) (empty & 0xff);
            return HEADER_CHUNK_PROLOG.length;
        } else {
            System.arraycopy(BODY_CHUNK_PROLOG, 0, buf, prologPos - BODY_CHUNK_PROLOG.length, BODY_CHUNK_PROLOG.length);
            // A body chunk carries two lengths: the packet length is the data length plus 4, and
            // the data length itself follows it, so 100 bytes of data give 104 and 100.
            int empty = bodyEndPos - prologPos;
            buf[prologPos - 5] = (byte) (((empty + 4) & 0xff00) >> 8);
            buf[prologPos - 4] = (byte) ((empty + 4) & 0xff);
            buf[prologPos - 2] = (byte) ((empty & 0xff00) >> 8);
            buf[prologPos - 1] = (byte) (empty & 0xff);
            return BODY_CHUNK_PROLOG.length;
        }
    } /* writeChunkProlog */

    /**
     * Returns how many bytes were added after bodyEnd: one zero byte for a header chunk, plus the
     * last-chunk epilog when forceEpilog2 is set.
     */
    int writeChunkEpilog(byte[] buf, int prologPos, int bodyEnd, boolean forceEpilog2, boolean isBody) {
        int ch = 0;

        if (!isBody) {
            buf[bodyEnd++] = 0;
            ch++;
        }
        if (forceEpilog2) {
            System.arraycopy(LAST_CHUNK_EPILOG, 0, buf, bodyEnd, LAST_CHUNK_EPILOG.length);
            ch += LAST_CHUNK_EPILOG.length;
        }
        return ch;
    } /* writeChunkEpilog */

    int maxChunkProlog() {
        return Math.max(HEADER_CHUNK_PROLOG.length, BODY_CHUNK_PROLOG.length);
    } /* maxChunkProlog */

    /**
     * Room for the worst case in writeChunkEpilog, the zero byte and the last-chunk epilog
     * together.
     */
    int maxChunkEpilog() {
        return 1 + LAST_CHUNK_EPILOG.length;
    } /* maxChunkEpilog */

    /**
     * Every incoming chunk frame is taken as 6 bytes; -1 means the space available cannot hold
     * even one frame.
     */
    int getChunkPrologLength(byte[] buf, int epilogEndPos, int maxChunkLength) {
        final int MIN_CHUNK_LENGTH = 6;
        if (maxChunkLength < MIN_CHUNK_LENGTH)
            return -1;
        return MIN_CHUNK_LENGTH;
    }/* getChunkPrologLength */

    /**
     * Takes the data length from bytes 4-5 after prologEndPos and the packet length from bytes
     * 2-3, then returns the data length.
     */
    int readChunkProlog(byte[] buf, int prologEndPos, int maxChunkLength, int contentLength, ConnectionContext xchg) {
        int currentChunkLength = (buf[prologEndPos + 4] & 0xff) << 8 | (buf[prologEndPos + 5] & 0xff);
        int chunkLength = (buf[prologEndPos + 2] & 0xff) << 8 | (buf[prologEndPos + 3] & 0xff);
        if (log.isDebugEnabled()) {
            log.debug("buffer: " + buf[0] + ", " + buf[1] + ", " + buf[2] + ", " + buf[3] + ", " + buf[4] + ", " + buf[5]);
            log.debug("Chunk length: " + currentChunkLength + "/" + chunkLength + ", readPos: " + prologEndPos + " content left: " + contentLength);
        }

        /* If there are still bytes left on server, request them. */
        int bytesLeft = contentLength - currentChunkLength;
        if (bytesLeft > 0) {
            int maxBytes = Math.min(bytesLeft, 32767);
            if (log.isDebugEnabled()) {
                log.debug(bytesLeft + " bytes still left on server, "
                        + "asking for " + maxBytes + " bytes in next chunk");
            }
            // The template is cloned so the shared static array is not changed when the requested
            // size is patched in at bytes 5 and 6.
            byte[] chunkMsg = (byte[]) GET_BODY_CHUNK_MSG.clone();
            chunkMsg[5] = (byte) ((maxBytes & 0xff00) >> 8);
            chunkMsg[6] = (byte) (maxBytes & 0xff);
            try {
                xchg.getSocket().getOutputStream().write(chunkMsg, 0, chunkMsg.length);
                log.debug("Wrote: \n" + v.printArray(chunkMsg, 0, chunkMsg.length));
            } catch (IOException ioe) {
                // A failed write is logged but not thrown, so the method still returns the current
                // chunk length.
                log.error("Error writing GET_BODY_CHUNK message", ioe);
            }
        }
        return currentChunkLength;
    } /* readChunkProlog */

    /**
     * Incoming chunks have no trailer after their data.
     */
    int getChunkEpilogLength() {
        return 0;
    }

    private static final Category log = Category.getInstance(Ajp13Protocol.class);

} /* Ajp13Protocol */
