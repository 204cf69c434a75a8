package dk.allavan.corba.core;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.Socket;

import org.apache.log4j.Category;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.InputStream;
import org.omg.IOP.ServiceContext;
import org.omg.SendingContext.CodeBase;
import org.omg.SendingContext.CodeBaseHelper;

/**
 * Helpers shared by the ORB's connections and transports.
 */
public final class A {
    static Category log = Category.getInstance(A.class);

    /** Service context id of the SendingContextRunTime. */
    static final int SENDING_CONTEXT_RUNTIME = 6;

    /** Service context id of UnknownExceptionInfo. */
    static final int UNKNOWN_EXCEPTION_INFO = 9;

    /**
     * CDR alignment counts from the start of the message or encapsulation (the GIOP rule) unless
     * dk.allavan.corba.align0 is set to false, when it counts from the buffer's offset.
     */
    static final boolean align0 = Boolean.valueOf(System.getProperty("dk.allavan.corba.align0", "true")).booleanValue();

    private A() {
    }

    /**
     * Describes a socket as local and remote end points, for logs and names.
     */
    public static String socketName(Socket s) {
        if (s == null)
            return "<no socket>";
        return new StringBuffer().append(s.getLocalAddress().getHostAddress()).append(':')
                .append(s.getLocalPort()).append("->").append(s.getInetAddress() == null ? "?" : s.getInetAddress().getHostAddress())
                .append(':').append(s.getPort()).toString();
    }

    /**
     * The interface definition of a servant, as the interface repository holds it.
     */
    public static org.omg.CORBA.Object get_interface(org.omg.PortableServer.Servant servant) {
        return servant._get_interface_def();
    }

    /**
     * Hands back ex for throwing, after logging where it arose when debugging.
     */
    public static SystemException systemException(SystemException ex) {
        if (log.isDebugEnabled())
            log.debug("system exception raised", ex);
        return ex;
    }

    /**
     * Returns a new array, of the component type of arr, holding arr's elements and elem last.
     */
    public static Object[] addArrayElement(Object[] arr, Object elem) {
        Object[] result = (Object[]) Array.newInstance(arr.getClass().getComponentType(), arr.length + 1);
        System.arraycopy(arr, 0, result, 0, arr.length);
        result[arr.length] = elem;
        return result;
    }

    /**
     * The code base the peer sent in its SendingContextRunTime service context, or null.
     */
    public static CodeBase getSendingContextRuntime(ServiceContext[] scl, ORB orb) {
        if (scl == null)
            return null;
        for (int i = 0; i < scl.length; i++) {
            if (scl[i].context_id == SENDING_CONTEXT_RUNTIME) {
                CdrInputStream in = new CdrInputStream(scl[i].context_data, orb);
                in.__readEndian();
                try {
                    return CodeBaseHelper.narrow(in.read_Object());
                } catch (SystemException ex) {
                    log.debug("cannot read sending context runtime", ex);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Writes a system exception as a reply body: repository id, minor code, completion status.
     */
    public static void marshalSystemException(CdrOutputStream out, SystemException ex) {
        String name = ex.getClass().getName();
        String id;
        if (name.startsWith("org.omg."))
            id = "IDL:omg.org/" + name.substring(8).replace('.', '/') + ":1.0";
        else
            id = "IDL:" + name.replace('.', '/') + ":1.0";
        out.write_string(id);
        out.write_ulong(ex.minor);
        out.write_ulong(ex.completed.value());
    }

    /**
     * An UnknownExceptionInfo service context carrying the Java exception behind an UNKNOWN.
     */
    public static ServiceContext getServiceContextForUnknownException(Throwable ex, ORB orb) {
        CdrOutputStream out = new CdrOutputStream(null, orb, null);
        out.__writeEndian();
        out.write_value(ex);
        return new ServiceContext(UNKNOWN_EXCEPTION_INFO, out.__getByteArray());
    }

    /**
     * Reads a system exception from a reply body: repository id, minor code, completion status.
     * An id of no known exception class gives UNKNOWN.
     */
    public static SystemException unmarshalSystemException(InputStream in) {
        String id = in.read_string();
        int minor = in.read_ulong();
        CompletionStatus completed = CompletionStatus.from_int(in.read_ulong());

        String name = id;
        if (name.startsWith("IDL:"))
            name = name.substring(4);
        int colon = name.lastIndexOf(':');
        if (colon > 0)
            name = name.substring(0, colon);
        if (name.startsWith("omg.org/"))
            name = "org.omg." + name.substring(8);
        name = name.replace('/', '.');

        try {
            Class clazz = Class.forName(name);
            if (SystemException.class.isAssignableFrom(clazz)) {
                Constructor ctor = clazz.getConstructor(new Class[] { String.class, Integer.TYPE, CompletionStatus.class });
                return (SystemException) ctor.newInstance(new Object[] { "remote: " + id, new Integer(minor), completed });
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled())
                log.debug("unknown system exception " + id, ex);
        }
        return new UNKNOWN(id, minor, completed);
    }
}
