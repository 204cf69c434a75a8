package com.obnefen.eas.e;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** An input provider fetches contents from a relative URL
 */
public interface InputProvider {

    /** Open an input stream with the relative URL <code>url</code>
     */
    public InputStream open(String url, String encoding)
        throws FileNotFoundException;
}
