package com.obnefen.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Category;

public class Md5Util {
    static final Category log =
            Category.getInstance(Md5Util.class) ;

    /**
     * Returns the MD5 digest of the string as a hex string,
     * or null if MD5 is not available.
     */
    public static String md5(String input)
    {
        try
        {
            MessageDigest aMD5MessageDigest = MessageDigest.getInstance("MD5") ;
            // getBytes uses the platform default charset, so non-ASCII input can give different
            // digests on machines with different defaults.
            aMD5MessageDigest.update(input.getBytes()) ;
            byte[] digestBytes = aMD5MessageDigest.digest() ;

            return v.toHexString(digestBytes, 0, digestBytes.length) ;
        }
        catch (NoSuchAlgorithmException nsae)
        {
        	log.error(nsae);
            return null ;
        }
    }
}
