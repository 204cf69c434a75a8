/*
 * Builds and serves a table that maps XML Schema and SOAP-encoding type QNames to Java type
 * descriptors made by cFactory. The descriptors are primitives, classes in packages such as
 * java.lang, java.math, java.util and java.net, or arrays of these. The constructor fills the one
 * instance map through init, which creates the HashMap, runs initTable41, initTable44 and
 * initTable42 in that order, and then adds a few more entries; because put replaces, the last put
 * for a key wins. After construction the shown code only reads the map. getType(QName) does a
 * hashed lookup and returns null for an unknown name, while getType(String) scans every entry and
 * compares fully qualified Java names.
 */
package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.c.b.GeneratorConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Each instance owns its own map, so two registries in the same program do not share entries.
 * Because init and the initTable methods are protected, a subclass can add or replace mappings by
 * overriding them. The map is a plain HashMap with no synchronization.
 */
public class SimpleTypeRegistry {

    /**
     * Shared by all instances; the only use shown is getType(QName) reporting a miss at debug
     * level.
     */
    private static final Category log;

    // All built-in schema types that are supported
    protected Map qname2JavaType;


    static {
        // Category is the log4j logger class, and this logger is named after the class, so its
        // debug output is switched on or off by that logger name in the log4j configuration.
        log = Category.getInstance(SimpleTypeRegistry.class);
    }

    /**
     * Fills the map before any lookup can run. Both getType methods dereference qname2JavaType
     * without a null check, and only init assigns it.
     */
    public SimpleTypeRegistry() {
        // This calls an overridable method from a constructor. A subclass override of init
        // therefore runs before that subclass's own field initializers and constructor body, so
        // such an override must not rely on fields the subclass sets itself.
        init();
    }

    /**
     * Returns the descriptor registered for the exact QName, or null when none is registered. The
     * match goes through QName.equals, which compares namespace URI and local part and ignores the
     * prefix, so a name written with prefix xs and one written with xsd hit the same entry if
     * their namespace URIs are equal.
     */
    public JavaType getType(QName paramQName) {
        // A hit costs two hash lookups, containsKey and then get. Checking containsKey first sends
        // an unregistered key to the logging branch below.
        if (this.qname2JavaType.containsKey(paramQName)) {
            return (JavaType) this.qname2JavaType.get(paramQName);
        }

        // The guard skips building the message with StringBuffer when debug logging is off, so a
        // miss costs only the map check and this test.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append("Unsupported simple type: ").append(paramQName).toString());
        }
        // A miss is not an error here, only a debug message, so every caller must handle a null
        // result itself.
        return null;

    }


    // Linear search by fully qualified Java type name
    public JavaType getType(String paramString) {
        // Walks every key and fetches its value, so each call costs one pass over the whole map.
        // After init makes well over a hundred puts, that is far slower than the hashed lookup in
        // getType(QName).
        Iterator localIterator = this.qname2JavaType.keySet().iterator();
        // Holds the descriptor being tested and is overwritten on every pass, so its value after
        // the loop carries no meaning.
        JavaType local = null;
        // HashMap iteration order is unspecified. When several QNames map to descriptors with the
        // same fully qualified name, as the many String-typed entries do, the order of the put
        // calls does not decide which one is returned. Each of those descriptors carries its own
        // schema QName, so the choice can matter to the caller.
        while (localIterator.hasNext()) {
            QName localQName = (QName) localIterator.next();
            local = (JavaType) this.qname2JavaType.get(localQName);
            // paramString is the receiver of equals, so a null argument throws
            // NullPointerException on the first entry instead of returning null. The match is
            // exact and case-sensitive.
            if (paramString.equals(local.asFullyQualifiedName())) {
                return local;

            }
        }
        // Reached only when no descriptor's fully qualified name equals the argument, including
        // when the map is empty.
        return null;
    }


        /**
         * Assigns a fresh HashMap, so calling init again discards every entry, including any a
         * caller or subclass added, and rebuilds the default table. The initTable methods only put
         * into the existing map; called before init, they throw NullPointerException on the null
         * field.
         */
        protected void init(){

            // A raw HashMap keyed by QName. QName supplies equals and hashCode over namespace URI
            // and local part, which is what lets getType(QName) succeed with a QName built
            // elsewhere rather than the same constant object.
            this.qname2JavaType = new HashMap();
            // void is registered under both the current constant and its XSD_1999_ twin. The same
            // pairing of each XSD_ constant with its 1999 counterpart repeats for the XSD types
            // below, so a change to one side should be mirrored on the other.
            this.qname2JavaType.put(SoapXsdConstants.XSD_VOID,cFactory.createPrimitiveType("void", "", SoapXsdConstants.XSD_VOID));
            this.qname2JavaType.put(SoapXsdConstants.XSD_1999_VOID, cFactory.createPrimitiveType("void","",SoapXsdConstants.XSD_1999_VOID));
            // The schema object type maps to java.lang.Object, the most general class descriptor
            // in the table.
            this.qname2JavaType.put(SoapXsdConstants.XSD_OBJECT, cFactory.createClassType("Object", GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_OBJECT));
            this.qname2JavaType.put(SoapXsdConstants.XSD_1999_OBJECT, cFactory.createClassType("Object", GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_OBJECT));
            // Each array descriptor wraps a freshly created element descriptor. The element
            // carries the element's QName, XSD_OBJECT here, and the outer array carries the
            // array's QName, XSD_OBJECT_ARRAY. A new element descriptor is built for every array
            // entry rather than reusing the scalar entry's descriptor.
            this.qname2JavaType.put(SoapXsdConstants.XSD_OBJECT_ARRAY, cFactory.createArrayType(cFactory.createClassType("Object",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_OBJECT),SoapXsdConstants.XSD_OBJECT_ARRAY));
            this.qname2JavaType.put(SoapXsdConstants.XSD_1999_OBJECT_ARRAY, cFactory.createArrayType(cFactory.createClassType("Object",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_OBJECT),SoapXsdConstants.XSD_1999_OBJECT_ARRAY));
            // The SOAP-encoding long and its array are registered here, not in initTable44 with
            // the other SOAP-encoding types. Like those, it maps to a wrapper class,
            // java.lang.Long, rather than the primitive long that initTable41 uses for XSD_LONG.
            this.qname2JavaType.put(SoapXsdConstants.SOAPENC_LONG,cFactory.createClassType("Long",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_LONG));
            // The element descriptor is tagged SOAPENC_LONG and the outer array
            // SOAPENC_LONG_ARRAY, the same element-then-array tagging used everywhere else.
            this.qname2JavaType.put(SoapXsdConstants.SOAPENC_LONG_ARRAY,cFactory.createArrayType(cFactory.createClassType("Long",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_LONG),SoapXsdConstants.SOAPENC_LONG_ARRAY));

            // The order of these calls matters only where keys coincide. HashMap.put replaces an
            // existing value, so a key put by more than one table keeps the value from the later
            // call, and initTable42 runs last of the three.
            initTable41();
            initTable44();
            initTable42();


            // These three puts repeat keys that initTable42 has already filled for the language
            // type. Each replaces the earlier value with a new descriptor built from the same
            // arguments, while XSD_LANGUAGE_ARRAY keeps the value initTable42 put.
            this.qname2JavaType.put(SoapXsdConstants.XSD_LANGUAGE,cFactory.createClassType("String", GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_LANGUAGE));
            this.qname2JavaType.put(SoapXsdConstants.XSD_1999_LANGUAGE,cFactory.createClassType("String", GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_LANGUAGE));
            this.qname2JavaType.put(SoapXsdConstants.XSD_1999_LANGUAGE_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_LANGUAGE),SoapXsdConstants.XSD_1999_LANGUAGE_ARRAY));
        }


        /**
         * Registers derived schema types. The duration and date-part types and the string-derived
         * name and token types map to java.lang.String, NMTOKENS maps to a class descriptor named
         * List, and the integer types bounded on one side, plus unsignedLong, map to
         * java.math.BigInteger. Each type gets four puts in the same order: scalar, 1999 scalar,
         * array, 1999 array.
         */
        protected void initTable42(){

            // duration is carried as a java.lang.String, as are gYearMonth, gYear, gMonthDay and
            // gMonth below. These types get no date or time class here, unlike dateTime, date and
            // time in initTable41.
            this.qname2JavaType.put( SoapXsdConstants.XSD_DURATION, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_DURATION));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DURATION, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_DURATION));
            // As elsewhere, the array's element descriptor repeats the scalar's arguments and
            // takes the scalar QName, while the array takes the _ARRAY QName.
            this.qname2JavaType.put( SoapXsdConstants.XSD_DURATION_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_DURATION),SoapXsdConstants.XSD_DURATION_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DURATION_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_DURATION),SoapXsdConstants.XSD_1999_DURATION_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_YEAR_MONTH, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_YEAR_MONTH));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_YEAR_MONTH, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_YEAR_MONTH));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_YEAR_MONTH_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_YEAR_MONTH),SoapXsdConstants.XSD_G_YEAR_MONTH_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_YEAR_MONTH_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_YEAR_MONTH),SoapXsdConstants.XSD_1999_G_YEAR_MONTH_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_YEAR, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_YEAR));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_YEAR, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_YEAR));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_YEAR_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_YEAR),SoapXsdConstants.XSD_G_YEAR_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_YEAR_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_YEAR),SoapXsdConstants.XSD_1999_G_YEAR_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_MONTH_DAY, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_MONTH_DAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_MONTH_DAY, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_MONTH_DAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_MONTH_DAY_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_MONTH_DAY),SoapXsdConstants.XSD_G_MONTH_DAY_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_MONTH_DAY_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_MONTH_DAY),SoapXsdConstants.XSD_1999_G_MONTH_DAY_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_MONTH, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_MONTH));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_MONTH, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_MONTH));
            this.qname2JavaType.put( SoapXsdConstants.XSD_G_MONTH_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_G_MONTH),SoapXsdConstants.XSD_G_MONTH_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_G_MONTH_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_G_MONTH),SoapXsdConstants.XSD_1999_G_MONTH_ARRAY));
            // normalizedString, token, language, Name, NCName, ID and NMTOKEN are all restrictions
            // of xsd:string in the schema, and each maps to the same java.lang.String class
            // descriptor as xsd:string itself.
            this.qname2JavaType.put( SoapXsdConstants.XSD_NORMALIZED_STRING, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NORMALIZED_STRING));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NORMALIZED_STRING, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NORMALIZED_STRING));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NORMALIZED_STRING_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NORMALIZED_STRING),SoapXsdConstants.XSD_NORMALIZED_STRING_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NORMALIZED_STRING_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NORMALIZED_STRING),SoapXsdConstants.XSD_1999_NORMALIZED_STRING_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_TOKEN, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_TOKEN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_TOKEN, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_TOKEN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_TOKEN_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_TOKEN),SoapXsdConstants.XSD_TOKEN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_TOKEN_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_TOKEN),SoapXsdConstants.XSD_1999_TOKEN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_LANGUAGE, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_LANGUAGE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_LANGUAGE, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_LANGUAGE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_LANGUAGE_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_LANGUAGE),SoapXsdConstants.XSD_LANGUAGE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_LANGUAGE_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_LANGUAGE),SoapXsdConstants.XSD_1999_LANGUAGE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NAME, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NAME, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NAME_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NAME),SoapXsdConstants.XSD_NAME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NAME_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NAME),SoapXsdConstants.XSD_1999_NAME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NCNAME, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NCNAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NCNAME, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NCNAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NCNAME_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NCNAME),SoapXsdConstants.XSD_NCNAME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NCNAME_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NCNAME),SoapXsdConstants.XSD_1999_NCNAME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_ID, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_ID));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ID, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_ID));
            this.qname2JavaType.put( SoapXsdConstants.XSD_ID_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_ID),SoapXsdConstants.XSD_ID_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ID_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_ID),SoapXsdConstants.XSD_1999_ID_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NMTOKEN, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NMTOKEN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NMTOKEN, cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NMTOKEN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NMTOKEN_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_NMTOKEN),SoapXsdConstants.XSD_NMTOKEN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NMTOKEN_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_NMTOKEN),SoapXsdConstants.XSD_1999_NMTOKEN_ARRAY));
            // NMTOKENS is a list type in the schema, so it gets a class descriptor named List
            // instead of String. Its arrays are built around a List element descriptor tagged with
            // the NMTOKENS QName.
            this.qname2JavaType.put( SoapXsdConstants.XSD_NMTOKENS, cFactory.createClassType("List",cFactory.createPackage("java.lang"),SoapXsdConstants.XSD_NMTOKENS));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NMTOKENS, cFactory.createClassType("List",cFactory.createPackage("java.lang"),SoapXsdConstants.XSD_1999_NMTOKENS));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NMTOKENS_ARRAY, cFactory.createArrayType(cFactory.createClassType("List",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NMTOKENS),SoapXsdConstants.XSD_NMTOKENS_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NMTOKENS_ARRAY, cFactory.createArrayType(cFactory.createClassType("List",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NMTOKENS),SoapXsdConstants.XSD_1999_NMTOKENS_ARRAY));
            // nonPositiveInteger, negativeInteger, nonNegativeInteger and positiveInteger have a
            // bound on one side only, so no fixed-width primitive holds their range and the
            // unbounded BigInteger is used. For example, 9223372036854775808 is a valid
            // positiveInteger but is one more than Long.MAX_VALUE.
            this.qname2JavaType.put( SoapXsdConstants.XSD_NONPOSITIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NONPOSITIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NONPOSITIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NONPOSITIVE_INTEGER),SoapXsdConstants.XSD_NONPOSITIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER),SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NEGATIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NEGATIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NEGATIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NEGATIVE_INTEGER),SoapXsdConstants.XSD_NEGATIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER),SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NONNEGATIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NONNEGATIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_NONNEGATIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_NONNEGATIVE_INTEGER),SoapXsdConstants.XSD_NONNEGATIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER),SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER_ARRAY));
            // unsignedLong reaches 18446744073709551615, which is twice Long.MAX_VALUE plus one,
            // so it also needs BigInteger. The smaller unsigned types in initTable41 instead step
            // up to the next wider primitive.
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_LONG, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_UNSIGNED_LONG));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_LONG, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_UNSIGNED_LONG));
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_LONG_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_UNSIGNED_LONG),SoapXsdConstants.XSD_UNSIGNED_LONG_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_LONG_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_UNSIGNED_LONG),SoapXsdConstants.XSD_1999_UNSIGNED_LONG_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_POSITIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_POSITIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_POSITIVE_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_POSITIVE_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_POSITIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_POSITIVE_INTEGER),SoapXsdConstants.XSD_POSITIVE_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_POSITIVE_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_POSITIVE_INTEGER),SoapXsdConstants.XSD_1999_POSITIVE_INTEGER_ARRAY));
            
        }


    /**
     * Registers the SOAP-encoding types. Each maps to a java.lang wrapper class, or to BigDecimal
     * or a byte array, rather than a primitive, so a Java value of one of these types can be null,
     * which a primitive cannot. Each type has one scalar and one array entry, with no 1999 twins.
     */
    protected void initTable44(){
            // The SOAP-encoding string maps to the same java.lang.String class as xsd:string but
            // keeps its own QName in the descriptor.
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_STRING,  cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_STRING));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_STRING_ARRAY,  cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_STRING),SoapXsdConstants.SOAPENC_STRING_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BOOLEAN,  cFactory.createClassType("Boolean",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_BOOLEAN));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BOOLEAN_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Boolean",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_BOOLEAN),SoapXsdConstants.SOAPENC_BOOLEAN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_FLOAT,  cFactory.createClassType("Float",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_FLOAT));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_FLOAT_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Float",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_FLOAT),SoapXsdConstants.SOAPENC_FLOAT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_DOUBLE,  cFactory.createClassType("Double",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_DOUBLE));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_DOUBLE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Double",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_DOUBLE),SoapXsdConstants.SOAPENC_DOUBLE_ARRAY));
            // BigDecimal keeps exact decimal digits. For example, 0.1 stays 0.1, which Double can
            // only approximate.
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_DECIMAL,  cFactory.createClassType("BigDecimal",GeneratorConstants.javaMathPackage,SoapXsdConstants.SOAPENC_DECIMAL));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_DECIMAL_ARRAY,  cFactory.createArrayType(cFactory.createClassType("BigDecimal",GeneratorConstants.javaMathPackage,SoapXsdConstants.SOAPENC_DECIMAL),SoapXsdConstants.SOAPENC_DECIMAL_ARRAY));
            // The SOAP-encoding int maps to the Integer wrapper, while XSD_INT in initTable41 maps
            // to the primitive int, so the two QNames give different Java types for the same range
            // of values.
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_INT,  cFactory.createClassType("Integer",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_INT));

            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_INT_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Integer",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_INT),SoapXsdConstants.SOAPENC_INT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_SHORT,  cFactory.createClassType("Short",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_SHORT));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_SHORT_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Short",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_SHORT),SoapXsdConstants.SOAPENC_SHORT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BYTE,  cFactory.createClassType("Byte",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_BYTE));
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BYTE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Byte",GeneratorConstants.javaLangPackage,SoapXsdConstants.SOAPENC_BYTE),SoapXsdConstants.SOAPENC_BYTE_ARRAY));
            // base64 data is a byte array: a primitive byte element wrapped in an array tagged
            // SOAPENC_BASE64. The element is tagged XSD_BYTE rather than a SOAP-encoding QName, so
            // it has the same element descriptor shape as the XSD binary types.
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BASE64, cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.SOAPENC_BASE64));
            // An array of base64 values nests two array descriptors, giving a two-dimensional byte
            // array. The inner array is tagged SOAPENC_BASE64 and the outer one
            // SOAPENC_BASE64_ARRAY.
            this.qname2JavaType.put( SoapXsdConstants.SOAPENC_BASE64_ARRAY,  cFactory.createArrayType(cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.SOAPENC_BASE64),SoapXsdConstants.SOAPENC_BASE64_ARRAY));
        }


    /**
     * Registers the core built-in schema types, each with scalar, 1999 scalar, array and 1999
     * array entries. Fixed-width numeric and boolean types map to primitives. string and
     * anySimpleType map to String, integer and decimal to java.math classes, the date and time
     * types to java.util.Calendar, QName to javax.xml.namespace.QName, anyURI to java.net.URI, and
     * the binary types to byte arrays.
     */
    protected void initTable41(){
            // string is the plain case: one java.lang.String class descriptor per QName, with
            // arrays wrapping a String element.
            this.qname2JavaType.put( SoapXsdConstants.XSD_STRING,  cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_STRING));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_STRING,  cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_STRING));
            this.qname2JavaType.put( SoapXsdConstants.XSD_STRING_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_STRING),SoapXsdConstants.XSD_STRING_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_STRING_ARRAY, cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_STRING),SoapXsdConstants.XSD_1999_STRING_ARRAY));


            // xsd:integer is unbounded, so it maps to BigInteger, unlike the fixed 32-bit xsd:int
            // just below, which maps to the primitive int.
            this.qname2JavaType.put( SoapXsdConstants.XSD_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_INTEGER, cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_INTEGER));
            this.qname2JavaType.put( SoapXsdConstants.XSD_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_INTEGER),SoapXsdConstants.XSD_INTEGER_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_INTEGER_ARRAY, cFactory.createArrayType(cFactory.createClassType("BigInteger",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_INTEGER),SoapXsdConstants.XSD_1999_INTEGER_ARRAY));
            // The scalar primitive gets "0" as its second argument, but the element descriptor
            // inside its array gets "null". Every primitive in this table follows that split
            // between scalar and array element.
            this.qname2JavaType.put( SoapXsdConstants.XSD_INT, cFactory.createPrimitiveType("int","0",SoapXsdConstants.XSD_INT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_INT,  cFactory.createPrimitiveType("int","0",SoapXsdConstants.XSD_1999_INT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_INT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("int","null",SoapXsdConstants.XSD_INT),SoapXsdConstants.XSD_INT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_INT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("int","null",SoapXsdConstants.XSD_1999_INT),SoapXsdConstants.XSD_1999_INT_ARRAY));
            // long scalars use "0l", with the long suffix, where int and short use "0".
            // unsignedInt below reuses exactly this long form.
            this.qname2JavaType.put( SoapXsdConstants.XSD_LONG,  cFactory.createPrimitiveType("long","0l",SoapXsdConstants.XSD_LONG));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_LONG,  cFactory.createPrimitiveType("long","0l",SoapXsdConstants.XSD_1999_LONG));
            this.qname2JavaType.put( SoapXsdConstants.XSD_LONG_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("long","null",SoapXsdConstants.XSD_LONG),SoapXsdConstants.XSD_LONG_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_LONG_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("long","null",SoapXsdConstants.XSD_1999_LONG),SoapXsdConstants.XSD_1999_LONG_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_SHORT,  cFactory.createPrimitiveType("short","0",SoapXsdConstants.XSD_SHORT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_SHORT,  cFactory.createPrimitiveType("short","0",SoapXsdConstants.XSD_1999_SHORT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_SHORT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("short","null",SoapXsdConstants.XSD_SHORT),SoapXsdConstants.XSD_SHORT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_SHORT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("short","null",SoapXsdConstants.XSD_1999_SHORT),SoapXsdConstants.XSD_1999_SHORT_ARRAY));
            // decimal maps to BigDecimal rather than double, so a value such as 0.1 keeps its
            // exact digits.
            this.qname2JavaType.put( SoapXsdConstants.XSD_DECIMAL,  cFactory.createClassType("BigDecimal",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_DECIMAL));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DECIMAL,  cFactory.createClassType("BigDecimal",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_DECIMAL));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DECIMAL_ARRAY,  cFactory.createArrayType(cFactory.createClassType("BigDecimal",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_DECIMAL),SoapXsdConstants.XSD_DECIMAL_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DECIMAL_ARRAY,  cFactory.createArrayType(cFactory.createClassType("BigDecimal",cFactory.createPackage("java.math"),SoapXsdConstants.XSD_1999_DECIMAL),SoapXsdConstants.XSD_1999_DECIMAL_ARRAY));
            // float and double scalars also get "0" as their second argument, the same text the
            // int and short scalars use.
            this.qname2JavaType.put( SoapXsdConstants.XSD_FLOAT,  cFactory.createPrimitiveType("float","0",SoapXsdConstants.XSD_FLOAT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_FLOAT,  cFactory.createPrimitiveType("float","0",SoapXsdConstants.XSD_1999_FLOAT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_FLOAT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("float","null",SoapXsdConstants.XSD_FLOAT),SoapXsdConstants.XSD_FLOAT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_FLOAT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("float","null",SoapXsdConstants.XSD_1999_FLOAT),SoapXsdConstants.XSD_1999_FLOAT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DOUBLE,  cFactory.createPrimitiveType("double","0",SoapXsdConstants.XSD_DOUBLE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DOUBLE,  cFactory.createPrimitiveType("double","0",SoapXsdConstants.XSD_1999_DOUBLE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DOUBLE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("double","null",SoapXsdConstants.XSD_DOUBLE),SoapXsdConstants.XSD_DOUBLE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DOUBLE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("double","null",SoapXsdConstants.XSD_1999_DOUBLE),SoapXsdConstants.XSD_1999_DOUBLE_ARRAY));
            // boolean is the only primitive in this table whose scalar gets "false" rather than a
            // numeric text; its array element still gets "null".
            this.qname2JavaType.put( SoapXsdConstants.XSD_BOOLEAN,  cFactory.createPrimitiveType("boolean","false",SoapXsdConstants.XSD_BOOLEAN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BOOLEAN,  cFactory.createPrimitiveType("boolean","false",SoapXsdConstants.XSD_1999_BOOLEAN));
            this.qname2JavaType.put( SoapXsdConstants.XSD_BOOLEAN_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("boolean","null",SoapXsdConstants.XSD_BOOLEAN),SoapXsdConstants.XSD_BOOLEAN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BOOLEAN_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("boolean","null",SoapXsdConstants.XSD_1999_BOOLEAN),SoapXsdConstants.XSD_1999_BOOLEAN_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_BYTE,  cFactory.createPrimitiveType("byte","0",SoapXsdConstants.XSD_BYTE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BYTE,  cFactory.createPrimitiveType("byte","0",SoapXsdConstants.XSD_1999_BYTE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_BYTE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.XSD_BYTE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BYTE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_1999_BYTE),SoapXsdConstants.XSD_1999_BYTE_ARRAY));
            // unsignedInt runs up to 4294967295, above Integer.MAX_VALUE of 2147483647, so it is
            // widened to long. The same one-step widening gives unsignedShort an int and
            // unsignedByte a short below.
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_INT,  cFactory.createPrimitiveType("long","0l",SoapXsdConstants.XSD_UNSIGNED_INT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_INT,  cFactory.createPrimitiveType("long","0l",SoapXsdConstants.XSD_1999_UNSIGNED_INT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_INT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("long","null",SoapXsdConstants.XSD_UNSIGNED_INT),SoapXsdConstants.XSD_UNSIGNED_INT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_INT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("long","null",SoapXsdConstants.XSD_1999_UNSIGNED_INT),SoapXsdConstants.XSD_1999_UNSIGNED_INT_ARRAY));
            // unsignedShort reaches 65535 while short stops at 32767, so the next wider primitive,
            // int, is used.
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_SHORT,  cFactory.createPrimitiveType("int","0",SoapXsdConstants.XSD_UNSIGNED_SHORT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_SHORT,  cFactory.createPrimitiveType("int","0",SoapXsdConstants.XSD_1999_UNSIGNED_SHORT));
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_SHORT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("int","null",SoapXsdConstants.XSD_UNSIGNED_SHORT),SoapXsdConstants.XSD_UNSIGNED_SHORT_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_SHORT_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("int","null",SoapXsdConstants.XSD_1999_UNSIGNED_SHORT),SoapXsdConstants.XSD_1999_UNSIGNED_SHORT_ARRAY));
            // unsignedByte reaches 255 while byte stops at 127, so the next wider primitive,
            // short, is used.
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_BYTE,  cFactory.createPrimitiveType("short","0",SoapXsdConstants.XSD_UNSIGNED_BYTE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_BYTE,  cFactory.createPrimitiveType("short","0",SoapXsdConstants.XSD_1999_UNSIGNED_BYTE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_UNSIGNED_BYTE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("short","null",SoapXsdConstants.XSD_UNSIGNED_BYTE),SoapXsdConstants.XSD_UNSIGNED_BYTE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_UNSIGNED_BYTE_ARRAY,  cFactory.createArrayType(cFactory.createPrimitiveType("short","null",SoapXsdConstants.XSD_1999_UNSIGNED_BYTE),SoapXsdConstants.XSD_1999_UNSIGNED_BYTE_ARRAY));
            // Schema QName values map to javax.xml.namespace.QName, the same class this map uses
            // for its keys.
            this.qname2JavaType.put( SoapXsdConstants.XSD_QNAME,  cFactory.createClassType("QName",cFactory.createPackage("javax.xml.namespace"),SoapXsdConstants.XSD_QNAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_QNAME,  cFactory.createClassType("QName",cFactory.createPackage("javax.xml.namespace"),SoapXsdConstants.XSD_1999_QNAME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_QNAME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("QName",cFactory.createPackage("javax.xml.namespace"),SoapXsdConstants.XSD_QNAME),SoapXsdConstants.XSD_QNAME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_QNAME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("QName",cFactory.createPackage("javax.xml.namespace"),SoapXsdConstants.XSD_1999_QNAME),SoapXsdConstants.XSD_1999_QNAME_ARRAY));
            // dateTime, date and time all map to java.util.Calendar. The three can then be told
            // apart only by the QName each descriptor carries, and getType(String) cannot separate
            // them.
            this.qname2JavaType.put( SoapXsdConstants.XSD_DATETIME,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_DATETIME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DATETIME,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_DATETIME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DATETIME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_DATETIME),SoapXsdConstants.XSD_DATETIME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DATETIME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_DATETIME),SoapXsdConstants.XSD_1999_DATETIME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DATE,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_DATE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DATE,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_DATE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_DATE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_DATE),SoapXsdConstants.XSD_DATE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_DATE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_DATE),SoapXsdConstants.XSD_1999_DATE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_TIME,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_TIME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_TIME,  cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_TIME));
            this.qname2JavaType.put( SoapXsdConstants.XSD_TIME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_TIME),SoapXsdConstants.XSD_TIME_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_TIME_ARRAY,  cFactory.createArrayType(cFactory.createClassType("Calendar",cFactory.createPackage("java.util"),SoapXsdConstants.XSD_1999_TIME),SoapXsdConstants.XSD_1999_TIME_ARRAY));
            // anyURI maps to java.net.URI as a class descriptor, with arrays wrapping a URI
            // element.
            this.qname2JavaType.put( SoapXsdConstants.XSD_ANYURI,  cFactory.createClassType("URI",cFactory.createPackage("java.net"),SoapXsdConstants.XSD_ANYURI));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ANYURI,  cFactory.createClassType("URI",cFactory.createPackage("java.net"),SoapXsdConstants.XSD_1999_ANYURI));
            this.qname2JavaType.put( SoapXsdConstants.XSD_ANYURI_ARRAY,  cFactory.createArrayType(cFactory.createClassType("URI",cFactory.createPackage("java.net"),SoapXsdConstants.XSD_ANYURI),SoapXsdConstants.XSD_ANYURI_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ANYURI_ARRAY,  cFactory.createArrayType(cFactory.createClassType("URI",cFactory.createPackage("java.net"),SoapXsdConstants.XSD_1999_ANYURI),SoapXsdConstants.XSD_1999_ANYURI_ARRAY));
            // base64Binary and hexBinary differ only in their text encoding, so both map to a byte
            // array. Its element is tagged XSD_BYTE, or XSD_1999_BYTE for the 1999 twin, matching
            // the namespace of the outer QName.
            this.qname2JavaType.put( SoapXsdConstants.XSD_BASE64BINARY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.XSD_BASE64BINARY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BASE64BINARY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_1999_BYTE),SoapXsdConstants.XSD_1999_BASE64BINARY));
            // Arrays of binary values nest two array descriptors to give a two-dimensional byte
            // array. The inner array is tagged with the single-value binary QName and the outer
            // one with the _ARRAY QName.
            this.qname2JavaType.put( SoapXsdConstants.XSD_BASE64BINARY_ARRAY,  cFactory.createArrayType(cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.XSD_BASE64BINARY),SoapXsdConstants.XSD_BASE64BINARY_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_BASE64BINARY_ARRAY,  cFactory.createArrayType(cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_1999_BYTE),SoapXsdConstants.XSD_1999_BASE64BINARY),SoapXsdConstants.XSD_1999_BASE64BINARY_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_HEXBINARY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.XSD_HEXBINARY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_HEXBINARY,  cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_1999_BYTE),SoapXsdConstants.XSD_1999_HEXBINARY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_HEXBINARY_ARRAY,  cFactory.createArrayType(cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_BYTE),SoapXsdConstants.XSD_HEXBINARY),SoapXsdConstants.XSD_HEXBINARY_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_HEXBINARY_ARRAY,  cFactory.createArrayType(cFactory.createArrayType(cFactory.createPrimitiveType("byte","null",SoapXsdConstants.XSD_1999_BYTE),SoapXsdConstants.XSD_1999_HEXBINARY),SoapXsdConstants.XSD_1999_HEXBINARY_ARRAY));
            // anySimpleType has no more specific Java type here, so its values are carried as
            // java.lang.String.
            this.qname2JavaType.put( SoapXsdConstants.XSD_ANYSIMPLETYPE,  cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_ANYSIMPLETYPE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ANYSIMPLETYPE,  cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_ANYSIMPLETYPE));
            this.qname2JavaType.put( SoapXsdConstants.XSD_ANYSIMPLETYPE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_ANYSIMPLETYPE),SoapXsdConstants.XSD_ANYSIMPLETYPE_ARRAY));
            this.qname2JavaType.put( SoapXsdConstants.XSD_1999_ANYSIMPLETYPE_ARRAY,  cFactory.createArrayType(cFactory.createClassType("String",GeneratorConstants.javaLangPackage,SoapXsdConstants.XSD_1999_ANYSIMPLETYPE),SoapXsdConstants.XSD_1999_ANYSIMPLETYPE_ARRAY));
        }

}
