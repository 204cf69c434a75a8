/*
 * Holds one HTTP request read from a connection and answers servlet-style questions about it:
 * headers, parameters, cookies, locales, body and socket addresses. The connection supplies the
 * body stream, output stream and socket. init() clears the per-request state so the object can be
 * reused for the next request, and the package setters then fill in method, URI, protocol and
 * headers. Query string, parameters, locales, cookies, encoding and socket details are computed on
 * first access and cached in fields. The body is read by only one consumer: getInputStream() and
 * getReader() refuse each other, and POST form parsing reads the same stream.
 */
package com.obnefen.eas.http;

import com.obnefen.util.w;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;

import org.apache.log4j.Category;

@SuppressWarnings("rawtypes")
class HttpRequest implements com.obnefen.eas.api.f.b {
    /**
     * Every debug message in this class is built inside an isDebugEnabled() check, so the string
     * building costs nothing when debug logging is off.
     */
    final static Category log = Category.getInstance(HttpRequest.class);
    /**
     * Connection this request belongs to; it provides the body stream, the output stream told
     * about HEAD requests, and the socket used for address and port lookups.
     */
    private ConnectionContext connectionContext;
    /**
     * Body stream, fetched again from the connection on each init(); getInputStream(), getReader()
     * and POST parameter parsing all read from this one stream.
     */
    private ChunkedInputStream servletInputStream;

    /**
     * Allocated on first request only and kept across init() calls, so header reading reuses one
     * array for the life of this object.
     */
    private char[] headerLineBuffer;
    private com.obnefen.util.c headers = new com.obnefen.util.c(new w());

    private String requestURI;
    /**
     * Cache for getDecodedRequestURI(), filled on its first call and cleared by init().
     */
    private String decodedRequestURI;
    private String method;
    private String queryString;
    /**
     * Set once getReader() succeeds; getInputStream() then throws.
     */
    private boolean usingReader;
    /**
     * Set once getInputStream() is called; getReader() then throws.
     */
    private boolean usingInputStream;
    private boolean secure;
    private String remoteUser;
    private String remoteAddr;
    private String remoteHost;
    private int remotePort;
    private String serverName;
    private int serverPort;
    private String localName;
    private String localAddr;
    private int localPort;
    private String sessionId;
    private String encoding;
    /**
     * Protocol version, reset to 1.1 by init() until setProtocol() supplies the parsed value.
     */
    private int majorVersion;
    private int minorVersion;
    private String contextPath;
    private String authType;
    /**
     * Parsed Cookie headers; stays null until getCookies() finds at least one cookie, so a request
     * without cookies is parsed again on each call.
     */
    private Cookie[] cookies;
    /**
     * Holds cookies passed to addCookie() while the cookies array is still null.
     */
    private ArrayList addedCookies = new ArrayList();
    /**
     * Locales in preference order; null means Accept-Language has not been parsed yet for this
     * request.
     */
    private ArrayList locales;
    /**
     * Parameter name to String[] of values in arrival order, query values before body values; null
     * means not built yet.
     */
    private Map parameters;
    private Map attributes = new HashMap();
    private BufferedReader reader;

    /**
     * Keeps only the connection; init() must run before use because it is what fetches the body
     * stream.
     */
    HttpRequest(ConnectionContext connectionContext) {
        this.connectionContext = connectionContext;
    }

    void init() {
        // Taken from the connection each time, so a new request never reads through the previous
        // request's stream.
        this.servletInputStream = this.connectionContext.getServletInputStream();
        this.locales = null;
        this.headers.clear();
        this.usingReader = false;
        this.usingInputStream = false;
        this.secure = false;
        this.reader = null;
        this.decodedRequestURI = null;
        this.attributes.clear();
        this.queryString = null;
        this.parameters = null;
        this.cookies = null;
        this.addedCookies.clear();
        this.encoding = null;
        this.contextPath = null;
        this.authType = null;
        this.remoteUser = null;
        this.remoteAddr = null;
        this.remoteHost = null;
        this.remotePort = 0;
        this.serverName = null;
        this.serverPort = 0;
        this.localName = null;
        this.localAddr = null;
        this.localPort = 0;
        // HTTP/1.1 is assumed until setProtocol() is called with the version from the request
        // line.
        this.majorVersion = 1;
        this.minorVersion = 1;
        this.sessionId = null;
    }

    /**
     * The size argument only matters on the first call; later calls return the existing array
     * whatever size is asked, so callers get an array of the first requested length.
     */
    char[] getHeaderLineBuffer(int size) {
        if (this.headerLineBuffer == null) {
            this.headerLineBuffer = new char[size];
        }

        return this.headerLineBuffer;
    }

    // Access to request headers
    public com.obnefen.util.c getHeaderMap() {
        return this.headers;
    }

    /**
     * Runs at most once per request: a non-null list returns at once, and a null header leaves an
     * empty list. For example "da, en-gb;q=0.8, en;q=0.7" yields keys -1.0, -0.8 and -0.7 and the
     * list da, en-gb, en. Entries with the same weight keep their header order.
     */
    protected void parseLocales(String acceptedLanguages) {
        if (this.locales != null)
            return;

        this.locales = new ArrayList();

        if (acceptedLanguages == null)
            return;

        TreeMap languages = new TreeMap();

        // Spaces and tabs are removed first so that "en ; q=0.5" still contains the exact ";q="
        // marker searched for below.
        StringBuffer buffer = new StringBuffer();
        int size = acceptedLanguages.length();
        for (int i = 0; i < size; i++) {
            char c = acceptedLanguages.charAt(i);
            if (c != ' ' && c != '\t')
                buffer.append(c);
        }

        acceptedLanguages = buffer.toString();
        size = acceptedLanguages.length();
        for (int begin = 0; begin < size;) {
            int end = acceptedLanguages.indexOf(',', begin);
            String current;
            if (end == -1) {
                current = acceptedLanguages.substring(begin).trim();
                begin = size;
            }
            else {
                current = acceptedLanguages.substring(begin, end).trim();
                begin = end + 1;
            }

            double qualityValue = 1.0;
            // Everything after ";q=" must parse as a double, so a weight followed by further
            // parameters falls into the catch and gets 0.0.
            int qualityIndex = current.indexOf(";q=");
            if (qualityIndex >= 0) {
                try {
                    qualityValue = Double.parseDouble(current.substring(qualityIndex + 3));
                }
                catch (NumberFormatException e) {
                    // An unparsable weight sorts the entry last instead of dropping it.
                    qualityValue = 0.0;
                }

                current = current.substring(0, qualityIndex);
            }

            String language = null;
            String country = null;

            // Splits only at the first '-', so "zh-Hant-TW" gives language "zh" and country
            // "Hant-TW".
            int countryIndex = current.indexOf("-");
            if (countryIndex < 0) {
                language = current;
                country = "";
            }
            else {
                language = current.substring(0, countryIndex);
                country = current.substring(countryIndex + 1);
            }

            // Insert into languages, with decreasing order.
            Locale locale = new Locale(language, country);
            // The weight is negated because TreeMap iterates keys in ascending order; -1.0 comes
            // before -0.5, giving highest quality first.
            Double quality = new Double(-qualityValue);

            // Locales with equal weight share one list, so duplicates of a weight do not overwrite
            // each other.
            ArrayList currentLocales = (ArrayList) languages.get(quality);
            if (currentLocales == null) {
                currentLocales = new ArrayList();
                languages.put(quality, currentLocales);
            }

            currentLocales.add(locale);
        }

        // Flattens the sorted groups into the cached list that getLocale() and getLocales() read.
        Iterator iter = languages.keySet().iterator();
        while (iter.hasNext()) {
            ArrayList currentLocales = (ArrayList) languages.get((Double) iter.next());
            Iterator iter2 = currentLocales.iterator();
            while (iter2.hasNext())
                this.locales.add((Locale) iter2.next());
        }
    }

    public Object setAttribute(String key, Object value) {
        if (log.isDebugEnabled()) {
            // Logs only the value's class name, not its contents.
            log.debug(new StringBuffer("setAttribute(").append(key).append(") = ").append(value == null ? "null" :
                    new StringBuffer(" [object of type ")
                    .append(value.getClass().getName()).append("]").toString()).toString());
        }

        // Returns the value previously stored under the key, or null if there was none.
        return this.attributes.put(key, value);
    }

    @SuppressWarnings("unchecked")
    Map getAttributes() {
        return this.attributes;
    }

    public Object getAttribute(String key) {
        Object value = this.attributes.get(key);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("getAttribute(").append(key).append(" -> ").append(value).toString());
        }

        return value;
    }

    public Enumeration getAttributeNames() {
        if (log.isDebugEnabled()) {
            log.debug("getAttributeNames");
        }
        // Key names are copied into a new array, so the enumeration shows the names present at
        // call time even if attributes change afterwards.
        String[] keys = new String[this.attributes.size()];
        this.attributes.keySet().toArray(keys);
        return com.obnefen.util.CollectionUtil.createEnumeration(keys);
    }

    public Object removeAttribute(String key) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("removeAttribute(").append(key).append(")").toString());
        }

        return this.attributes.remove(key);
    }

    /**
     * An explicit value takes precedence; getQueryString() only derives one from the URI while
     * this field is null.
     */
    void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {

        // Derived from the raw request URI: the text after the first '?' up to a following '#' if
        // any, trimmed. "/a?x=1#top" gives "x=1". With no '?' the result stays null and is
        // computed again on the next call. requestURI must be set before this runs.
        if (this.queryString == null) {
            int index = this.requestURI.indexOf('?');
            if (index != -1) {
                int fragIndex = this.requestURI.indexOf('#', index);
                if (fragIndex != -1) {
                    this.queryString = this.requestURI.substring(index + 1, fragIndex).trim();
                }
                else {
                    this.queryString = this.requestURI.substring(index + 1).trim();
                }
            }
        }

        return this.queryString;
    }

    public void setRemoteUser(String user) {
        this.remoteUser = user;
    }

    public String getRemoteUser() {
        return this.remoteUser;
    }

    /**
     * Query parameters come first; for a POST, form fields from the body are added, with body
     * values appended after query values of the same name. Any Throwable is logged rather than
     * thrown, so callers get whatever map was built up to the failure.
     */
    @SuppressWarnings("unchecked")
    void buildParameters() {
        try {
            String query = this.getQueryString();
            if (query != null) {
                // Uses the request's character encoding for percent decoding; parseQueryString
                // falls back to ISO8859_1 when it is null.
                this.parameters = parseQueryString(query, this.getCharacterEncoding());
            }
            else
                this.parameters = new HashMap();

            // Se vi har sendt en post så tag også koden fra det med
            if ("POST".equalsIgnoreCase(method)) {
                String contenttype = getContentType();
                // The body is treated as form data when no Content-Type is given or it is
                // urlencoded; any other type leaves the body unread for the servlet.
                if (contenttype == null || contenttype.startsWith("application/x-www-form-urlencoded")) {
                    // This reads the body stream to its end, so after a form POST has been parsed,
                    // getInputStream() and getReader() have no form data left to read.
                    Map formData = parsePostData();
                    if (log.isDebugEnabled())
                        log.debug(new StringBuffer("buildParameters, formData size ").append(formData.size()).toString());
                    Iterator iterator = formData.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object key = entry.getKey();
                        String[] paramvalue = (String[]) parameters.get(key);
                        String[] entryvalue = (String[]) entry.getValue();
                        if (log.isDebugEnabled()) {
                            log.debug(new StringBuffer("buildParameters, key ").append(key).append(" paramvalue ")
                                    .append(printStringArray(paramvalue)).append(" entryvalue ").append(
                                            printStringArray(entryvalue)).toString());
                        }
                        if (paramvalue == null) {
                            parameters.put(key, entryvalue);
                        }
                        else {
                            // Example: query "a=1" and body "a=2" give parameters a = ["1", "2"].
                            String[] mergedvalue = new String[paramvalue.length + entryvalue.length];

                            for (int i = 0; i < paramvalue.length; i++) {
                                mergedvalue[i] = paramvalue[i];
                            }

                            for (int i = 0; i < entryvalue.length; i++) {
                                mergedvalue[paramvalue.length + i] = entryvalue[i];
                            }
                            if (log.isDebugEnabled()) {
                                log.debug(new StringBuffer("buildParameters, key ").append(key).append(" mergedvalue ")
                                        .append(printStringArray(mergedvalue)).toString());
                            }

                            parameters.put(key, mergedvalue);
                        }
                    }
                }
            }

        }
        catch (Throwable e) {
            log.error("buildParameters", e);
        }
    }

    /**
     * Renders an array for debug output as "[x][y]", an empty array as "", and null as "(null)".
     */
    private String printStringArray(String[] parray) {
        String ret = "";
        if (parray != null) {
            for (int i = 0; i < parray.length; i++) {
                ret = new StringBuffer(String.valueOf(ret)).append("[").append(parray[i]).append("]")
                        .toString();
            }
        }
        else
            ret = "(null)";
        return ret;
    }

    public String getCharacterEncoding() {
        // A value from setCharacterEncoding() or an earlier Content-Type match is returned without
        // reparsing.
        if (this.encoding != null)
            return this.encoding;

        String type = this.getContentType();
        // Uses charsetPattern, so "text/html; charset=\"UTF-8\"" yields UTF-8, which is then
        // cached. With no match, null is returned and nothing is cached, so the header is checked
        // again on the next call; callers pick their own default.
        if (type != null && type.indexOf("charset") > -1) {
            // Extract charset field

            Matcher matcher = charsetPattern.matcher(type);
            if (matcher.find()) {
                this.encoding = type.substring(matcher.start(1), matcher.end(1));
                return this.encoding;
            }
        }

        return null;
    }

    public int getContentLength() {
        // Whatever length the body stream reports; parsePostData() treats zero or less as unknown.
        return this.servletInputStream.getContentLength();
    }

    public String getContentType() {
        return this.getHeader("Content-Type");
    }

    public ServletInputStream getInputStream() {
        // Calling this repeatedly is allowed; it only refuses once getReader() has claimed the
        // body.
        if (usingReader)
            throw new IllegalStateException("getReader() already called");

        this.usingInputStream = true;
        return this.servletInputStream;
    }

    public java.util.Locale getLocale() {
        if (log.isDebugEnabled())
            log.debug("getLocale");

        // Parses Accept-Language on first use. If the header is missing or yields no locales, the
        // JVM default locale is returned.
        if (this.locales == null)
            this.parseLocales(this.getHeader("Accept-Language"));

        if (this.locales.size() > 0)
            return (java.util.Locale) this.locales.get(0);

        return java.util.Locale.getDefault();
    }

    public Enumeration getLocales() {
        if (log.isDebugEnabled())
            log.debug("getLocales");

        if (this.locales == null)
            this.parseLocales(this.getHeader("Accept-Language"));

        // The default locale is added to the cached list itself, so later calls to getLocale()
        // return it as well.
        if (this.locales.size() == 0)
            this.locales.add(java.util.Locale.getDefault());

        return com.obnefen.util.CollectionUtil.createEnumeration(this.locales);
    }

    /**
     * Parse the query string from the query string and return its arguments.
     */
    static Map parseQueryString(String query, String encoding) {
        // Splits on '&' and then on the first '='; for example "a=1&b&a=%32" gives a = ["1", "2"]
        // and b = [""]. A bad percent escape or unknown encoding is logged, and the pairs parsed
        // before it are still returned.
        Map result = new HashMap();

        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("parseQueryString: ").append(query).toString());
        }
        try {
            if (query == null || "".equals(query)) {

                return result;
            }

            // ISO8859_1 is used whenever no request encoding is known.
            if (encoding == null)
                encoding = "ISO8859_1";

            int begin = 0;
            while (begin < query.length()) {
                String param = null;

                int end = query.indexOf('&', begin);
                if (end == -1) {
                    param = query.substring(begin);
                    begin = query.length();
                }
                else {
                    param = query.substring(begin, end);
                    begin = end + 1;
                }
                if (log.isDebugEnabled())
                    log.debug(new StringBuffer("parseQueryString: param ").append(param).toString());
                int index = param.indexOf('=');

                String key = null;
                String value = null;
                if (index == -1) {
                    // Empty pieces such as the gap in "a=1&&b=2" are skipped.
                    if (param.length() == 0)
                        continue;
                    // A piece without '=' becomes a key with an empty value, and this key is used
                    // as-is without URL decoding.
                    key = param;
                    value = "";
                }
                else {
                    key = param.substring(0, index);
                    key = URLDecoder.decode(key, encoding);
                    value = param.substring(index + 1);
                    value = URLDecoder.decode(value, encoding);
                }

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("parseQueryString: decoded param ").append(key).append("=").append(value)
                            .toString());
                }

                // A repeated name grows its array by one, copying the old values so their order is
                // kept.
                Object entry = result.get(key);
                if (entry == null) {
                    result.put(key, new String[] { value });
                }
                else {
                    int paramcount = ((String[]) entry).length + 1;
                    String[] newEntry = new String[paramcount];
                    // Copy existing values
                    System.arraycopy(entry, 0, newEntry, 0, ((String[]) entry).length);
                    newEntry[paramcount - 1] = value;
                    result.put(key, newEntry);
                }
            }
        }
        catch (Exception e) {
            log.error("parseQueryString", e);
        }

        return result;
    }

    /**
     * Reads byte by byte until the end of the stream, not until contentLength: bytes before '='
     * form a key, bytes up to the next '&' or the end form its value, and both are URL-decoded.
     * Text with no '=' before the next '&' or the end is dropped, so "flag&a=1" yields only a.
     * Bytes are turned into a String with the platform default charset before percent decoding.
     */
    static Map parseQueryString(InputStream in, int contentLength, String encoding) throws IOException {
        Map paramMap = new HashMap();

        if (log.isDebugEnabled()) {
            log.debug("parseQueryString from InputStream");
        }

        if (encoding == null)
            encoding = "ISO8859_1";

        byte[] buffer = null;
        // contentLength only sizes the first buffer, capped at 8192 bytes; an unknown length of
        // zero or less also starts at 8192.
        if (contentLength > 0)
            buffer = new byte[Math.min(contentLength, 1024 * 8)];
        else
            buffer = new byte[1024 * 8];
        int index = 0;

        String key = null;
        int nextChar;
        while ((nextChar = in.read()) != -1) {

            if (nextChar == '=') {
                // an empty key is skipped
                if (index == 0)
                    continue;
                key = new String(buffer, 0, index);
                // reusing buffer, reset buffer first
                index = 0;
                int n;
                while ((n = in.read()) != -1 && n != '&') {
                    // When full, the buffer doubles, for example from 8192 to 16384 bytes, keeping
                    // what it already holds.
                    if (index == buffer.length) {
                        byte[] newBuffer = new byte[buffer.length * 2];
                        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                        buffer = newBuffer;
                    }
                    buffer[index++] = (byte) n;
                }

                // Value bytes end at '&' or at the end of the stream; the '&' itself is consumed
                // by the inner loop.
                String transport = new String(buffer, 0, index);
                index = 0;

                key = URLDecoder.decode(key, encoding);
                String value = URLDecoder.decode(transport, encoding);

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("parseQueryString: key=\"").append(key).append("\" value=\"").append(
                            value).append("\"").toString());
                }

                Object entry = paramMap.get(key);
                if (entry == null) {
                    paramMap.put(key, new String[] { value });
                }
                else {
                    int paramcount = ((String[]) entry).length + 1;
                    String[] newEntry = new String[paramcount];

                    // Copy existing values
                    System.arraycopy(entry, 0, newEntry, 0, ((String[]) entry).length);
                    newEntry[paramcount - 1] = value;
                    paramMap.put(key, newEntry);
                }
            }
            else if (nextChar == '&') {
                // An '&' reached without a preceding '=' throws away the bytes collected as a key.
                index = 0;
                continue;

            }
            else {
                if (index == buffer.length) {
                    byte[] newBuffer = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                    buffer = newBuffer;
                }
                buffer[index++] = (byte) nextChar;
            }
        }

        return paramMap;
    }

    private Map parsePostData() throws IOException {
        int contentLength = getContentLength();
        Map paramMap = null;
        try {
            paramMap = parseQueryString(this.servletInputStream, contentLength, getCharacterEncoding());
        }
        catch (UnsupportedEncodingException ex) {
            // An unknown character encoding is rethrown as IllegalArgumentException carrying the
            // same message.
            throw new IllegalArgumentException(ex.getMessage());
        }
        return paramMap;
    }

    public String getParameter(String name) {
        try {
            String key = null;
            // Parameters are built on first access and reused until setRequestURI() or init()
            // clears them.
            if (this.parameters == null)
                this.buildParameters();

            Object values = this.parameters.get(name);

            // Only the first of several values is returned; null means the parameter is absent.
            if (values != null)
                key = ((String[]) values)[0];

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("getParameter(").append(name).append(") -> ").append(key).toString());

            return key;
        }
        catch (IllegalArgumentException e) {
            log.error("", e);
            throw e;
        }
    }

    public Map getParameterMap() {
        if (log.isDebugEnabled())
            log.debug("getParameterMap");

        if (this.parameters == null)
            this.buildParameters();

        // Returns the internal map itself, so changes made by the caller change what later
        // getParameter() calls see.
        return this.parameters;
    }

    public Enumeration getParameterNames() {
        if (log.isDebugEnabled())
            log.debug("getParameterNames");

        if (this.parameters == null)
            this.buildParameters();

        return com.obnefen.util.CollectionUtil.createEnumeration(this.parameters.keySet());
    }

    public String[] getParameterValues(String name) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("getParameterValues <- ").append(name).toString());
        }

        if (this.parameters == null)
            this.buildParameters();

        String[] values = null;
        // Returns the internal array for the name, or null when absent.
        values = (String[]) this.parameters.get(name);

        if (log.isDebugEnabled() && values != null) {
            for (int i = 0; i < values.length; i++)
                log.debug(new StringBuffer("getParameterValues -> [").append(i).append("] = ").append(values[i])
                        .toString());
        }

        return values;
    }

    void setProtocol(int major, int minor) {
        this.majorVersion = major;
        this.minorVersion = minor;
    }

    int getProtocolMajorVersion() {
        return this.majorVersion;
    }

    int getProtocolMinorVersion() {
        return this.minorVersion;
    }

    public boolean isProtocol(int major, int minor) {
        // True when this request's version is at least the given one; HTTP/1.1 satisfies (1,0) and
        // (1,1) but not (2,0).
        return (this.majorVersion > major || (this.majorVersion == major && this.minorVersion >= minor));
    }

    public String getProtocol() {
        return new StringBuffer("HTTP/").append(this.majorVersion).append(".").append(this.minorVersion).toString();
    }

    public java.io.BufferedReader getReader()
            throws IOException {
        // Repeated calls return the same reader.
        if (usingReader)
            return reader;

        if (usingInputStream)
            throw new IllegalStateException("getInputStream() already called");

        usingReader = true;
        // The encoding is read when the reader is created; ISO-8859-1 is used when none is known,
        // so setCharacterEncoding() must come before this call to take effect.
        String enc = getCharacterEncoding();
        if (enc == null)
            enc = "ISO-8859-1";

        reader = new ChunkedReader(this.servletInputStream, enc);

        return reader;
    }

    void setRemoteAddr(String addr) {
        this.remoteAddr = addr;
    }

    public String getRemoteAddr() {
        // Taken from the socket on first use unless setRemoteAddr() supplied a value.
        if (this.remoteAddr == null)
            this.remoteAddr = this.connectionContext.getSocket().getInetAddress().getHostAddress();

        return this.remoteAddr;
    }

    /**
     * @return the remote port
     */
    public int getRemotePort() {
        // Zero or negative counts as not yet known, so the socket's port is read.
        if (this.remotePort <= 0)
            this.remotePort = this.connectionContext.getSocket().getPort();
        return remotePort;
    }

    void setRemoteHost(String host) {
        this.remoteHost = host;
    }

    public String getRemoteHost() {
        if (this.remoteHost == null)
            this.remoteHost = this.connectionContext.getSocket().getInetAddress().getHostName();

        return this.remoteHost;
    }

    public String getScheme() {
        // The scheme is decided only by the flag set through setSecure().
        if (secure)
            return "https";
        else
            return "http";
    }

    void setServerName(String name) {
        this.serverName = name;
    }

    public String getServerName() {
        return this.serverName;
    }

    void setServerPort(int port) {
        this.serverPort = port;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    /**
     * @return the local host name
     */
    public String getLocalName() {
        if (localName == null)
            localName = this.connectionContext.getSocket().getLocalAddress().getHostName();
        return localName;
    }

    /**
     * @return the local host address
     */
    public String getLocalAddr() {
        if (localAddr == null)
            localAddr = this.connectionContext.getSocket().getLocalAddress().getHostAddress();
        return localAddr;
    }

    /**
     * @return the local port
     */
    public int getLocalPort() {
        // Zero counts as not yet known.
        if (localPort == 0)
            localPort = this.connectionContext.getSocket().getLocalPort();
        return localPort;
    }

    void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setCharacterEncoding(String env)
            throws java.io.UnsupportedEncodingException {
        // Decoding an empty array checks that the charset name is supported; an unsupported name
        // throws before the field changes. It affects parameters only if they have not been built
        // yet.
        byte[] buffer = new byte[0];
        new String(buffer, env);
        this.encoding = env;
    }

    void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthType() {
        return this.authType;
    }

    void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getContextPath() {
        return this.contextPath;
    }

    public void addCookie(javax.servlet.http.Cookie cookie) {
        // While cookies have not been parsed, added cookies are kept in addedCookies; once parsed,
        // the array is copied with one more slot and the new cookie at the end.
        if (this.cookies == null) {
            this.addedCookies.add(cookie);
        }
        else {
            Cookie[] newCookies = new Cookie[this.cookies.length + 1];
            System.arraycopy(this.cookies, 0, newCookies, 0, this.cookies.length);
            newCookies[this.cookies.length] = cookie;
            this.cookies = newCookies;
        }
    }

    public Cookie[] getCookies() {
        if (log.isDebugEnabled())
            log.debug("getCookies");
        if (this.cookies != null)
            return this.cookies;

        // Each Cookie header value is parsed in order into one list. An empty result returns null
        // without caching, and a non-empty one is cached as the array.
        ArrayList cookies = new ArrayList(1);

        Object[] cookieList = this.headers.getAll("Cookie");

        for (int i = 0; i < cookieList.length; i++) {
            handleCookieHeader(cookies, (String) cookieList[i]);
        }

        if (cookies.size() == 0)
            return null;

        this.cookies = new Cookie[cookies.size()];
        cookies.toArray(this.cookies);

        return this.cookies;
    }

    /**
     * Walks name=value segments separated by ';'. Names starting with '$' are attributes: $Version
     * applies to cookies created after it, while $Path and $Domain change the most recent cookie.
     * For example "$Version=1; a=\"x\"; $Path=/p; b=2" gives cookie a with value x, path /p and
     * version 1, then cookie b with value 2 and version 1.
     */
    private void handleCookieHeader(ArrayList cookies, String cookieHeader) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("cookieHeader=").append(cookieHeader).toString());
        }
        int pos = 0;
        Cookie cookie = null;
        int version = 0;

        while (pos < cookieHeader.length()) {
            int equal = cookieHeader.indexOf('=', pos);
            // Parsing stops as soon as no '=' remains in the rest of the header, leaving the
            // cookies found so far.
            if (equal == -1) {
                log.warn(new StringBuffer("Invalid cookie definition: \"").append(cookieHeader)
                        .append("\" after character position ").append(pos).toString());
                break;
            }

            int semicolon = cookieHeader.indexOf(";", pos);
            int endIndex = -1;

            String cookieName = null;
            String cookieValue = null;
            // If the next ';' comes after the '=' or there is none, the segment is name=value;
            // otherwise the text before the ';' is a name with an empty value.
            if (semicolon == -1 || semicolon >= equal) {
                endIndex = cookieHeader.indexOf(';', equal + 1);
                if (endIndex == -1)
                    endIndex = cookieHeader.length();

                cookieName = cookieHeader.substring(pos, equal).trim();
                cookieValue = cookieHeader.substring(equal + 1, endIndex).trim();
                // A value starting with a quote loses its first and last characters.
                if (cookieValue.length() >= 2 && cookieValue.charAt(0) == '"') {
                    cookieValue = cookieValue.substring(1, cookieValue.length() - 1);
                }
                // Moves past the ';' so the next segment starts after it; at the end of the header
                // this goes past the length and ends the loop.
                pos = endIndex + 1;

            }
            else {
                cookieValue = "";
                endIndex = semicolon;
                cookieName = cookieHeader.substring(pos, endIndex).trim();
                pos = endIndex + 1;

            }

            if (cookieName.startsWith("$")) {
                if ("$Version".equals(cookieName)) {
                    version = Integer.parseInt(cookieValue);
                }
                else if ("$Path".equals(cookieName)) {
                    cookie.setPath(cookieValue);
                }
                else if ("$Domain".equals(cookieName)) {
                    cookie.setDomain(cookieValue);
                }
            }
            else {
                cookie = new Cookie(cookieName, cookieValue);
                cookie.setVersion(version);
                cookies.add(cookie);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("addCookie adding name=").append(cookieName).append(" value=").append(
                            cookieValue).toString());
                }
            }
        }
    }

    public long getDateHeader(String name) {
        // Returns milliseconds since the epoch, -1 when the header is absent, and throws
        // IllegalArgumentException when the date cannot be parsed.
        String date = getHeader(name);

        if (date != null) {
            try {
                return HeaderUtil.fromHeaderDate(date).getTime();
            }
            catch (java.text.ParseException e) {
                throw new IllegalArgumentException(new StringBuffer("Not a valid date format:").append(date)
                        .toString());

            }
        }
        return -1;
    }

    public String getHeader(String name) {
        if (log.isDebugEnabled())
            log.debug(new StringBuffer("getHeader(").append(name).append(") -> ").append(this.headers.get(name))
                    .toString());

        return (String) this.headers.get(name);
    }

    public Enumeration getHeaderNames() {
        Object[] keys = new Object[this.headers.size()];
        this.headers.keySet().toArray(keys);
        return com.obnefen.util.CollectionUtil.createEnumeration(keys);
    }

    public Enumeration getHeaders(String name) {
        return com.obnefen.util.CollectionUtil.createEnumeration(this.headers.getAll(name));
    }

    public int getIntHeader(String name) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("getIntHeader(").append(name).append(")").toString());
        }

        // -1 means the header is absent; a non-numeric value throws NumberFormatException from
        // parseInt.
        String strValue = this.getHeader(name);

        if (strValue != null) {
            return Integer.parseInt(strValue);
        }

        return -1;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
        // Also tells the connection's output stream whether this request uses HEAD, compared
        // without regard to case.
        this.connectionContext.getServletOutputStream().setHeadRequest("HEAD".equalsIgnoreCase(method));
    }

    public String getMethod() {
        return this.method;
    }

    public void setRequestURI(String uri) {
        this.requestURI = uri;

        // Clears the parameters and query string so they are derived again from the new URI; any
        // value set earlier through setQueryString() is discarded too, so that setter must be
        // called after this one.
        this.parameters = null;
        this.queryString = null;
    }

    public String getRequestURI() {
        // Returns the path before '?', or before '#' when there is no '?'; "/a?b#c" and "/a#c"
        // both give "/a".
        if (this.requestURI != null) {
            int index = this.requestURI.indexOf('?');
            if (index == -1)
                index = this.requestURI.indexOf('#');

            if (index != -1)
                return this.requestURI.substring(0, index);
        }
        return this.requestURI;
    }

    public String getDecodedRequestURI() {
        if (this.decodedRequestURI == null) {
            try {
                // Decoded as UTF-8 and cached; URLDecoder also turns '+' into a space.
                this.decodedRequestURI = URLDecoder.decode(this.getRequestURI(), "UTF-8");
            }
            catch (java.io.UnsupportedEncodingException e) {
            }
        }
        return this.decodedRequestURI;
    }

    public StringBuffer getRequestURL() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String getRequestedSessionId() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isRequestedSessionIdFromCookie() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isRequestedSessionIdFromURL() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isRequestedSessionIdFromUrl() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public boolean isRequestedSessionIdValid() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Matches charset= with optional single or double quotes and captures word characters and
     * hyphens in group 1, so "charset='iso-8859-1'" yields iso-8859-1; matching ignores case.
     */
    static Pattern charsetPattern = Pattern.compile("charset=[\"']?((\\w|-)+)[\"']?", Pattern.CASE_INSENSITIVE);
}
