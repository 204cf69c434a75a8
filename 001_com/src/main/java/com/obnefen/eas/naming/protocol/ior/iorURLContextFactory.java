/*
 * Holds a single log4j Category named after this class and hands it out through the protected
 * log() method.
 */
package com.obnefen.eas.naming.protocol.ior;

import com.obnefen.eas.naming.s;

import org.apache.log4j.Category;

public class iorURLContextFactory extends s {
    private static final Category log = Category.getInstance(iorURLContextFactory.class);

    protected Category log() {
        return log;
    }
}
