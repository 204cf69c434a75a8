package com.obnefen.eas.naming.protocol.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Category;

/**
 * URL context factory for java: URLs. The java:comp context is the one of the component the
 * current thread works for; containers set it around each call and restore the old one after.
 */
public class javaURLContextFactory implements ObjectFactory {
    private static final Category log = Category.getInstance(javaURLContextFactory.class);

    private static final ThreadLocal javaCompContext = new ThreadLocal();

    /**
     * Returns the java:comp context of the current thread, or null when none is set.
     */
    public static Context getJavaCompContext() {
        return (Context) javaCompContext.get();
    }

    /**
     * Sets the java:comp context of the current thread; null clears it.
     */
    public static void setJavaCompContext(Context ctx) {
        javaCompContext.set(ctx);
    }

    /**
     * With no URL, returns the current java:comp context, which resolves full java: names; with a
     * URL (or several), looks it up there.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
            throws Exception {
        Context ctx = getJavaCompContext();
        if (ctx == null) {
            throw new NameNotFoundException("no java:comp context for this thread");
        }
        if (obj == null) {
            return ctx;
        }
        if (obj instanceof String) {
            return ctx.lookup((String) obj);
        }
        if (obj instanceof String[]) {
            String[] urls = (String[]) obj;
            NamingException last = null;
            for (int i = 0; i < urls.length; i++) {
                try {
                    return ctx.lookup(urls[i]);
                } catch (NamingException ex) {
                    if (log.isDebugEnabled()) {
                        log.debug("cannot resolve " + urls[i], ex);
                    }
                    last = ex;
                }
            }
            if (last != null) {
                throw last;
            }
        }
        return null;
    }
}
