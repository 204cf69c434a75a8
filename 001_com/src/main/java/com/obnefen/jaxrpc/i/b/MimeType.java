/*
 * Java type for MIME content, with accessors for content type and encoding, and int codes 1 to 7,
 * IMAGE through ANY, to compare with getType.
 */
package com.obnefen.jaxrpc.i.b;

public interface MimeType extends JavaType {

    public static final int IMAGE=1;
    public static final int JPEGIMAGE=2;
    public static final int GIFIMAGE=3;
    public static final int MULTIPART=4;
    public static final int SOURCE=5;
    public static final int TEXT=6;
    public static final int ANY=7;

    public int getType();

    public String getContentType();

    public String getEncoding();

}
