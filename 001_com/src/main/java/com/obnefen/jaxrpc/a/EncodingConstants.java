/*
 * Boolean and byte codes for the encoded and literal part uses; MAXSERIALIZERTYPES equals the
 * number of byte codes, 0 and 1.
 */
package com.obnefen.jaxrpc.a;

public interface EncodingConstants {
    // Should be same as MessageBase
    public static final boolean ENCODED = false;

    public static final boolean LITERAL = true;
    
    public static final byte ENCODEDNUM = 0;
    
    public static final byte LITERALNUM = 1;
    
    static final public byte MAXSERIALIZERTYPES = 2;
}
