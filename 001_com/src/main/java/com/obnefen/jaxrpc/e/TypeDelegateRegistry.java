/*
 * Selects a delegate of type com.obnefen.jaxrpc.a.c.a for a pair of a Java class and an XML type
 * name, using a single lazily created shared registry. init() fills two maps once: one keyed by
 * Class, one keyed by QName, each holding the shared instance from a getInstance call. Lookup
 * tries the Java class first and the XML name second, so a registered class decides even when the
 * XML type also has an entry. When neither key matches, the result is null and a debug message
 * records both keys.
 */
package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.a.c.A;
import com.obnefen.jaxrpc.a.c.j;
import com.obnefen.jaxrpc.a.c.k;
import com.obnefen.jaxrpc.a.c.l;
import com.obnefen.jaxrpc.a.c.m;
import com.obnefen.jaxrpc.a.c.n;
import com.obnefen.jaxrpc.a.c.o;
import com.obnefen.jaxrpc.a.c.p;
import com.obnefen.jaxrpc.a.c.q;
import com.obnefen.jaxrpc.a.c.r;
import com.obnefen.jaxrpc.a.c.s;
import com.obnefen.jaxrpc.a.c.t;
import com.obnefen.jaxrpc.a.c.u;
import com.obnefen.jaxrpc.a.c.v;
import com.obnefen.jaxrpc.a.c.w;
import com.obnefen.jaxrpc.a.c.x;
import com.obnefen.jaxrpc.a.c.y;
import com.obnefen.jaxrpc.a.c.z;
import com.obnefen.jaxrpc.SoapXsdConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class TypeDelegateRegistry {
    private static final Category log = Category.getInstance( TypeDelegateRegistry.class );
    protected Map javaType2Delegate;
    protected Map xmlType2Delegate;
    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static TypeDelegateRegistry instance = null;

    private TypeDelegateRegistry() {
        init();
    }

    public static TypeDelegateRegistry getInstance() {
        if( instance == null ) {
            instance = new TypeDelegateRegistry();
        }
        return instance;
    }

    /**
     * Example: for byte[].class with XSD_BASE64BINARY, the class map has no byte[] entry, so the
     * XML name selects the delegate.
     */
    public com.obnefen.jaxrpc.a.c.a getTypeDelegate( Class cls, QName typeName ) {
        // Class keys match only by exact equality, so a subclass of a registered class, such as a
        // Date subclass, finds no entry here.
        if( javaType2Delegate.containsKey( cls ) ) {
            return (com.obnefen.jaxrpc.a.c.a) javaType2Delegate.get( cls );
        }
        // A null cls reaches this point because no null key is registered, so the QName alone
        // decides.
        if( xmlType2Delegate.containsKey( typeName ) ) {
            return (com.obnefen.jaxrpc.a.c.a) xmlType2Delegate.get( typeName );
        }
        if( log.isDebugEnabled() ) {
            // This branch lets a null class be logged without calling getName on it.
            if( cls != null ) {
                log.debug( "Could not find type delegate for: " + cls.getName() + " & " + typeName );
            }
            else {
                log.debug( "Could not find type delegate for: null & " + typeName );
            }
        }
        return null;
    }

    protected void init() {
        javaType2Delegate = new HashMap();
        xmlType2Delegate = new HashMap();
        javaType2Delegate.put( String.class, s.getInstance() );
        javaType2Delegate.put( Object.class, f.getInstance() );
        javaType2Delegate.put( BigInteger.class, com.obnefen.jaxrpc.a.c.e.getInstance() );
        javaType2Delegate.put( BigDecimal.class, com.obnefen.jaxrpc.a.c.d.getInstance() );
        javaType2Delegate.put( Calendar.class, com.obnefen.jaxrpc.a.c.f.getInstance() );
        // Calendar, GregorianCalendar and Date all need their own entries because lookup never
        // walks the class hierarchy.
        javaType2Delegate.put( GregorianCalendar.class, com.obnefen.jaxrpc.a.c.f.getInstance() );
        javaType2Delegate.put( Date.class, com.obnefen.jaxrpc.a.c.f.getInstance() );
        javaType2Delegate.put( QName.class, p.getInstance() );
        javaType2Delegate.put( URI.class, t.getInstance() );
        // Each primitive is registered here and keeps this delegate; the same classes are first
        // paired with the wrappers below.
        javaType2Delegate.put( boolean.class, com.obnefen.jaxrpc.a.c.h.getInstance() );
        javaType2Delegate.put( byte.class, j.getInstance() );
        javaType2Delegate.put( short.class, o.getInstance() );
        javaType2Delegate.put( int.class, m.getInstance() );
        javaType2Delegate.put( long.class, n.getInstance() );
        javaType2Delegate.put( float.class, l.getInstance() );
        javaType2Delegate.put( double.class, k.getInstance() );
        javaType2Delegate.put( Boolean.class, com.obnefen.jaxrpc.a.c.h.getInstance() );
        javaType2Delegate.put( Byte.class, j.getInstance() );
        javaType2Delegate.put( Short.class, o.getInstance() );
        javaType2Delegate.put( Integer.class, m.getInstance() );
        javaType2Delegate.put( Long.class, n.getInstance() );
        javaType2Delegate.put( Float.class, l.getInstance() );
        javaType2Delegate.put( Double.class, k.getInstance() );
        // these replace the wrapper type registrations above
        javaType2Delegate.put( Boolean.class, u.getInstance() );
        javaType2Delegate.put( Byte.class, v.getInstance() );
        javaType2Delegate.put( Short.class, A.getInstance() );
        javaType2Delegate.put( Integer.class, y.getInstance() );
        javaType2Delegate.put( Long.class, z.getInstance() );
        javaType2Delegate.put( Float.class, x.getInstance() );
        javaType2Delegate.put( Double.class, w.getInstance() );
        // Entries in this map are used only for classes that have no entry in the class map.
        xmlType2Delegate.put( SoapXsdConstants.XSD_BASE64BINARY, com.obnefen.jaxrpc.a.c.b.getInstance() );
        xmlType2Delegate.put( SoapXsdConstants.SOAPENC_BASE64, q.getInstance() );
        xmlType2Delegate.put( SoapXsdConstants.XSD_HEXBINARY, com.obnefen.jaxrpc.a.c.g.getInstance() );
        xmlType2Delegate.put( SoapXsdConstants.XSD_HEXBINARY, com.obnefen.jaxrpc.a.c.g.getInstance() );
        // BigDecimal.class has its own entry, so this XML entry is used only when the class is not
        // BigDecimal or is null.
        xmlType2Delegate.put( SoapXsdConstants.SOAPENC_DECIMAL, r.getInstance() );
    }
}
