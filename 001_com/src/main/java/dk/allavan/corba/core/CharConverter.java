package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.IOP.ServiceContext;

/**
 * Abstract class encapsulating strategies for converting between the native java
 * representation and the <em>code sets</em> used for communication over giop
 *
 * @see dk.allavan.corba.core.GiopConverter
 */

public abstract class CharConverter {

    static Category log = Category.getInstance("dk.allavan.corba.core.CharConverter");

    abstract void write_char(CdrOutputStream out, char data);

    abstract void write_string(CdrOutputStream out, String data);

    abstract char read_char(CdrInputStream in);

    abstract String read_string(CdrInputStream in);


    abstract void write_wchar(CdrOutputStream out, char data);

    abstract void write_wstring(CdrOutputStream out, String data);

    abstract String read_wstring(CdrInputStream in);

    abstract char read_wchar(CdrInputStream in);


    static CharConverter localConverter;

    /**
     * Created on the first call, then the same GIOP 1.2 converter is returned to every later
     * caller.
     */
    static CharConverter getDefaultConverter() {
        if (localConverter == null) {
            localConverter = new GiopConverter(1, 2);
        }
        return localConverter;
    }

    /**
     * Returns the converter to use for giop communication with the given GIOP version.
     * The service contexts are not consulted.
     *
     * @param context service contexts from target connection
     * @param major GIOP major version that have been agreed upon with target connection
     * @param minor GIOP minor version that have been agreed upon with target connection
     * @return a CharConverter object implementing the strategies for char data marshalling
     */
    public static CharConverter getConverter(ServiceContext[] context, int major, int minor) {
        if (log.isDebugEnabled())
            log.debug("getConverter GIOP " + major + "." + minor);

        // Each call builds a new converter. Converters for the same minor version still compare
        // equal, because equality looks only at the minor version.
        CharConverter cc = new GiopConverter(major, minor);
        return cc;
    }

    /**
     * Empty context array, passed when a caller has only a GiopVersion.
     */
    final static ServiceContext[] __SCL = new ServiceContext[0];

    /**
     * Same as getConverter with no service contexts, so only the version decides the result.
     */
    static CharConverter getConverter(ProfileInfo gv) {
        return getConverter(__SCL, gv.major, gv.minor);
    }

}
