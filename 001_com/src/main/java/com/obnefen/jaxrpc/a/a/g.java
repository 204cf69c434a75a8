/*
 * Maps XML Schema and SOAP-encoding simple type names to the deserializer classes that read them,
 * and starts deserializing one value by pushing a fresh deserializer onto a context. The
 * constructor fills a static map that every instance shares, loading each deserializer class by
 * name once and caching it in a static field. It then records which Java primitive types this
 * class counts as primitive. beginDeserialization gets the deserializer for the instance's xmlType
 * through getHandler, copies the value's position data onto it and hands it to the context. The
 * map is filled only by the constructor, so getHandler finds nothing until at least one instance
 * has been built.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer;
import com.obnefen.jaxrpc.SoapXsdConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Extends c and passes it the Java and XML type pair; isPrimitiveType and beginDeserialization
 * read those back through the inherited javaType and xmlType fields.
 */
public class g extends c {
   /**
    * Log4j category created in the static block; here it is used only for the debug line that
    * names the chosen handler.
    */
   private static final Category log;
   /**
    * Static, so one map serves all instances and the static getHandler. Keys are QName type names
    * and values are Class objects cast to BaseDeserializer on use. It is created empty in the
    * static block and filled by each constructor call, which puts the same keys again with the
    * same classes.
    */
   protected static Map xmlType2HandlerMap;
   /**
    * Per-instance list of primitive Class objects. Its field initializer runs before the
    * constructor body, so the list exists when initializePrimitiveTypesList adds to it.
    */
   protected List primitiveTypes = new ArrayList();
   protected boolean _isLiteral;


   /**
    * True only when the inherited javaType equals one of the Class objects in primitiveTypes. For
    * example int.class gives true, while Integer.class gives false because the wrapper class is
    * not the primitive TYPE. char.class also gives false, since Character.TYPE is never added.
    */
   public boolean isPrimitiveType() {
      return this.primitiveTypes.contains(super.javaType);
   }

   /**
    * Steps run in this order: superclass constructor, shared map, primitive list, then the flag.
    * Both init methods are protected and called from the constructor, so a subclass override runs
    * before that subclass's own field initializers. A ClassNotFoundException while loading a
    * handler class comes out of here as NoClassDefFoundError, and the object is not built.
    */
   public g(Class javaType, QName xmlType, boolean isLiteral) {
      super(javaType, xmlType);
      this.initializeXmlType2HandlerMap();
      this.initializePrimitiveTypesList();
      this._isLiteral = isLiteral;
   }

   /**
    * The value must be an h, or the cast throws ClassCastException. This method expects getHandler
    * to return a handler, which holds only when this instance's xmlType is a registered key and
    * its class can be instantiated.
    */
   public void beginDeserialization(d context, Object value) {
      h info = (h)value;
      BaseDeserializer handler = getHandler(super.xmlType);
      // Guarding with isDebugEnabled keeps the StringBuffer and the class-name lookup from running
      // when debug logging is off.
      if(log.isDebugEnabled()) {
         log.debug(new StringBuffer("Selected handler: ").append(handler.getClass().getName()).toString());
      }

      // Copies seven values from info onto the handler. getHandler creates a new instance on every
      // call, so these settings belong to this one value and are not seen by any other handler.
      handler.setEnclosingObject(info.getEnclosingObject());
      handler.setPropertyName(info.getPropertyName());
      handler.setPartName(info.getPartName());
      handler.setHrefID(info.getHrefID());
      handler.setMessageInfo(info.getMessageInfo());
      handler.setEnclosingArrayHandler(info.getEnclosingArrayHandler());
      handler.setIndex(info.getIndex());
      // Pushed only after every setter has run, so the context receives a handler that already
      // carries info's values.
      context.pushSOAPHandler(handler);
   }

   /**
    * Looks up the class for xmlType and creates a new instance through its no-argument constructor
    * on each call, so handlers are never shared between values. Returns null when xmlType is not a
    * key, which includes every type before the first constructor call fills the map, and when
    * instantiation fails. QName.equals compares namespace URI and local part but not prefix, so an
    * incoming name matches a key only when both agree.
    */
   public static BaseDeserializer getHandler(QName xmlType) {
      if(xmlType2HandlerMap.containsKey(xmlType)) {
         Class handlerClass = (Class)xmlType2HandlerMap.get(xmlType);

         try {
            // Class.newInstance needs an accessible no-argument constructor on a concrete class.
            // The cast assumes every mapped class extends BaseDeserializer.
            return (BaseDeserializer)handlerClass.newInstance();
         } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
         } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
         }
      } else {
         // Unregistered type names fall through to null without any logging.
         return null;
      }
   }

   /**
    * Adds the primitive Class objects for int, long, short, float, double, boolean and byte. Each
    * instance fills its own list once, from its constructor.
    */
   protected void initializePrimitiveTypesList() {
      this.primitiveTypes.add(Integer.TYPE);
      this.primitiveTypes.add(Long.TYPE);
      this.primitiveTypes.add(Short.TYPE);
      this.primitiveTypes.add(Float.TYPE);
      this.primitiveTypes.add(Double.TYPE);
      this.primitiveTypes.add(Boolean.TYPE);
      this.primitiveTypes.add(Byte.TYPE);
   }

   /**
    * Each line puts one type name into the shared map, taking the deserializer class from a static
    * cache field. If that field is still null, the class is loaded by name through
    * findHandlerClass and stored there; otherwise the cached Class is reused. For example, the XSD
    * string entry loads the string deserializer and fills stringHandlerClass, so the anySimpleType
    * entry and the later string-mapped entries reuse it without another lookup. A second
    * constructor call loads no classes at all.
    */
   protected void initializeXmlType2HandlerMap() {
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_STRING, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_INT, intHandlerClass == null?(intHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.IntegerDeserializer")):intHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_LONG, longHandlerClass == null?(longHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.LongDeserializer")):longHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_SHORT, shortHandlerClass == null?(shortHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ShortDeserializer")):shortHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_DECIMAL, decimalHandlerClass == null?(decimalHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigDecimalDeserializer")):decimalHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_FLOAT, floatHandlerClass == null?(floatHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.FloatDeserializer")):floatHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_DOUBLE, doubleHandlerClass == null?(doubleHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.DoubleDeserializer")):doubleHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_BOOLEAN, booleanHandlerClass == null?(booleanHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BooleanDeserializer")):booleanHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_BYTE, byteHandlerClass == null?(byteHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ByteDeserializer")):byteHandlerClass);
      // Each unsigned type maps to the next wider signed deserializer: unsignedInt to the long
      // one, unsignedShort to the int one and unsignedByte to the short one. The wider type is
      // needed because the XSD maximum exceeds the same-size signed type. For example,
      // unsignedInt's 4294967295 is above int's 2147483647 but fits in a long, and unsignedByte's
      // 255 is above byte's 127.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_UNSIGNED_INT, longHandlerClass == null?(longHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.LongDeserializer")):longHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_UNSIGNED_SHORT, intHandlerClass == null?(intHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.IntegerDeserializer")):intHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_UNSIGNED_BYTE, shortHandlerClass == null?(shortHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ShortDeserializer")):shortHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_QNAME, qnameHandlerClass == null?(qnameHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.QNameDeserializer")):qnameHandlerClass);
      // date, time and dateTime all share the calendar deserializer through dateTimeHandlerClass,
      // so all three are read by the same class.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_DATETIME, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_DATE, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_TIME, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_ANYURI, anyUriHandlerClass == null?(anyUriHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.UriDeserializer")):anyUriHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_BASE64BINARY, base64BinaryHandlerClass == null?(base64BinaryHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.Base64BinaryDeserializer")):base64BinaryHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_HEXBINARY, hexBinaryHandlerClass == null?(hexBinaryHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.HexBinaryDeserializer")):hexBinaryHandlerClass);
      // anySimpleType is read with the string deserializer, the same class as plain string.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_ANYSIMPLETYPE, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      // The 1999 schema names repeat the mappings used for the current XSD names and point at the
      // same cached classes. A value is therefore read by the same deserializer whichever of the
      // two names its type uses.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_STRING, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_INT, intHandlerClass == null?(intHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.IntegerDeserializer")):intHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_LONG, longHandlerClass == null?(longHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.LongDeserializer")):longHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_SHORT, shortHandlerClass == null?(shortHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ShortDeserializer")):shortHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_DECIMAL, decimalHandlerClass == null?(decimalHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigDecimalDeserializer")):decimalHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_FLOAT, floatHandlerClass == null?(floatHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.FloatDeserializer")):floatHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_DOUBLE, doubleHandlerClass == null?(doubleHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.DoubleDeserializer")):doubleHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_BOOLEAN, booleanHandlerClass == null?(booleanHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BooleanDeserializer")):booleanHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_BYTE, byteHandlerClass == null?(byteHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ByteDeserializer")):byteHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_INT, longHandlerClass == null?(longHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.LongDeserializer")):longHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_SHORT, intHandlerClass == null?(intHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.IntegerDeserializer")):intHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_BYTE, shortHandlerClass == null?(shortHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ShortDeserializer")):shortHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_QNAME, qnameHandlerClass == null?(qnameHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.QNameDeserializer")):qnameHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_DATETIME, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_DATE, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_TIME, dateTimeHandlerClass == null?(dateTimeHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.CalendarDeserializer")):dateTimeHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_ANYURI, anyUriHandlerClass == null?(anyUriHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.UriDeserializer")):anyUriHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_BASE64BINARY, base64BinaryHandlerClass == null?(base64BinaryHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.Base64BinaryDeserializer")):base64BinaryHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_HEXBINARY, hexBinaryHandlerClass == null?(hexBinaryHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.HexBinaryDeserializer")):hexBinaryHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_ANYSIMPLETYPE, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      // Duration and the partial Gregorian types (gYearMonth, gYear, gMonthDay, gDay, gMonth) have
      // no dedicated deserializer here and are read with the string deserializer. The same goes
      // for the name and token types that follow.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_DURATION, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_G_YEAR_MONTH, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_G_YEAR, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_G_MONTH_DAY, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_G_DAY, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_G_MONTH, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NORMALIZED_STRING, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_TOKEN, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_LANGUAGE, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NAME, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NCNAME, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_ID, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NMTOKEN, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      // Every bounded-integer type in this group, including unsignedLong, goes to the BigInteger
      // deserializer. unsignedLong needs it because its maximum, 18446744073709551615, exceeds
      // long's 9223372036854775807.
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NONPOSITIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NEGATIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_NONNEGATIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_UNSIGNED_LONG, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_POSITIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_DURATION, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_G_YEAR_MONTH, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_G_YEAR, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_G_MONTH_DAY, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_G_DAY, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_G_MONTH, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NORMALIZED_STRING, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_TOKEN, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_LANGUAGE, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NAME, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NCNAME, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_ID, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NMTOKEN, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NONPOSITIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NEGATIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_NONNEGATIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_UNSIGNED_LONG, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.XSD_1999_POSITIVE_INTEGER, integerHandlerClass == null?(integerHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigIntegerDeserializer")):integerHandlerClass);
      // SOAP-encoding type names reuse the same cached deserializers as their XSD counterparts,
      // except for base64.
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_STRING, stringHandlerClass == null?(stringHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer")):stringHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_BOOLEAN, booleanHandlerClass == null?(booleanHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BooleanDeserializer")):booleanHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_FLOAT, floatHandlerClass == null?(floatHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.FloatDeserializer")):floatHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_DOUBLE, doubleHandlerClass == null?(doubleHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.DoubleDeserializer")):doubleHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_DECIMAL, decimalHandlerClass == null?(decimalHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.BigDecimalDeserializer")):decimalHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_LONG, longHandlerClass == null?(longHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.LongDeserializer")):longHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_INT, intHandlerClass == null?(intHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.IntegerDeserializer")):intHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_SHORT, shortHandlerClass == null?(shortHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ShortDeserializer")):shortHandlerClass);
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_BYTE, byteHandlerClass == null?(byteHandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.ByteDeserializer")):byteHandlerClass);
      // SOAP-encoding base64 gets its own deserializer class and cache field, separate from the
      // class used for XSD base64Binary.
      xmlType2HandlerMap.put(SoapXsdConstants.SOAPENC_BASE64, soapBase64HandlerClass == null?(soapBase64HandlerClass = findHandlerClass("com.obnefen.jaxrpc.a.a.a.a.SoapBase64Deserializer")):soapBase64HandlerClass);
   }

   // Handler classes are resolved lazily by name and cached in the fields below.
   static Class findHandlerClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Cache fields, one per deserializer class, each null until the first constructor call assigns
    * it. Several map keys share one field; for example, stringHandlerClass serves every
    * string-like type. They are static, so a loaded class stays cached for all later instances.
    */
   static Class stringHandlerClass;
   static Class integerHandlerClass;
   static Class intHandlerClass;
   static Class longHandlerClass;
   static Class shortHandlerClass;
   static Class decimalHandlerClass;
   static Class floatHandlerClass;
   static Class doubleHandlerClass;
   static Class booleanHandlerClass;
   static Class byteHandlerClass;
   static Class qnameHandlerClass;
   static Class dateTimeHandlerClass;
   static Class anyUriHandlerClass;
   static Class base64BinaryHandlerClass;
   static Class hexBinaryHandlerClass;
   static Class soapBase64HandlerClass;

   static {
      // Runs once when the class is initialized, before any constructor, so the map exists when
      // the first constructor starts putting entries. The map stays empty until then.
      log = Category.getInstance(g.class);
      xmlType2HandlerMap = new HashMap();
   }


}
