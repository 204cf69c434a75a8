/*
 * Maps XML schema and SOAP-encoding type names (QNames) to Java classes and back, through one
 * shared instance built eagerly. The private constructor fills the XML-to-Java map first, and
 * during that pass putSimpleType also fills a third map keyed by Java class name. The Java-to-XML
 * map is filled second, on its own. After construction the three getters only read with
 * HashMap.get, so any key never registered yields null, and because later puts replace earlier
 * ones, the order of registration decides which name wins for a repeated key.
 */
package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.SoapXsdConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Only lookup tables: callers get back a Class or a QName and do any value conversion themselves.
 */
public class TypeMappingRegistry {
   /**
    * Assigned during class initialisation, so all three maps are fully populated before
    * getInstance can hand the object out.
    */
   protected static TypeMappingRegistry instance = new TypeMappingRegistry();
   /**
    * Keys are XML type QNames and values are Class objects; several XML types share one class, for
    * example dateTime, date and time all give Calendar.
    */
   protected Map xml2JavaTypeMap = new HashMap();
   /**
    * Keys are Class objects and values are QNames; it has far fewer entries than xml2JavaTypeMap,
    * so a class reached from one XML type may map back to a different XML type.
    */
   protected Map javaType2XmlMap = new HashMap();
   /**
    * Keyed by the String from Class.getName(), so primitives appear as "int", "boolean" and so on,
    * and reference types under full names such as "java.math.BigInteger".
    */
   protected Map simpleJavaType2XmlMap = new HashMap();

   /**
    * Returns the same object on every call; there is no lazy creation or locking, since the field
    * is set when the class loads.
    */
   public static TypeMappingRegistry getInstance() {
      return instance;
   }

   /**
    * Private, so the static field holds the only instance this class creates.
    */
   private TypeMappingRegistry() {
      // The two initialisers write disjoint maps, except that simpleJavaType2XmlMap is written
      // only by the first one.
      this.initializeXML2JavaTypeMappings();
      this.initializeJavaType2XMLMappings();
   }

   /**
    * Registers the 1999 schema names, then the current schema names, then the SOAP-encoding names;
    * within each schema group the ten simple types go through putSimpleType and the rest go
    * straight into the map.
    */
   protected void initializeXML2JavaTypeMappings() {
      // Registered ahead of the schema groups; like base64Binary and hexBinary, this SOAP-encoding
      // base64 type decodes to a byte array.
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_BASE64, byte[].class);
      // These putSimpleType calls seed simpleJavaType2XmlMap with 1999 names. The same ten classes
      // are registered again in the current-schema block, which replaces each value, so the simple
      // map ends up pointing at the XSD_ constants.
      this.putSimpleType(SoapXsdConstants.XSD_1999_STRING, String.class);
      this.putSimpleType(SoapXsdConstants.XSD_1999_INTEGER, BigInteger.class);
      // Schema numeric and boolean types map to primitive classes (Integer.TYPE is int.class),
      // unlike the SOAP-encoding types further down, which map to wrapper classes.
      this.putSimpleType(SoapXsdConstants.XSD_1999_INT, Integer.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_LONG, Long.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_SHORT, Short.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_DECIMAL, BigDecimal.class);
      this.putSimpleType(SoapXsdConstants.XSD_1999_FLOAT, Float.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_DOUBLE, Double.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_BOOLEAN, Boolean.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_1999_BYTE, Byte.TYPE);
      // Unsigned types are widened to the next larger primitive so their full range fits.
      // unsignedInt reaches 4294967295, beyond int's 2147483647, hence long; unsignedShort up to
      // 65535 needs int; unsignedByte up to 255 needs short.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_INT, Long.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_SHORT, Integer.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_BYTE, Short.TYPE);
      // QName values decode to javax.xml.namespace.QName itself, so the namespace and local part
      // stay separate.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_QNAME, QName.class);
      // All three date/time types decode to Calendar, so the XML type name is the only record of
      // which fields a value carries.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DATETIME, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DATE, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_TIME, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ANYURI, URI.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_BASE64BINARY, byte[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_HEXBINARY, byte[].class);
      // anySimpleType is left as its lexical string.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ANYSIMPLETYPE, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_STRING_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_INT_ARRAY, int[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_LONG_ARRAY, long[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_SHORT_ARRAY, short[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DECIMAL_ARRAY, BigDecimal[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_FLOAT_ARRAY, float[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DOUBLE_ARRAY, double[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_BOOLEAN_ARRAY, boolean[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_BYTE_ARRAY, byte[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_INT_ARRAY, long[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_SHORT_ARRAY, int[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_BYTE_ARRAY, short[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_QNAME_ARRAY, QName[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DATETIME_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DATE_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_TIME_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ANYURI_ARRAY, URI[].class);
      // Arrays of binary values become arrays of byte arrays, one byte[] per element.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_BASE64BINARY_ARRAY, byte[][].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_HEXBINARY_ARRAY, byte[][].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ANYSIMPLETYPE_ARRAY, String[].class);
      // Duration and the partial Gregorian types have no dedicated Java class here and stay as
      // strings.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DURATION, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_YEAR_MONTH, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_YEAR, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_MONTH_DAY, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_DAY, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_MONTH, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NORMALIZED_STRING, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_TOKEN, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_LANGUAGE, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NAME, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NCNAME, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ID, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NMTOKEN, String.class);
      // NMTOKENS is a list type, so it maps to java.util.List rather than String, and its array
      // form below is List[].
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NMTOKENS, List.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER, BigInteger.class);
      // unsignedLong can exceed Long.MAX_VALUE (9223372036854775807), so, like the unbounded
      // integer subtypes, it maps to BigInteger.
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_LONG, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_POSITIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_DURATION_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_YEAR_MONTH_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_YEAR_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_MONTH_DAY_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_DAY_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_G_MONTH_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NORMALIZED_STRING_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_TOKEN_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_LANGUAGE_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NAME_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NCNAME_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_ID_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NMTOKEN_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NMTOKENS_ARRAY, List[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_LONG_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_1999_POSITIVE_INTEGER_ARRAY, BigInteger[].class);
      // Same layout as the 1999 block, with current-schema constants. These putSimpleType calls
      // overwrite the simple-map entries made above, so for example "int" now maps to XSD_INT.
      this.putSimpleType(SoapXsdConstants.XSD_STRING, String.class);
      this.putSimpleType(SoapXsdConstants.XSD_INTEGER, BigInteger.class);
      this.putSimpleType(SoapXsdConstants.XSD_INT, Integer.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_LONG, Long.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_SHORT, Short.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_DECIMAL, BigDecimal.class);
      this.putSimpleType(SoapXsdConstants.XSD_FLOAT, Float.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_DOUBLE, Double.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_BOOLEAN, Boolean.TYPE);
      this.putSimpleType(SoapXsdConstants.XSD_BYTE, Byte.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_INT, Long.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_SHORT, Integer.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_BYTE, Short.TYPE);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_QNAME, QName.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DATETIME, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DATE, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_TIME, Calendar.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ANYURI, URI.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_BASE64BINARY, byte[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_HEXBINARY, byte[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ANYSIMPLETYPE, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_STRING_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_INT_ARRAY, int[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_LONG_ARRAY, long[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_SHORT_ARRAY, short[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DECIMAL_ARRAY, BigDecimal[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_FLOAT_ARRAY, float[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DOUBLE_ARRAY, double[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_BOOLEAN_ARRAY, boolean[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_BYTE_ARRAY, byte[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_INT_ARRAY, long[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_SHORT_ARRAY, int[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_BYTE_ARRAY, short[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_QNAME_ARRAY, QName[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DATETIME_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DATE_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_TIME_ARRAY, Calendar[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ANYURI_ARRAY, URI[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_BASE64BINARY_ARRAY, byte[][].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_HEXBINARY_ARRAY, byte[][].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ANYSIMPLETYPE_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DURATION, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_YEAR_MONTH, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_YEAR, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_MONTH_DAY, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_DAY, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_MONTH, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NORMALIZED_STRING, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_TOKEN, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_LANGUAGE, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NAME, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NCNAME, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ID, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NMTOKEN, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NMTOKENS, List.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NONPOSITIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NEGATIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NONNEGATIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_LONG, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_POSITIVE_INTEGER, BigInteger.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_DURATION_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_YEAR_MONTH_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_YEAR_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_MONTH_DAY_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_DAY_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_G_MONTH_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NORMALIZED_STRING_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_TOKEN_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_LANGUAGE_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NAME_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NCNAME_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_ID_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NMTOKEN_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NMTOKENS_ARRAY, List[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NONPOSITIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NEGATIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_NONNEGATIVE_INTEGER_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_UNSIGNED_LONG_ARRAY, BigInteger[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.XSD_POSITIVE_INTEGER_ARRAY, BigInteger[].class);
      // SOAP-encoding types map to wrapper classes such as Boolean.class rather than primitives.
      // getXMLType mirrors this split, sending wrappers back to SOAP-encoding names and primitives
      // to schema names.
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_STRING, String.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_BOOLEAN, Boolean.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_FLOAT, Float.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_DOUBLE, Double.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_DECIMAL, BigDecimal.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_LONG, Long.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_INT, Integer.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_SHORT, Short.class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_BYTE, Byte.class);
      // Array forms use arrays of wrappers such as Integer[], matching the wrapper-array entries
      // at the end of initializeJavaType2XMLMappings.
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_STRING_ARRAY, String[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_BOOLEAN_ARRAY, Boolean[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_FLOAT_ARRAY, Float[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_DOUBLE_ARRAY, Double[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_DECIMAL_ARRAY, BigDecimal[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_INT_ARRAY, Integer[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_SHORT_ARRAY, Short[].class);
      this.xml2JavaTypeMap.put(SoapXsdConstants.SOAPENC_BYTE_ARRAY, Byte[].class);
   }

   // Registers the type both ways: by Java class name for simple lookups and by XML type.
   private void putSimpleType(QName xmlType, Class clazz) {
      // Class.getName() gives "int" for Integer.TYPE and "java.lang.String" for String.class;
      // these are the strings getSimpleXMLType expects. Because this map is keyed by name, a
      // second call for the same class replaces the stored QName, while the xml2JavaTypeMap entry
      // for the earlier QName stays.
      String javaName = clazz.getName();
      this.simpleJavaType2XmlMap.put(javaName, xmlType);
      this.xml2JavaTypeMap.put(xmlType, clazz);
   }

   /**
    * Builds the encode direction. Only current-schema and SOAP-encoding names appear as values, so
    * no class maps back to a 1999 schema name.
    */
   protected void initializeJavaType2XMLMappings() {
      this.javaType2XmlMap.put(String.class, SoapXsdConstants.XSD_STRING);
      this.javaType2XmlMap.put(BigInteger.class, SoapXsdConstants.XSD_INTEGER);
      // Primitive classes map to schema names, and the wrapper classes below map to SOAP-encoding
      // names, so int and Integer encode under different namespaces.
      this.javaType2XmlMap.put(Integer.TYPE, SoapXsdConstants.XSD_INT);
      this.javaType2XmlMap.put(Long.TYPE, SoapXsdConstants.XSD_LONG);
      this.javaType2XmlMap.put(Short.TYPE, SoapXsdConstants.XSD_SHORT);
      this.javaType2XmlMap.put(BigDecimal.class, SoapXsdConstants.XSD_DECIMAL);
      this.javaType2XmlMap.put(Float.TYPE, SoapXsdConstants.XSD_FLOAT);
      this.javaType2XmlMap.put(Double.TYPE, SoapXsdConstants.XSD_DOUBLE);
      this.javaType2XmlMap.put(Boolean.TYPE, SoapXsdConstants.XSD_BOOLEAN);
      this.javaType2XmlMap.put(Byte.TYPE, SoapXsdConstants.XSD_BYTE);
      this.javaType2XmlMap.put(QName.class, SoapXsdConstants.XSD_QNAME);
      // Calendar always encodes as dateTime, even when the value was decoded from date or time.
      this.javaType2XmlMap.put(Calendar.class, SoapXsdConstants.XSD_DATETIME);
      this.javaType2XmlMap.put(URI.class, SoapXsdConstants.XSD_ANYURI);
      // From here on, wrapper classes are registered; each maps to the SOAP-encoding name that
      // decodes back to the same wrapper.
      this.javaType2XmlMap.put(Boolean.class, SoapXsdConstants.SOAPENC_BOOLEAN);
      this.javaType2XmlMap.put(Float.class, SoapXsdConstants.SOAPENC_FLOAT);
      this.javaType2XmlMap.put(Double.class, SoapXsdConstants.SOAPENC_DOUBLE);
      // BigDecimal.class was already put with XSD_DECIMAL above, and this put replaces it, so
      // getXMLType(BigDecimal.class) returns SOAPENC_DECIMAL.
      this.javaType2XmlMap.put(BigDecimal.class, SoapXsdConstants.SOAPENC_DECIMAL);
      this.javaType2XmlMap.put(Integer.class, SoapXsdConstants.SOAPENC_INT);
      this.javaType2XmlMap.put(Long.class, SoapXsdConstants.SOAPENC_LONG);
      this.javaType2XmlMap.put(Short.class, SoapXsdConstants.SOAPENC_SHORT);
      this.javaType2XmlMap.put(Byte.class, SoapXsdConstants.SOAPENC_BYTE);
      // Array classes follow the scalars; String[] goes to the schema array name, and no later
      // entry replaces it.
      this.javaType2XmlMap.put(String[].class, SoapXsdConstants.XSD_STRING_ARRAY);
      this.javaType2XmlMap.put(BigInteger[].class, SoapXsdConstants.XSD_INTEGER_ARRAY);
      this.javaType2XmlMap.put(int[].class, SoapXsdConstants.XSD_INT_ARRAY);
      this.javaType2XmlMap.put(long[].class, SoapXsdConstants.XSD_LONG_ARRAY);
      this.javaType2XmlMap.put(short[].class, SoapXsdConstants.XSD_SHORT_ARRAY);
      this.javaType2XmlMap.put(BigDecimal[].class, SoapXsdConstants.XSD_DECIMAL_ARRAY);
      this.javaType2XmlMap.put(float[].class, SoapXsdConstants.XSD_FLOAT_ARRAY);
      this.javaType2XmlMap.put(double[].class, SoapXsdConstants.XSD_DOUBLE_ARRAY);
      this.javaType2XmlMap.put(boolean[].class, SoapXsdConstants.XSD_BOOLEAN_ARRAY);
      // byte[] encodes as the schema byte-array name, even though base64Binary, hexBinary and the
      // SOAP-encoding base64 type all decode to byte[].
      this.javaType2XmlMap.put(byte[].class, SoapXsdConstants.XSD_BYTE_ARRAY);
      this.javaType2XmlMap.put(QName[].class, SoapXsdConstants.XSD_QNAME_ARRAY);
      this.javaType2XmlMap.put(Calendar[].class, SoapXsdConstants.XSD_DATETIME_ARRAY);
      this.javaType2XmlMap.put(URI[].class, SoapXsdConstants.XSD_ANYURI_ARRAY);
      this.javaType2XmlMap.put(Boolean[].class, SoapXsdConstants.SOAPENC_BOOLEAN_ARRAY);
      this.javaType2XmlMap.put(Float[].class, SoapXsdConstants.SOAPENC_FLOAT_ARRAY);
      this.javaType2XmlMap.put(Double[].class, SoapXsdConstants.SOAPENC_DOUBLE_ARRAY);
      // This is the second put for BigDecimal[].class; it replaces XSD_DECIMAL_ARRAY, so the
      // SOAP-encoding decimal array name is what getXMLType returns.
      this.javaType2XmlMap.put(BigDecimal[].class, SoapXsdConstants.SOAPENC_DECIMAL_ARRAY);
      this.javaType2XmlMap.put(Integer[].class, SoapXsdConstants.SOAPENC_INT_ARRAY);
      this.javaType2XmlMap.put(Short[].class, SoapXsdConstants.SOAPENC_SHORT_ARRAY);
      this.javaType2XmlMap.put(Byte[].class, SoapXsdConstants.SOAPENC_BYTE_ARRAY);
   }

   /**
    * Decode direction: returns the class registered for the XML type, or null when the QName is
    * unknown. QName equality compares the namespace URI and the local part and ignores the prefix,
    * so differently prefixed names still match.
    */
   public Class getJavaType(QName key) {
      return (Class)this.xml2JavaTypeMap.get(key);
   }

   /**
    * Exact-class lookup with no superclass or interface matching: passing GregorianCalendar.class
    * finds nothing, even though Calendar.class is registered.
    */
   public QName getXMLType(Class clazz) {
      return (QName)this.javaType2XmlMap.get(clazz);
   }

   /**
    * Name-based lookup fed only by putSimpleType, so it knows only the ten simple classes; for
    * example "java.lang.Integer" yields null, while "int" yields XSD_INT.
    */
   public QName getSimpleXMLType(String javaName) {
      return (QName)this.simpleJavaType2XmlMap.get(javaName);
   }
}
