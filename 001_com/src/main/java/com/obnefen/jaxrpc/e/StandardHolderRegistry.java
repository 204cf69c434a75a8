/*
 * Maps Java type names to holder class descriptions in the javax.xml.rpc.holders package, built
 * once per instance by init(), which the constructor calls. getHolder matches the exact key
 * string: primitives use their keyword name, such as "int", while wrappers and other classes use
 * their fully qualified name. A key with no entry yields null and a debug message, so callers must
 * handle the absent case themselves.
 */
package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class StandardHolderRegistry {
    private static final Category log = Category.getInstance( StandardHolderRegistry.class );
    /**
     * Keys are type-name strings, not Class objects; values are class descriptions created through
     * cFactory.
     */
    protected Map className2HolderMap;

    public StandardHolderRegistry() {
        init();
    }

    /**
     * No subtype or array fallback: "java.util.GregorianCalendar" finds nothing even though
     * Calendar is registered.
     */
    public JavaType getHolder( String str ) {
        JavaType obj = (JavaType)className2HolderMap.get( str );
        if( log.isDebugEnabled() && obj == null ) {
            log.debug( "No standard holder found for type: " + str );
        }
        return obj;
    }

    /**
     * Protected and called from the constructor, so an override runs before any field initializers
     * of the subclass.
     */
    protected void init() {
        className2HolderMap = new HashMap();
        // A single package object is shared by every holder class created below.
        com.obnefen.jaxrpc.i.b.JavaPackage holdersPackage = cFactory.createPackage( "javax.xml.rpc.holders" );
        className2HolderMap.put( BigDecimal.class.getName(), cFactory.createClass( "BigDecimalHolder", holdersPackage ) );
        className2HolderMap.put( BigInteger.class.getName(), cFactory.createClass( "BigIntegerHolder", holdersPackage ) );
        // A primitive and its wrapper get different holders: "boolean" maps to BooleanHolder,
        // "java.lang.Boolean" to BooleanWrapperHolder.
        className2HolderMap.put( boolean.class.getName(), cFactory.createClass( "BooleanHolder", holdersPackage ) );
        className2HolderMap.put( Boolean.class.getName(), cFactory.createClass( "BooleanWrapperHolder", holdersPackage ) );
        // The key is the source-style "byte[]"; byte[].class.getName() returns "[B", so that name
        // finds no holder.
        className2HolderMap.put( "byte[]", cFactory.createClass( "ByteArrayHolder", holdersPackage ) );
        className2HolderMap.put( byte.class.getName(), cFactory.createClass( "ByteHolder", holdersPackage ) );
        className2HolderMap.put( Byte.class.getName(), cFactory.createClass( "ByteWrapperHolder", holdersPackage ) );
        className2HolderMap.put( Calendar.class.getName(), cFactory.createClass( "CalendarHolder", holdersPackage ) );
        className2HolderMap.put( double.class.getName(), cFactory.createClass( "DoubleHolder", holdersPackage ) );
        className2HolderMap.put( Double.class.getName(), cFactory.createClass( "DoubleWrapperHolder", holdersPackage ) );
        className2HolderMap.put( float.class.getName(), cFactory.createClass( "FloatHolder", holdersPackage ) );
        className2HolderMap.put( Float.class.getName(), cFactory.createClass( "FloatWrapperHolder", holdersPackage ) );
        // Wrappers use the wrapper name, so "java.lang.Integer" gives IntegerWrapperHolder, while
        // "int" gives IntHolder.
        className2HolderMap.put( Integer.class.getName(), cFactory.createClass( "IntegerWrapperHolder", holdersPackage ) );
        className2HolderMap.put( int.class.getName(), cFactory.createClass( "IntHolder", holdersPackage ) );
        className2HolderMap.put( long.class.getName(), cFactory.createClass( "LongHolder", holdersPackage ) );
        className2HolderMap.put( Long.class.getName(), cFactory.createClass( "LongWrapperHolder", holdersPackage ) );
        // Only the exact name "java.lang.Object" matches this entry; it is not a fallback for
        // unlisted types.
        className2HolderMap.put( Object.class.getName(), cFactory.createClass( "ObjectHolder", holdersPackage ) );
        className2HolderMap.put( QName.class.getName(), cFactory.createClass( "QNameHolder", holdersPackage ) );
        className2HolderMap.put( short.class.getName(), cFactory.createClass( "ShortHolder", holdersPackage ) );
        className2HolderMap.put( Short.class.getName(), cFactory.createClass( "ShortWrapperHolder", holdersPackage ) );
        className2HolderMap.put( String.class.getName(), cFactory.createClass( "StringHolder", holdersPackage ) );
    }
}
