/*
 * Builds a type-mapping registry that pairs Java classes with XML qualified names and gives each
 * pair a serializer factory and a deserializer factory, each filled under a false key and a true
 * key. The constructor stores the type repository and declares one encoding style. It then
 * registers a fixed table of built-in simple and array mappings, and after that walks the
 * repository's complex types. Each complex type goes to the array, exception or bean helper
 * according to the kind of its descriptor; any other kind is only checked against what is already
 * registered and logged when absent. Every helper ends in the inherited register method, and the
 * shared typeRepository field must be set before registerComplexTypes runs.
 */
package com.obnefen.jaxrpc.a.d;

import com.obnefen.jaxrpc.a.a.b_2;
import com.obnefen.jaxrpc.a.a.cFactory;
import com.obnefen.jaxrpc.a.a.g;
import com.obnefen.jaxrpc.a.a.i;
import com.obnefen.jaxrpc.a.b.dFactory;
import com.obnefen.jaxrpc.a.b.k;
import com.obnefen.jaxrpc.a.b.l;
import com.obnefen.jaxrpc.a.b.LiteralBeanSerializer;
import com.obnefen.jaxrpc.a.b.q;
import com.obnefen.jaxrpc.Singleton;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaBean;
import com.obnefen.jaxrpc.i.b.JavaException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class c
extends b {
    /**
     * Shared logger for the class; it is used only for the warning about complex types that get no
     * mapping.
     */
    private static final Category log = Category.getInstance(c.class.getName());

    /**
     * Maps an array class to its XML type. Under the false key the serializer is
     * com.obnefen.jaxrpc.a.b.a and under the true key it is com.obnefen.jaxrpc.a.b.c. register is
     * called while both factories are still empty, and the entries are added afterwards to the
     * same factory objects that were passed to it.
     */
    protected void registerArrayType(Class javaType, QName xmlType) {
        dFactory serFactory = new dFactory();
        cFactory dserFactory = new cFactory();
        // Created once and added under both keys below, so the false and true entries share one
        // deserializer object.
        b_2 ds = new b_2(javaType, xmlType);
        this.register(javaType, xmlType, serFactory, dserFactory);
        dserFactory.addDeserializer(ds, false);
        dserFactory.addDeserializer(ds, true);
        serFactory.addSerializer(new com.obnefen.jaxrpc.a.b.a(javaType, xmlType), false);
        serFactory.addSerializer(new com.obnefen.jaxrpc.a.b.c(javaType, xmlType), true);
    }

    /**
     * Maps a bean class: k serializes under the false key and LiteralBeanSerializer under the true
     * key. Each key gets its own i deserializer, built from the same class and name.
     */
    protected void registerJavaBeanType(Class clazz, QName Qclazz) {
        dFactory serFactory = new dFactory();
        cFactory dserFactory = new cFactory();
        serFactory.addSerializer(new k(clazz, Qclazz), false);
        serFactory.addSerializer(new LiteralBeanSerializer(clazz, Qclazz), true);
        dserFactory.addDeserializer(new i(clazz, Qclazz), false);
        dserFactory.addDeserializer(new i(clazz, Qclazz), true);
        this.register(clazz, Qclazz, serFactory, dserFactory);
        // Registers the same factories a second time under the class of the Singleton instance, so
        // this XML name is bound to two Java classes; every bean and exception registration adds
        // such a pairing for its own name.
        this.register(Singleton.getInstance().getClass(), Qclazz, serFactory, dserFactory);
    }

    /**
     * Maps an exception class for output only: com.obnefen.jaxrpc.a.b.i serializes under false and
     * l under true, and the deserializer factory is registered with no entries added to it.
     */
    protected void registerExceptionType(Class clazz, QName Qclazz) {
        dFactory serFactory = new dFactory();
        cFactory dserFactory = new cFactory();
        l beanSer = new l(clazz, Qclazz);
        serFactory.addSerializer(new com.obnefen.jaxrpc.a.b.i(clazz, Qclazz), false);
        serFactory.addSerializer(beanSer, true);
        this.register(clazz, Qclazz, serFactory, dserFactory);
        // As with beans, the Singleton instance's class is also bound to this XML name, sharing
        // the factories just registered.
        this.register(Singleton.getInstance().getClass(), Qclazz, serFactory, dserFactory);
    }

    /**
     * Maps a leaf value class. q and g each receive the same boolean they are stored under, so the
     * false entry is built with false and the true entry with true; the bean and array helpers
     * instead use different classes for the two keys.
     */
    protected void registerSimpleType(Class clazz, QName qname) {
        dFactory serFactory = new dFactory();
        cFactory dserFactory = new cFactory();
        serFactory.addSerializer(new q(clazz, qname, false), false);
        serFactory.addSerializer(new q(clazz, qname, true), true);
        dserFactory.addDeserializer(new g(clazz, qname, false), false);
        dserFactory.addDeserializer(new g(clazz, qname, true), true);
        this.register(clazz, qname, serFactory, dserFactory);
    }

    /**
     * The repository must be assigned before the register calls, since registerComplexTypes reads
     * it. Only the single encoding style from com.obnefen.jaxrpc.g.a is declared as supported.
     */
    public c(com.obnefen.jaxrpc.e.TypeRegistry repository) {
        this.typeRepository = repository;
        this.setSupportedEncodings(new String[]{com.obnefen.jaxrpc.g.a.encodingStyleURI});
        // Built-in mappings go in first, so the fallback check in registerComplexTypes finds them
        // already present and does not warn about them.
        this.registerSimpleTypes();
        this.registerComplexTypes();
    }

    /**
     * Dispatches each complex type name from the repository by the kind of its descriptor. The
     * tests run in the order array, exception, bean, and the first match wins, so a descriptor
     * that is an instance of more than one of these kinds goes to the earliest helper. A
     * repository with no complex type names leaves only the built-in mappings.
     */
    protected void registerComplexTypes() {
        QName qName;
        Iterator iterator = this.typeRepository.getComplexTypeNames().iterator();
        while (iterator.hasNext()) {
            qName = (QName)iterator.next();
            // The descriptor supplies both the Java class and the XML type that get registered;
            // the repository key qName is not passed to the helpers.
            JavaType typeDesc = this.typeRepository.getType(qName);
            if (typeDesc instanceof com.obnefen.jaxrpc.i.b.ArrayType) {
                this.registerArrayType(typeDesc.getClassType(), typeDesc.getXmlType());
                continue;
            }
            if (typeDesc instanceof JavaException) {
                this.registerExceptionType(typeDesc.getClassType(), typeDesc.getXmlType());
                continue;
            }
            if (typeDesc instanceof JavaBean) {
                this.registerJavaBeanType(typeDesc.getClassType(), typeDesc.getXmlType());
                continue;
            }
            // Replaces the loop variable with the descriptor's own XML type before the lookup, so
            // the fallback check uses the same name the helpers above would have used.
            qName = typeDesc.getXmlType();
            // A non-null serializer for this class and name counts as registered. For example, a
            // descriptor whose class and XML type equal a built-in pair, such as String with
            // XSD_STRING, is skipped without a warning.
            boolean isRegistered = this.getSerializer(typeDesc.getClassType(), qName) != null;
            if (isRegistered) continue;
            // The message names the descriptor's class, not the Java type it describes; the type
            // is left without a mapping and the loop moves on to the next name.
            log.warn(new StringBuffer().append("Unknown complex type: ").append(typeDesc.getClass().getName()).append(" - cannot create TypeMapping for it").toString());
        }
    }

    /**
     * Fixed table of built-in mappings, and many-to-many. One Java class appears under several XML
     * names: byte[] under both base64 names, hexBinary and the 1999 variants. One XML name also
     * takes several classes: Calendar, GregorianCalendar and Date all under XSD_DATETIME. Each
     * call creates fresh factories.
     */
    protected void registerSimpleTypes() {
        this.registerSimpleType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BASE64BINARY);
        this.registerSimpleType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_BASE64);
        this.registerSimpleType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_HEXBINARY);
        this.registerSimpleType(BigDecimal.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_DECIMAL);
        this.registerSimpleType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BASE64BINARY);
        this.registerSimpleType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_HEXBINARY);
        this.registerSimpleType(String.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_STRING);
        this.registerSimpleType(BigInteger.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INTEGER);
        this.registerSimpleType(BigDecimal.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DECIMAL);
        this.registerSimpleType(Calendar.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME);
        this.registerSimpleType(GregorianCalendar.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME);
        this.registerSimpleType(Date.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME);
        this.registerSimpleType(QName.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_QNAME);
        this.registerSimpleType(URI.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_ANYURI);
        this.registerSimpleType(String.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_STRING);
        this.registerSimpleType(BigInteger.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INTEGER);
        this.registerSimpleType(BigDecimal.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DECIMAL);
        this.registerSimpleType(Calendar.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME);
        this.registerSimpleType(GregorianCalendar.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME);
        this.registerSimpleType(Date.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME);
        this.registerSimpleType(QName.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_QNAME);
        this.registerSimpleType(URI.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_ANYURI);
        // Array mappings for the object types above; as with the single values, one XML array name
        // is repeated for the Calendar, GregorianCalendar and Date arrays.
        this.registerArrayType(String[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_STRING_ARRAY);
        this.registerArrayType(BigInteger[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INTEGER_ARRAY);
        this.registerArrayType(BigDecimal[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DECIMAL_ARRAY);
        this.registerArrayType(Calendar[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME_ARRAY);
        this.registerArrayType(GregorianCalendar[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME_ARRAY);
        this.registerArrayType(Date[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DATETIME_ARRAY);
        this.registerArrayType(QName[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_QNAME_ARRAY);
        this.registerArrayType(URI[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_ANYURI_ARRAY);
        this.registerArrayType(String[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_STRING_ARRAY);
        this.registerArrayType(BigInteger[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INTEGER_ARRAY);
        this.registerArrayType(BigDecimal[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DECIMAL_ARRAY);
        this.registerArrayType(Calendar[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME_ARRAY);
        this.registerArrayType(GregorianCalendar[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME_ARRAY);
        this.registerArrayType(Date[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DATETIME_ARRAY);
        this.registerArrayType(QName[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_QNAME_ARRAY);
        this.registerArrayType(URI[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_ANYURI_ARRAY);
        // Primitive classes such as Boolean.TYPE and their wrapper classes are registered
        // separately under the same XML name, because a boolean and a Boolean have different Class
        // objects.
        this.registerSimpleType(Boolean.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BOOLEAN);
        this.registerSimpleType(Byte.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BYTE);
        this.registerSimpleType(Short.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_SHORT);
        this.registerSimpleType(Integer.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INT);
        this.registerSimpleType(Long.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_LONG);
        this.registerSimpleType(Float.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_FLOAT);
        this.registerSimpleType(Double.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DOUBLE);
        this.registerSimpleType(Boolean.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BOOLEAN);
        this.registerSimpleType(Byte.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BYTE);
        this.registerSimpleType(Short.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_SHORT);
        this.registerSimpleType(Integer.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INT);
        this.registerSimpleType(Long.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_LONG);
        this.registerSimpleType(Float.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_FLOAT);
        this.registerSimpleType(Double.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DOUBLE);
        this.registerSimpleType(Boolean.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BOOLEAN);
        this.registerSimpleType(Byte.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BYTE);
        this.registerSimpleType(Short.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_SHORT);
        this.registerSimpleType(Integer.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INT);
        this.registerSimpleType(Long.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_LONG);
        this.registerSimpleType(Float.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_FLOAT);
        this.registerSimpleType(Double.TYPE, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DOUBLE);
        this.registerSimpleType(Boolean.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BOOLEAN);
        this.registerSimpleType(Byte.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BYTE);
        this.registerSimpleType(Short.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_SHORT);
        this.registerSimpleType(Integer.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INT);
        this.registerSimpleType(Long.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_LONG);
        this.registerSimpleType(Float.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_FLOAT);
        this.registerSimpleType(Double.class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DOUBLE);
        this.registerArrayType(boolean[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BOOLEAN_ARRAY);
        // byte[] gets an array mapping here in addition to its simple mappings under the base64
        // and hexBinary names earlier in this method.
        this.registerArrayType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BYTE_ARRAY);
        this.registerArrayType(short[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_SHORT_ARRAY);
        this.registerArrayType(int[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INT_ARRAY);
        this.registerArrayType(long[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_LONG_ARRAY);
        this.registerArrayType(float[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_FLOAT_ARRAY);
        this.registerArrayType(double[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DOUBLE_ARRAY);
        // Wrapper arrays need their own entries because boolean[] and Boolean[] are distinct
        // classes, even though both use the same XML array name.
        this.registerArrayType(Boolean[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BOOLEAN_ARRAY);
        this.registerArrayType(Byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_BYTE_ARRAY);
        this.registerArrayType(Short[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_SHORT_ARRAY);
        this.registerArrayType(Integer[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_INT_ARRAY);
        this.registerArrayType(Long[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_LONG_ARRAY);
        this.registerArrayType(Float[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_FLOAT_ARRAY);
        this.registerArrayType(Double[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_DOUBLE_ARRAY);
        this.registerArrayType(boolean[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BOOLEAN_ARRAY);
        this.registerArrayType(byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BYTE_ARRAY);
        this.registerArrayType(short[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_SHORT_ARRAY);
        this.registerArrayType(int[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INT_ARRAY);
        this.registerArrayType(long[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_LONG_ARRAY);
        this.registerArrayType(float[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_FLOAT_ARRAY);
        this.registerArrayType(double[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DOUBLE_ARRAY);
        this.registerArrayType(Boolean[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BOOLEAN_ARRAY);
        this.registerArrayType(Byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_BYTE_ARRAY);
        this.registerArrayType(Short[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_SHORT_ARRAY);
        this.registerArrayType(Integer[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_INT_ARRAY);
        this.registerArrayType(Long[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_LONG_ARRAY);
        this.registerArrayType(Float[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_FLOAT_ARRAY);
        this.registerArrayType(Double[].class, com.obnefen.jaxrpc.SoapXsdConstants.XSD_1999_DOUBLE_ARRAY);
        // The SOAP-encoding names get wrapper classes only; unlike the XSD names, no primitive
        // class such as Integer.TYPE is mapped to them.
        this.registerSimpleType(String.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_STRING);
        this.registerSimpleType(Boolean.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_BOOLEAN);
        this.registerSimpleType(Byte.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_BYTE);
        this.registerSimpleType(Short.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_SHORT);
        this.registerSimpleType(Integer.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_INT);
        this.registerSimpleType(Long.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_LONG);
        this.registerSimpleType(Float.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_FLOAT);
        this.registerSimpleType(Double.class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_DOUBLE);
        // The SOAP-encoding array names likewise get only String and wrapper arrays, with no
        // primitive array classes.
        this.registerArrayType(String[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_STRING_ARRAY);
        this.registerArrayType(Boolean[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_BOOLEAN_ARRAY);
        this.registerArrayType(Byte[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_BYTE_ARRAY);
        this.registerArrayType(Short[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_SHORT_ARRAY);
        this.registerArrayType(Integer[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_INT_ARRAY);
        this.registerArrayType(Long[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_LONG_ARRAY);
        this.registerArrayType(Float[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_FLOAT_ARRAY);
        this.registerArrayType(Double[].class, com.obnefen.jaxrpc.SoapXsdConstants.SOAPENC_DOUBLE_ARRAY);
    }
}
