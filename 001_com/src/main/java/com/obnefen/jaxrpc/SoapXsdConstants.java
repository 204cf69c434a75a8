/*
 * Gathers the namespace URIs, suggested prefixes and QName keys that SOAP and XML Schema handling
 * code can compare against, with no methods and no mutable state. Every member is public static
 * final and is set once when the class is initialized, then shared by all readers. The string
 * constants come first, and each QName below pairs one of those URIs with a local part and a
 * suggested prefix. Most schema types appear in up to four forms: the current schema namespace,
 * the older one, and an array key ending in "[]" for each. QName equality compares only the
 * namespace URI and local part, so the prefix never affects a match.
 */
package com.obnefen.jaxrpc;

import javax.xml.namespace.QName;

/**
 * Only static fields are declared, so callers read them directly, e.g. SoapXsdConstants.XSD_INT,
 * and no instance holds any state; QName objects cannot be changed after construction, so every
 * caller sees the same values.
 */
public class SoapXsdConstants
{

    // *******************************************************
    // * NAMESPACES
    // *******************************************************

    public static final String NSPREFIX_SCHEMA_XSD = "xsd";
    /**
     * Prefixes here are only suggestions for writing output; an incoming document may bind any
     * prefix to these namespaces, so resolving a received qualified name has to go through the URI
     * constants, not a comparison against these prefix strings.
     */
    public static final String NSPREFIX_SCHEMA_XSI = "xsi";
    public static final String NSPREFIX_SOAP_ENCODING = "soapenc";
    /**
     * The hyphen is legal in an XML prefix; this prefix is attached to the Envelope, Body and
     * Header QNames below, and a change here changes the prefix those QNames carry but not how
     * they compare.
     */
    public static final String NSPREFIX_SOAP_ENVELOPE = "SOAP-ENV";
    /**
     * NSURI_SCHEMA_XSD is the namespace of every XSD_ QName without the _1999 infix; the _1999
     * constants use the next URI instead, yet both groups share the prefix "xsd", so an "xsd:int"
     * written out is only correct if "xsd" was bound to the matching URI.
     */
    public static final String NSURI_SCHEMA_XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String NSURI_SCHEMA_XSD_1999 = "http://www.w3.org/1999/XMLSchema";
    /**
     * No QName in this class is built from either xsi namespace; they are exposed only as strings,
     * in a current and an older form that mirror the two schema namespaces above.
     */
    public static final String NSURI_SCHEMA_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String NSURI_SCHEMA_XSI_1999 = "http://www.w3.org/1999/XMLSchema-instance";
    /**
     * Base namespace of every SOAPENC_ QName, including the Array type and the arrayType attribute
     * name near the end.
     */
    public static final String NSURI_SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String NSURI_SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Standard SOAP 1.1 actor value meaning the next node on the message path; it is held as a
     * plain string, and no QName here uses it.
     */
    public static final String NSURI_SOAP_NEXT_ACTOR = "http://schemas.xmlsoap.org/soap/actor/next";

    /**
     * The "wsi" prefix and the conformance-claim URI below are used together only in
     * SOAP_CONFORMANCECLAIM.
     */
    public static final String NSPREFIX_SCHEMA_WSI = "wsi";
    public static final String NSURI_SCHEMA_CONFORMANCECLAIM = "http://ws-i.org/schemas/conformanceClaim/";

    /**
     * The Namespaces in XML recommendation binds the "xmlns" prefix to this fixed URI; DOM calls
     * such as setAttributeNS expect it as the namespace when writing an xmlns declaration
     * attribute.
     */
    public static final String NSURI_NAMESPACE = "http://www.w3.org/2000/xmlns/";
    public static final String NSPREFIX_NAMESPACE = "xmlns";

    /**
     * WSDL namespace and prefix, kept as strings; no QName in this class uses them.
     */
    public static final String NSURI_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    public static final String NSPREFIX_WSDL = "wsdl";
    /**
     * Transport URI held as a plain string; nothing here ties it to the WSDL constants beyond
     * naming.
     */
    public static final String SOAP_HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";
    /**
     * Only a prefix string; nothing in this class binds "tns" to a namespace URI, so whoever
     * writes it out must supply that binding.
     */
    public static final String DEFAULT_OPERATION_PREFIX = "tns";

    // *******************************************************
    // * FULL ELEMENT TAGS
    // *******************************************************

    public static final QName SOAP_ENVELOPE = new QName(NSURI_SOAP_ENVELOPE, "Envelope",
            NSPREFIX_SOAP_ENVELOPE);
    /**
     * Envelope, Body and Header share the envelope URI and the "SOAP-ENV" prefix, so an element
     * only equals SOAP_BODY when its namespace is that URI and its local name is exactly "Body"; a
     * "Body" element in any other namespace does not match.
     */
    public static final QName SOAP_BODY = new QName(NSURI_SOAP_ENVELOPE, "Body",
            NSPREFIX_SOAP_ENVELOPE);
    public static final QName SOAP_HEADER = new QName(NSURI_SOAP_ENVELOPE, "Header",
            NSPREFIX_SOAP_ENVELOPE);
    /**
     * Claim element in the conformance-claim namespace with prefix "wsi"; like the others it
     * matches by URI and local part only.
     */
    public static final QName SOAP_CONFORMANCECLAIM = new QName(NSURI_SCHEMA_CONFORMANCECLAIM, "Claim",
            NSPREFIX_SCHEMA_WSI);

    /**
     * The XSD_ scalar keys start here, each in NSURI_SCHEMA_XSD with prefix "xsd"; the local part
     * is the type name as it appears after the colon in a schema reference.
     */
    public static final QName XSD_VOID = new QName(NSURI_SCHEMA_XSD, "void", NSPREFIX_SCHEMA_XSD);
    /**
     * Worked case: XSD_VOID.equals(XSD_1999_VOID) is false, since the local part "void" and the
     * prefix "xsd" are identical but the namespace URIs differ; code that accepts either schema
     * version must test both constants.
     */
    public static final QName XSD_1999_VOID = new QName(NSURI_SCHEMA_XSD_1999, "void",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Local parts are case-sensitive in QName comparison, so "QName" and "anyURI" below must be
     * matched with that exact capitalization.
     */
    public static final QName XSD_STRING = new QName(NSURI_SCHEMA_XSD, "string", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_OBJECT = new QName(NSURI_SCHEMA_XSD, "object", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_INTEGER = new QName(NSURI_SCHEMA_XSD, "integer", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DECIMAL = new QName(NSURI_SCHEMA_XSD, "decimal", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DATETIME = new QName(NSURI_SCHEMA_XSD, "dateTime", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_QNAME = new QName(NSURI_SCHEMA_XSD, "QName", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ANYURI = new QName(NSURI_SCHEMA_XSD, "anyURI", NSPREFIX_SCHEMA_XSD);
    /**
     * The _1999 scalar keys repeat the names above with the older schema URI; a map keyed by these
     * QNames needs a separate entry for each version.
     */
    public static final QName XSD_1999_STRING = new QName(NSURI_SCHEMA_XSD_1999, "string",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_OBJECT = new QName(NSURI_SCHEMA_XSD_1999, "object",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_INTEGER = new QName(NSURI_SCHEMA_XSD_1999, "integer",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DECIMAL = new QName(NSURI_SCHEMA_XSD_1999, "decimal",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DATETIME = new QName(NSURI_SCHEMA_XSD_1999, "dateTime",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_QNAME = new QName(NSURI_SCHEMA_XSD_1999, "QName",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ANYURI = new QName(NSURI_SCHEMA_XSD_1999, "anyURI",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Array keys add "[]" to the base local part, so XSD_STRING_ARRAY.getLocalPart() returns
     * "string[]"; dropping the last two characters of that eight-character string gives "string",
     * the local part of XSD_STRING in the same namespace.
     */
    public static final QName XSD_STRING_ARRAY = new QName(NSURI_SCHEMA_XSD, "string[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_OBJECT_ARRAY = new QName(NSURI_SCHEMA_XSD, "object[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD, "integer[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DECIMAL_ARRAY = new QName(NSURI_SCHEMA_XSD, "decimal[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DATETIME_ARRAY = new QName(NSURI_SCHEMA_XSD, "dateTime[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_QNAME_ARRAY = new QName(NSURI_SCHEMA_XSD, "QName[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ANYURI_ARRAY = new QName(NSURI_SCHEMA_XSD, "anyURI[]",
            NSPREFIX_SCHEMA_XSD);
    /**
     * The _1999 array keys keep the older URI, so XSD_1999_STRING_ARRAY differs from
     * XSD_STRING_ARRAY even though both local parts are "string[]".
     */
    public static final QName XSD_1999_STRING_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "string[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_OBJECT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "object[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "integer[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DECIMAL_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "decimal[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DATETIME_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "dateTime[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_QNAME_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "QName[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ANYURI_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "anyURI[]",
            NSPREFIX_SCHEMA_XSD);

    /**
     * Primitive-sized schema types; each has a _1999 twin below and an array key further down in
     * both namespaces.
     */
    public static final QName XSD_BOOLEAN = new QName(NSURI_SCHEMA_XSD, "boolean", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_BYTE = new QName(NSURI_SCHEMA_XSD, "byte", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_SHORT = new QName(NSURI_SCHEMA_XSD, "short", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_INT = new QName(NSURI_SCHEMA_XSD, "int", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_LONG = new QName(NSURI_SCHEMA_XSD, "long", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_FLOAT = new QName(NSURI_SCHEMA_XSD, "float", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DOUBLE = new QName(NSURI_SCHEMA_XSD, "double", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_BOOLEAN = new QName(NSURI_SCHEMA_XSD_1999, "boolean",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_BYTE = new QName(NSURI_SCHEMA_XSD_1999, "byte",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_SHORT = new QName(NSURI_SCHEMA_XSD_1999, "short",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Same local part "int" as XSD_INT; only the URI separates the two.
     */
    public static final QName XSD_1999_INT = new QName(NSURI_SCHEMA_XSD_1999, "int", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_LONG = new QName(NSURI_SCHEMA_XSD_1999, "long",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_FLOAT = new QName(NSURI_SCHEMA_XSD_1999, "float",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DOUBLE = new QName(NSURI_SCHEMA_XSD_1999, "double",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Array keys for the primitive-sized types, formed by the same "[]" suffix rule as the array
     * keys above.
     */
    public static final QName XSD_BOOLEAN_ARRAY = new QName(NSURI_SCHEMA_XSD, "boolean[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_BYTE_ARRAY = new QName(NSURI_SCHEMA_XSD, "byte[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_SHORT_ARRAY = new QName(NSURI_SCHEMA_XSD, "short[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_INT_ARRAY = new QName(NSURI_SCHEMA_XSD, "int[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_LONG_ARRAY = new QName(NSURI_SCHEMA_XSD, "long[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_FLOAT_ARRAY = new QName(NSURI_SCHEMA_XSD, "float[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_DOUBLE_ARRAY = new QName(NSURI_SCHEMA_XSD, "double[]",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Older-namespace arrays for the same primitive-sized types, matching the order of the
     * current-namespace group.
     */
    public static final QName XSD_1999_BOOLEAN_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "boolean[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_BYTE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "byte[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_SHORT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "short[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_INT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "int[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_LONG_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "long[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_FLOAT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "float[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DOUBLE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "double[]",
            NSPREFIX_SCHEMA_XSD);

    /**
     * SOAPENC_ keys reuse many schema local parts under the SOAP encoding namespace and prefix
     * "soapenc", so SOAPENC_INT and XSD_INT have the same local part "int" yet are not equal; a
     * lookup meant to accept both must list both.
     */
    public static final QName SOAPENC_STRING = new QName(NSURI_SOAP_ENCODING, "string",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_BOOLEAN = new QName(NSURI_SOAP_ENCODING, "boolean",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_FLOAT = new QName(NSURI_SOAP_ENCODING, "float",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_DOUBLE = new QName(NSURI_SOAP_ENCODING, "double",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_DECIMAL = new QName(NSURI_SOAP_ENCODING, "decimal",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_INT = new QName(NSURI_SOAP_ENCODING, "int", NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_SHORT = new QName(NSURI_SOAP_ENCODING, "short", NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_BYTE = new QName(NSURI_SOAP_ENCODING, "byte", NSPREFIX_SOAP_ENCODING);
    /**
     * The local part here is "base64", while the schema counterpart further down is
     * "base64Binary", so these two cannot be paired by local part alone.
     */
    public static final QName SOAPENC_BASE64 = new QName(NSURI_SOAP_ENCODING, "base64",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_LONG = new QName(NSURI_SOAP_ENCODING, "long", NSPREFIX_SOAP_ENCODING);
    /**
     * SOAPENC_ array keys follow the same "[]" suffix rule in the SOAP encoding namespace; unlike
     * the schema groups there is no older-namespace variant.
     */
    public static final QName SOAPENC_STRING_ARRAY = new QName(NSURI_SOAP_ENCODING, "string[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_BOOLEAN_ARRAY = new QName(NSURI_SOAP_ENCODING, "boolean[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_FLOAT_ARRAY = new QName(NSURI_SOAP_ENCODING, "float[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_DOUBLE_ARRAY = new QName(NSURI_SOAP_ENCODING, "double[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_DECIMAL_ARRAY = new QName(NSURI_SOAP_ENCODING, "decimal[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_INT_ARRAY = new QName(NSURI_SOAP_ENCODING, "int[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_SHORT_ARRAY = new QName(NSURI_SOAP_ENCODING, "short[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_BYTE_ARRAY = new QName(NSURI_SOAP_ENCODING, "byte[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_BASE64_ARRAY = new QName(NSURI_SOAP_ENCODING, "base64[]",
            NSPREFIX_SOAP_ENCODING);
    public static final QName SOAPENC_LONG_ARRAY = new QName(NSURI_SOAP_ENCODING, "long[]",
            NSPREFIX_SOAP_ENCODING);

    /**
     * Unsigned integer schema types, in current and older namespaces, with array keys following
     * them.
     */
    public static final QName XSD_UNSIGNED_INT = new QName(NSURI_SCHEMA_XSD, "unsignedInt",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_SHORT = new QName(NSURI_SCHEMA_XSD, "unsignedShort",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_BYTE = new QName(NSURI_SCHEMA_XSD, "unsignedByte",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_INT = new QName(NSURI_SCHEMA_XSD_1999, "unsignedInt",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_SHORT = new QName(NSURI_SCHEMA_XSD_1999, "unsignedShort",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_BYTE = new QName(NSURI_SCHEMA_XSD_1999, "unsignedByte",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Array keys for the unsigned types; for example XSD_UNSIGNED_SHORT_ARRAY has local part
     * "unsignedShort[]" in NSURI_SCHEMA_XSD.
     */
    public static final QName XSD_UNSIGNED_INT_ARRAY = new QName(NSURI_SCHEMA_XSD, "unsignedInt[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_SHORT_ARRAY = new QName(NSURI_SCHEMA_XSD, "unsignedShort[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_BYTE_ARRAY = new QName(NSURI_SCHEMA_XSD, "unsignedByte[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_INT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "unsignedInt[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_SHORT_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "unsignedShort[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_BYTE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "unsignedByte[]", NSPREFIX_SCHEMA_XSD);
    /**
     * Date, time, binary and anySimpleType keys; base64Binary and hexBinary are separate QNames,
     * so they never compare equal to each other.
     */
    public static final QName XSD_DATE = new QName(NSURI_SCHEMA_XSD, "date", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_TIME = new QName(NSURI_SCHEMA_XSD, "time", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_BASE64BINARY = new QName(NSURI_SCHEMA_XSD, "base64Binary",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_HEXBINARY = new QName(NSURI_SCHEMA_XSD, "hexBinary", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ANYSIMPLETYPE = new QName(NSURI_SCHEMA_XSD, "anySimpleType",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Older-namespace counterparts of the date, time, binary and anySimpleType keys.
     */
    public static final QName XSD_1999_DATE = new QName(NSURI_SCHEMA_XSD_1999, "date", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_TIME = new QName(NSURI_SCHEMA_XSD_1999, "time", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_BASE64BINARY = new QName(NSURI_SCHEMA_XSD_1999, "base64Binary",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_HEXBINARY = new QName(NSURI_SCHEMA_XSD_1999, "hexBinary",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ANYSIMPLETYPE = new QName(NSURI_SCHEMA_XSD_1999, "anySimpleType",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Array keys for the date, time, binary and anySimpleType group.
     */
    public static final QName XSD_DATE_ARRAY = new QName(NSURI_SCHEMA_XSD, "date[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_TIME_ARRAY = new QName(NSURI_SCHEMA_XSD, "time[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_BASE64BINARY_ARRAY = new QName(NSURI_SCHEMA_XSD, "base64Binary[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_HEXBINARY_ARRAY = new QName(NSURI_SCHEMA_XSD, "hexBinary[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ANYSIMPLETYPE_ARRAY = new QName(NSURI_SCHEMA_XSD, "anySimpleType[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_DATE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "date[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_TIME_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "time[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_BASE64BINARY_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "base64Binary[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_HEXBINARY_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "hexBinary[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ANYSIMPLETYPE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "anySimpleType[]", NSPREFIX_SCHEMA_XSD);
    /**
     * Duration and calendar-fragment keys start here; the string- and integer-derived keys follow
     * in the same current namespace.
     */
    public static final QName XSD_DURATION = new QName(NSURI_SCHEMA_XSD, "duration", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_YEAR_MONTH = new QName(NSURI_SCHEMA_XSD, "gYearMonth",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_YEAR = new QName(NSURI_SCHEMA_XSD, "gYear", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_MONTH_DAY = new QName(NSURI_SCHEMA_XSD, "hMonthDay", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_DAY = new QName(NSURI_SCHEMA_XSD, "gDay", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_MONTH = new QName(NSURI_SCHEMA_XSD, "gMonth", NSPREFIX_SCHEMA_XSD);
    /**
     * String-derived schema types; NMTOKEN and NMTOKENS are distinct local parts and therefore
     * distinct keys.
     */
    public static final QName XSD_NORMALIZED_STRING = new QName(NSURI_SCHEMA_XSD, "normalizedString",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_TOKEN = new QName(NSURI_SCHEMA_XSD, "token", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_LANGUAGE = new QName(NSURI_SCHEMA_XSD, "language", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NAME = new QName(NSURI_SCHEMA_XSD, "Name", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NCNAME = new QName(NSURI_SCHEMA_XSD, "NCName", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ID = new QName(NSURI_SCHEMA_XSD, "ID", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NMTOKEN = new QName(NSURI_SCHEMA_XSD, "NMTOKEN", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NMTOKENS = new QName(NSURI_SCHEMA_XSD, "NMTOKENS", NSPREFIX_SCHEMA_XSD);
    /**
     * Integer-derived range types, each a separate key from XSD_INTEGER; code that treats them as
     * integers has to list them explicitly.
     */
    public static final QName XSD_NONPOSITIVE_INTEGER = new QName(NSURI_SCHEMA_XSD, "nonPositiveInteger",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NEGATIVE_INTEGER = new QName(NSURI_SCHEMA_XSD, "negativeInteger",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NONNEGATIVE_INTEGER = new QName(NSURI_SCHEMA_XSD, "nonNegativeInteger",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_LONG = new QName(NSURI_SCHEMA_XSD, "unsignedLong",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_POSITIVE_INTEGER = new QName(NSURI_SCHEMA_XSD, "positiveInteger",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Older-namespace copies of the duration, calendar-fragment, string-derived and
     * integer-derived keys, in the same order as the current-namespace group.
     */
    public static final QName XSD_1999_DURATION = new QName(NSURI_SCHEMA_XSD_1999, "duration",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_YEAR_MONTH = new QName(NSURI_SCHEMA_XSD_1999, "gYearMonth",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_YEAR = new QName(NSURI_SCHEMA_XSD_1999, "gYear",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_MONTH_DAY = new QName(NSURI_SCHEMA_XSD_1999, "hMonthDay",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_DAY = new QName(NSURI_SCHEMA_XSD_1999, "gDay",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_MONTH = new QName(NSURI_SCHEMA_XSD_1999, "gMonth",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NORMALIZED_STRING = new QName(NSURI_SCHEMA_XSD_1999,
            "normalizedString", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_TOKEN = new QName(NSURI_SCHEMA_XSD_1999, "token",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_LANGUAGE = new QName(NSURI_SCHEMA_XSD_1999, "language",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NAME = new QName(NSURI_SCHEMA_XSD_1999, "Name",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NCNAME = new QName(NSURI_SCHEMA_XSD_1999, "NCName",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ID = new QName(NSURI_SCHEMA_XSD_1999, "ID", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NMTOKEN = new QName(NSURI_SCHEMA_XSD_1999, "NMTOKEN",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NMTOKENS = new QName(NSURI_SCHEMA_XSD_1999, "NMTOKENS",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NONPOSITIVE_INTEGER = new QName(NSURI_SCHEMA_XSD_1999,
            "nonPositiveInteger", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NEGATIVE_INTEGER = new QName(NSURI_SCHEMA_XSD_1999,
            "negativeInteger", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NONNEGATIVE_INTEGER = new QName(NSURI_SCHEMA_XSD_1999,
            "nonNegativeInteger", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_LONG = new QName(NSURI_SCHEMA_XSD_1999, "unsignedLong",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_POSITIVE_INTEGER = new QName(NSURI_SCHEMA_XSD_1999,
            "positiveInteger", NSPREFIX_SCHEMA_XSD);
    /**
     * Array keys for the duration, calendar-fragment, string-derived and integer-derived group in
     * the current namespace.
     */
    public static final QName XSD_DURATION_ARRAY = new QName(NSURI_SCHEMA_XSD, "duration[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_YEAR_MONTH_ARRAY = new QName(NSURI_SCHEMA_XSD, "gYearMonth[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_YEAR_ARRAY = new QName(NSURI_SCHEMA_XSD, "gYear[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_MONTH_DAY_ARRAY = new QName(NSURI_SCHEMA_XSD, "hMonthDay[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_DAY_ARRAY = new QName(NSURI_SCHEMA_XSD, "gDay[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_G_MONTH_ARRAY = new QName(NSURI_SCHEMA_XSD, "gMonth[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NORMALIZED_STRING_ARRAY = new QName(NSURI_SCHEMA_XSD,
            "normalizedString[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_TOKEN_ARRAY = new QName(NSURI_SCHEMA_XSD, "token[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_LANGUAGE_ARRAY = new QName(NSURI_SCHEMA_XSD, "language[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NAME_ARRAY = new QName(NSURI_SCHEMA_XSD, "Name[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NCNAME_ARRAY = new QName(NSURI_SCHEMA_XSD, "NCName[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_ID_ARRAY = new QName(NSURI_SCHEMA_XSD, "ID[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NMTOKEN_ARRAY = new QName(NSURI_SCHEMA_XSD, "NMTOKEN[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NMTOKENS_ARRAY = new QName(NSURI_SCHEMA_XSD, "NMTOKENS[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NONPOSITIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD,
            "nonPositiveInteger[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NEGATIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD, "negativeInteger[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_NONNEGATIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD,
            "nonNegativeInteger[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_UNSIGNED_LONG_ARRAY = new QName(NSURI_SCHEMA_XSD, "unsignedLong[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_POSITIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD, "positiveInteger[]",
            NSPREFIX_SCHEMA_XSD);
    /**
     * Older-namespace array keys for the same group, completing the four-way split of current and
     * older namespaces, each with and without "[]".
     */
    public static final QName XSD_1999_DURATION_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "duration[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_YEAR_MONTH_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "gYearMonth[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_YEAR_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "gYear[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_MONTH_DAY_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "hMonthDay[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_DAY_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "gDay[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_G_MONTH_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "gMonth[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NORMALIZED_STRING_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "normalizedString[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_TOKEN_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "token[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_LANGUAGE_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "language[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NAME_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "Name[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NCNAME_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "NCName[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_ID_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "ID[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NMTOKEN_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "NMTOKEN[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NMTOKENS_ARRAY = new QName(NSURI_SCHEMA_XSD_1999, "NMTOKENS[]",
            NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NONPOSITIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "nonPositiveInteger[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NEGATIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "negativeInteger[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_NONNEGATIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "nonNegativeInteger[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_UNSIGNED_LONG_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "unsignedLong[]", NSPREFIX_SCHEMA_XSD);
    public static final QName XSD_1999_POSITIVE_INTEGER_ARRAY = new QName(NSURI_SCHEMA_XSD_1999,
            "positiveInteger[]", NSPREFIX_SCHEMA_XSD);

    /**
     * Array type in the SOAP encoding namespace, distinct from the "[]"-suffixed keys above, which
     * are local naming forms rather than this type.
     */
    public static final QName SOAPENC_ARRAY = new QName(NSURI_SOAP_ENCODING, "Array", NSPREFIX_SOAP_ENCODING);
    /**
     * In SOAP 1.1 encoding, arrayType is the attribute whose value gives an array's element type
     * and size, such as "xsd:int[3]"; this QName names the attribute, not that value.
     */
    public static final QName SOAPENC_ARRAY_TYPE = new QName(NSURI_SOAP_ENCODING, "arrayType",
            NSPREFIX_SOAP_ENCODING);

    // *******************************************************
    // * DEFAULT VALUES
    // *******************************************************

    public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";
    /**
     * Plain string settings: the default character encoding and the serializer mechanism name
     * "SAX"; comparisons against them with String.equals are case-sensitive, so "sax" would not
     * match.
     */
    public static final String DEFAULT_SOAP_SERIALIZER_MECHANISM_TYPE = "SAX";

    /**
     * Lowercase string kept as a constant so every use spells it the same way; it is not a QName
     * and carries no namespace.
     */
    public final static String MULTIREF = "multiref";

}
