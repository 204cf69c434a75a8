/*
 * The Java code that the JSP compiler makes from EL expressions calls these static methods at run
 * time. Every coerceTo overload for a target type boxes its argument and reduces to that type's
 * Object version, which rests on toNumber, toChar, toBoolean or toString. The arithmetic and
 * relational operators first pick a numeric domain from the operand types, in the order
 * BigDecimal, double, BigInteger, long, and coerce both operands into it. resolv evaluates the []
 * and . operators at run time, while getAccessor lets the compiler resolve a getter beforehand and
 * emit a direct call through Accessor.write. The remaining helpers support request-based implicit
 * objects and include and forward parameters.
 */
package com.obnefen.eas.servlet;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.el.ELException;

import org.apache.log4j.Category;

/**
 * Run-time support of the Java code that the JSP compiler makes from EL expressions: the
 * coercions of the expression language, operators on operands whose type is only known at run
 * time, and property access. The coerceTo methods are looked up by name from the compiler, one
 * for each target type and each source type it may know.
 */
public class JspHelper
{
	/**
	 * Used only by getAccessor, to log introspection failures at debug level.
	 */
	static final Category log = Category.getInstance(JspHelper.class);

	/**
	 * The shared Long 0 returned by the operators when both operands are null, and substituted by
	 * toNumber for null and "".
	 */
	static final Long ZERO = new Long(0);

	/**
	 * A compile-time resolved property read: the getter of a public class.
	 */
	public static class Accessor
	{
		/**
		 * The public read method found by getAccessor; its declaring class is public, so the
		 * emitted call can be made from any package.
		 */
		final Method method;

		Accessor(Method method)
		{
			this.method = method;
		}

		/**
		 * Returns the Java expression that reads the property from the object expression.
		 */
		public String write(String objExpr)
		{
			// Example: for getName and the object expression "user" this yields
			// "(user).getName()"; the parentheses keep a cast or operator in objExpr bound before
			// the call.
			return "(" + objExpr + ")." + method.getName() + "()";
		}

		public Class getReturnType()
		{
			// Gives the compiler the static type of the read, e.g. String, so it can pick the
			// coerceTo overload for that source type.
			return method.getReturnType();
		}
	}

	/**
	 * Returns an accessor for the property when the type is a public class with a public getter
	 * for it, else null. Maps, lists and arrays are never read through accessors.
	 */
	public static Accessor getAccessor(String propertyName, Class type)
	{
		// Primitives, arrays, non-public classes, maps and lists give null, which leaves those
		// reads to resolv at run time.
		if (type == null || type.isPrimitive() || type.isArray() || !Modifier.isPublic(type.getModifiers())
				|| Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type))
			return null;
		try {
			BeanInfo info = Introspector.getBeanInfo(type);
			PropertyDescriptor[] pds = info.getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++) {
				// The first descriptor with the exact name decides: a write-only property, or a
				// getter declared in a non-public class, gives null without searching further.
				if (propertyName.equals(pds[i].getName())) {
					Method m = pds[i].getReadMethod();
					if (m != null && Modifier.isPublic(m.getDeclaringClass().getModifiers()))
						return new Accessor(m);
					return null;
				}
			}
		}
		catch (IntrospectionException e) {
			// The failure is only logged, and the caller gets null as for an unknown property.
			log.debug("getAccessor: " + e.getMessage());
		}
		return null;
	}

	// ---- property and index access ----------

	/**
	 * Evaluates base[key] as the expression language defines it: null when the base or the key is
	 * null, Map.get for maps, an element for lists and arrays (null when out of range), and a bean
	 * property otherwise.
	 */
	public static Object resolv(Object key, Object base) throws ELException
	{
		// A null base or key yields null, not an error, e.g. user.name while user is unset.
		if (base == null || key == null)
			return null;
		// The key goes to Map.get unchanged, so a Long key 1 does not find an entry stored under
		// Integer 1.
		if (base instanceof Map)
			return ((Map) base).get(key);
		if (base instanceof List || base.getClass().isArray()) {
			int index;
			try {
				// The key is coerced like any int, so "2" or Long 2 both give index 2, while "x"
				// fails with the Bad index ELException.
				index = coerceToint(key);
			}
			catch (ELException e) {
				throw new ELException("Bad index \"" + key + "\"");
			}
			if (base instanceof List) {
				List l = (List) base;
				// Out-of-range indexes, negative ones included, give null instead of an exception.
				return index < 0 || index >= l.size() ? null : l.get(index);
			}
			return index < 0 || index >= Array.getLength(base) ? null : Array.get(base, index);
		}
		// For beans the key becomes a property name through toString, e.g. a Long key 5 becomes
		// "5".
		String name = coerceToString(key);
		try {
			PropertyDescriptor[] pds = Introspector.getBeanInfo(base.getClass()).getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++) {
				if (name.equals(pds[i].getName())) {
					Method m = pds[i].getReadMethod();
					if (m == null)
						break;
					// The getter is re-found on a public type before the call, so a public method
					// declared in a non-public class can be invoked without
					// IllegalAccessException.
					m = publicMethod(base.getClass(), m);
					return m.invoke(base, new Object[0]);
				}
			}
		}
		catch (ELException e) {
			// An ELException from publicMethod passes through unwrapped, so its message is kept.
			throw e;
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			// The getter's own exception becomes the cause, without the reflection wrapper around
			// it.
			throw new ELException("Unable to read property \"" + name + "\"", e.getTargetException());
		}
		catch (Exception e) {
			throw new ELException("Unable to read property \"" + name + "\"", e);
		}
		// Reached both when no property has the name and when the property has no read method.
		throw new ELException("Unable to find a value for \"" + name + "\" in object of class \""
				+ base.getClass().getName() + "\"");
	}

	/**
	 * A getter of a non-public class is called through the public interface or superclass that
	 * declares it.
	 */
	static Method publicMethod(Class cls, Method m) throws ELException
	{
		// Getters declared in a public class are used as they are.
		if (Modifier.isPublic(m.getDeclaringClass().getModifiers()))
			return m;
		// Walks the class and its superclasses; at each level the directly implemented public
		// interfaces are tried first, then the class itself if it is public and not the starting
		// class.
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			Class[] ifs = c.getInterfaces();
			for (int i = 0; i < ifs.length; i++) {
				try {
					// getMethod on a public interface also finds the method in its
					// superinterfaces; a NoSuchMethodException just moves the search on.
					if (Modifier.isPublic(ifs[i].getModifiers()))
						return ifs[i].getMethod(m.getName(), m.getParameterTypes());
				}
				catch (NoSuchMethodException e) {
				}
			}
			// The starting class is skipped because getMethod on it returns the same method with
			// its non-public declaring class; a public superclass's own declaration dispatches to
			// the override when invoked.
			if (c != cls && Modifier.isPublic(c.getModifiers())) {
				try {
					return c.getMethod(m.getName(), m.getParameterTypes());
				}
				catch (NoSuchMethodException e) {
				}
			}
		}
		// Reached when no public type on the path declares the method, so the property cannot be
		// read.
		throw new ELException("Method " + m.getName() + " is not accessible");
	}

	// ---- arithmetic ----------

	static boolean isFloatingString(Object o)
	{
		// The test is textual: "2.5", "1e3" and "4E-2" count as floating, "25" does not.
		if (!(o instanceof String))
			return false;
		String s = (String) o;
		return s.indexOf('.') != -1 || s.indexOf('e') != -1 || s.indexOf('E') != -1;
	}

	static boolean isFloating(Object o)
	{
		// BigDecimal is not included; every caller tests for it separately and first.
		return o instanceof Double || o instanceof Float || isFloatingString(o);
	}

	/**
	 * Applies + (add), - (subtract) or * (multiply) with the coercions of the expression language.
	 */
	static Object arith(Object a, Object b, char op) throws ELException
	{
		// null op null is 0 for all three operators; a single null operand becomes 0 through the
		// coercions, e.g. null + 5 gives Long 5.
		if (a == null && b == null)
			return ZERO;
		// BigDecimal wins outright; a BigInteger mixed with a floating operand also goes to
		// BigDecimal so no digits are lost, e.g. BigInteger 10 * "1.5" gives BigDecimal 15.0.
		if (a instanceof BigDecimal || b instanceof BigDecimal
				|| ((a instanceof BigInteger || b instanceof BigInteger) && (isFloating(a) || isFloating(b)))) {
			BigDecimal x = coerceToBigDecimal(a);
			BigDecimal y = coerceToBigDecimal(b);
			return op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : x.multiply(y);
		}
		// Any Double, Float or floating string makes the whole operation double, e.g. "1.5" + 2
		// gives Double 3.5.
		if (isFloating(a) || isFloating(b)) {
			double x = coerceTodouble(a);
			double y = coerceTodouble(b);
			return new Double(op == '+' ? x + y : op == '-' ? x - y : x * y);
		}
		// A BigInteger with integral operands stays exact, e.g. BigInteger plus Long gives a
		// BigInteger.
		if (a instanceof BigInteger || b instanceof BigInteger) {
			BigInteger x = coerceToBigInteger(a);
			BigInteger y = coerceToBigInteger(b);
			return op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : x.multiply(y);
		}
		// Everything else, Integer, Character and integral strings included, is done in long: "3"
		// + "4" gives Long 7 and 'A' + 1 gives Long 66; long overflow wraps without an error.
		long x = coerceTolong(a);
		long y = coerceTolong(b);
		return new Long(op == '+' ? x + y : op == '-' ? x - y : x * y);
	}

	public static Object add(Object a, Object b) throws ELException
	{
		return arith(a, b, '+');
	}

	public static Object subtract(Object a, Object b) throws ELException
	{
		return arith(a, b, '-');
	}

	public static Object multiply(Object a, Object b) throws ELException
	{
		return arith(a, b, '*');
	}

	/**
	 * Division is done in BigDecimal when one operand is big, and in double otherwise.
	 */
	public static Object divide(Object a, Object b) throws ELException
	{
		// As in arith, two nulls give 0 and one null counts as 0, e.g. null / 4 gives Double 0.0.
		if (a == null && b == null)
			return ZERO;
		// The quotient is rounded half up to the scale of the dividend, e.g. BigDecimal 1.00 / 3
		// gives 0.33; a zero divisor throws ArithmeticException.
		if (a instanceof BigDecimal || b instanceof BigDecimal || a instanceof BigInteger || b instanceof BigInteger)
			return coerceToBigDecimal(a).divide(coerceToBigDecimal(b), BigDecimal.ROUND_HALF_UP);
		// Everything else divides in double, so 7 / 2 gives 3.5 and 1 / 0 gives Infinity rather
		// than an exception.
		return new Double(coerceTodouble(a) / coerceTodouble(b));
	}

	/**
	 * The remainder takes the sign of the dividend, as Java's % does.
	 */
	public static Object remainder(Object a, Object b) throws ELException
	{
		if (a == null && b == null)
			return ZERO;
		// BigDecimal and floating operands are reduced in double, e.g. "7.5" % 2 gives 1.5.
		if (a instanceof BigDecimal || b instanceof BigDecimal || isFloating(a) || isFloating(b))
			return new Double(coerceTodouble(a) % coerceTodouble(b));
		// BigInteger.remainder also keeps the dividend's sign and throws ArithmeticException for a
		// zero divisor.
		if (a instanceof BigInteger || b instanceof BigInteger)
			return coerceToBigInteger(a).remainder(coerceToBigInteger(b));
		// Integral operands stay long: -7 % 3 gives -1, and a zero divisor throws
		// ArithmeticException.
		return new Long(coerceTolong(a) % coerceTolong(b));
	}

	public static Object negate(Object a) throws ELException
	{
		// Negating null gives Long 0, like the binary operators.
		if (a == null)
			return ZERO;
		if (a instanceof BigDecimal)
			return ((BigDecimal) a).negate();
		if (a instanceof BigInteger)
			return ((BigInteger) a).negate();
		// Strings are parsed with the same floating test as arith: "-2.5" negates to Double 2.5
		// and "4" to Long -4.
		if (a instanceof String) {
			if (isFloatingString(a))
				return new Double(-coerceTodouble(a));
			return new Long(-coerceTolong(a));
		}
		// Narrow types keep their class; the cast wraps, so Byte -128 negates to itself.
		if (a instanceof Byte)
			return new Byte((byte) -((Byte) a).byteValue());
		if (a instanceof Short)
			return new Short((short) -((Short) a).shortValue());
		if (a instanceof Integer)
			return new Integer(-((Integer) a).intValue());
		if (a instanceof Long)
			return new Long(-((Long) a).longValue());
		if (a instanceof Float)
			return new Float(-((Float) a).floatValue());
		if (a instanceof Double)
			return new Double(-((Double) a).doubleValue());
		// Booleans, Characters and any other objects cannot be negated.
		throw new ELException("Cannot negate " + a.getClass().getName());
	}

	// ---- relational operators ----------

	/**
	 * Compares two values of types unknown at compile time. When the comparison is undefined
	 * because an operand is null, the result is chosen so that the operator yields false: dir is
	 * -1 for &lt; and &lt;=, and 1 for &gt; and &gt;=.
	 */
	public static int compare(Object a, Object b, int dir) throws ELException
	{
		// The same reference, both null included, compares equal.
		if (a == b)
			return 0;
		// Example: for a < null dir is -1, the result is 1, and 1 < 0 is false; for a > null dir 1
		// gives -1, again false.
		if (a == null || b == null)
			return -dir;
		if (a instanceof BigDecimal || b instanceof BigDecimal)
			return coerceToBigDecimal(a).compareTo(coerceToBigDecimal(b));
		// The double difference is reduced to its sign, so a large difference cannot overflow an
		// int result.
		if (isFloating(a) || isFloating(b))
			return sign(coerceTodouble(a) - coerceTodouble(b));
		if (a instanceof BigInteger || b instanceof BigInteger)
			return coerceToBigInteger(a).compareTo(coerceToBigInteger(b));
		// A Character counts as a number here, so 'a' < 98 compares 97 with 98 and gives -1.
		if (isNumeric(a) || isNumeric(b)) {
			long x = coerceTolong(a);
			long y = coerceTolong(b);
			return x < y ? -1 : x == y ? 0 : 1;
		}
		// Reached only when neither operand is numeric; the other operand's toString text is
		// compared lexically, e.g. "10" against "9" gives a negative result.
		if (a instanceof String || b instanceof String)
			return coerceToString(a).compareTo(coerceToString(b));
		// The left operand's compareTo is tried first; otherwise the right one's result is negated
		// to keep a's point of view.
		if (a instanceof Comparable)
			return ((Comparable) a).compareTo(b);
		if (b instanceof Comparable)
			return -((Comparable) b).compareTo(a);
		// For example two Booleans, or two beans that are not Comparable.
		throw new ELException("Cannot compare " + a.getClass().getName() + " with " + b.getClass().getName());
	}

	static int sign(double d)
	{
		// Maps a double to -1, 0 or 1, the form the callers return as a compareTo result.
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}

	static boolean isNumeric(Object o)
	{
		// A Character is numeric by its code in both compare and equals.
		return o instanceof Number || o instanceof Character;
	}

	/**
	 * The == of the expression language.
	 */
	public static boolean equals(Object a, Object b) throws ELException
	{
		if (a == b)
			return true;
		// Only one side null: never equal.
		if (a == null || b == null)
			return false;
		if (a instanceof BigDecimal || b instanceof BigDecimal)
			return coerceToBigDecimal(a).compareTo(coerceToBigDecimal(b)) == 0;
		// Here only Float and Double operands select double; a String against a number is compared
		// as long below, e.g. "3" == 3 is true.
		if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double)
			return coerceTodouble(a) == coerceTodouble(b);
		if (a instanceof BigInteger || b instanceof BigInteger)
			return coerceToBigInteger(a).equals(coerceToBigInteger(b));
		// For example 'A' == 65 is true, both being 65 as long.
		if (isNumeric(a) || isNumeric(b))
			return coerceTolong(a) == coerceTolong(b);
		// A Boolean against a String parses the String: "TRUE" == true is true, "yes" == true is
		// false.
		if (a instanceof Boolean || b instanceof Boolean)
			return coerceToboolean(a) == coerceToboolean(b);
		// One String operand makes it a text comparison, e.g. an object whose toString is "x"
		// equals "x".
		if (a instanceof String || b instanceof String)
			return coerceToString(a).equals(coerceToString(b));
		// Any other pair uses the left operand's equals.
		return a.equals(b);
	}

	public static boolean empty(Object a)
	{
		// null, "", zero-length arrays and empty maps and collections are empty; any other object,
		// 0 and false included, is not.
		if (a == null)
			return true;
		if (a instanceof String)
			return ((String) a).length() == 0;
		if (a.getClass().isArray())
			return Array.getLength(a) == 0;
		if (a instanceof Map)
			return ((Map) a).isEmpty();
		if (a instanceof Collection)
			return ((Collection) a).isEmpty();
		return false;
	}

	// ---- implicit objects ----------

	public static String[] toStringArray(Enumeration e)
	{
		ArrayList l = new ArrayList();
		// A null enumeration gives an empty array; each element must be a String, or toArray
		// throws ArrayStoreException.
		while (e != null && e.hasMoreElements())
			l.add(e.nextElement());
		return (String[]) l.toArray(new String[l.size()]);
	}

	/**
	 * Returns the first cookie of the request with the name, or null.
	 */
	public static Cookie getCookie(HttpServletRequest request, String name)
	{
		Cookie[] cookies = request.getCookies();
		// A request without cookies gets null from getCookies and is treated like no match.
		if (cookies == null || name == null)
			return null;
		for (int i = 0; i < cookies.length; i++) {
			// Cookies are scanned in request order, so with duplicate names the first one wins.
			if (name.equals(cookies[i].getName()))
				return cookies[i];
		}
		return null;
	}

	/**
	 * Makes the query string that passes the parameters of a jsp:include or jsp:forward. Each row
	 * holds a parameter name followed by its values; null values are left out. The parameters of
	 * the current request are added to the target's request by the container, after these.
	 */
	public static String mergeQueryString(Map requestParameters, String[][] params)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			String[] row = params[i];
			// Column 0 is the name, so a row holding only a name adds nothing; the row {"a", "1",
			// null, "x y"} gives "a=1&a=x+y".
			for (int j = 1; j < row.length; j++) {
				if (row[j] == null)
					continue;
				// '&' goes only before the second and later pairs, so the result has no leading or
				// trailing separator.
				if (sb.length() > 0)
					sb.append('&');
				sb.append(encode(row[0])).append('=').append(encode(row[j]));
			}
		}
		return sb.toString();
	}

	static String encode(String s)
	{
		try {
			// Spaces become '+' and other reserved characters become %XX escapes of their UTF-8
			// bytes.
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw text is not
			// expected to run.
			return s;
		}
	}

	// ---- coercions ----------

	static char toChar(Object value) throws ELException
	{
		// null and "" both give the zero character.
		if (value == null || "".equals(value))
			return (char) 0;
		if (value instanceof Character)
			return ((Character) value).charValue();
		// Booleans are never characters, even though they pass the null check.
		if (value instanceof Boolean)
			throw new ELException("Cannot coerce Boolean to Character");
		// Numbers go through shortValue, e.g. 65 and 65.9 both give 'A'.
		if (value instanceof Number)
			return (char) ((Number) value).shortValue();
		// Only the first character of a longer String counts, e.g. "xyz" gives 'x'.
		if (value instanceof String)
			return ((String) value).charAt(0);
		throw new ELException("Cannot coerce " + value.getClass().getName() + " to Character");
	}

	static boolean toBoolean(Object value) throws ELException
	{
		// null and "" are false; a Number falls through to the exception, so 1 does not mean true.
		if (value == null || "".equals(value))
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Boolean.valueOf is true only for "true", case ignored; any other text such as "yes" or
		// "1" gives false.
		if (value instanceof String)
			return Boolean.valueOf((String) value).booleanValue();
		throw new ELException("Cannot coerce " + value.getClass().getName() + " to Boolean");
	}

	/**
	 * Coerces to the number class: null and "" give zero, a Character its code, a Number is
	 * converted and a String parsed.
	 */
	static Number toNumber(Object value, Class type) throws ELException
	{
		// null and "" become the shared Long 0 and then follow the Number path, e.g. to Integer 0.
		if (value == null || "".equals(value))
			value = ZERO;
		// A Character goes on as the Short of its code, e.g. 'A' as 65, and is then converted to
		// the requested type.
		if (value instanceof Character)
			value = new Short((short) ((Character) value).charValue());
		// Booleans are never numbers, for any target type.
		if (value instanceof Boolean)
			throw new ELException("Cannot coerce Boolean to " + type.getName());
		if (value instanceof String) {
			// The text is trimmed, so " 42 " parses as 42.
			String s = ((String) value).trim();
			try {
				if (type == BigDecimal.class)
					return new BigDecimal(s);
				if (type == BigInteger.class)
					return new BigInteger(s);
				if (type == Byte.class)
					return Byte.valueOf(s);
				if (type == Short.class)
					return Short.valueOf(s);
				if (type == Integer.class)
					return Integer.valueOf(s);
				// The integral types reject a decimal point, so Long from "1.5" fails with an
				// ELException.
				if (type == Long.class)
					return Long.valueOf(s);
				if (type == Float.class)
					return Float.valueOf(s);
				// Double is the parser for any type not named above.
				return Double.valueOf(s);
			}
			catch (NumberFormatException e) {
				throw new ELException("Cannot coerce \"" + s + "\" to " + type.getName());
			}
		}
		// Objects other than Numbers, e.g. a Date, fail here.
		if (!(value instanceof Number))
			throw new ELException("Cannot coerce " + value.getClass().getName() + " to " + type.getName());
		Number n = (Number) value;
		// A value already of the target class is returned as the same object.
		if (type.isInstance(n))
			return n;
		if (type == BigDecimal.class) {
			if (n instanceof BigInteger)
				return new BigDecimal((BigInteger) n);
			// A Double or Float becomes the exact binary value of the double rather than its
			// shortest decimal text; integral numbers go through longValue exactly.
			if (n instanceof Double || n instanceof Float)
				return new BigDecimal(n.doubleValue());
			return BigDecimal.valueOf(n.longValue());
		}
		if (type == BigInteger.class) {
			// BigDecimal truncates toward zero, e.g. 2.9 gives 2; other numbers go through
			// longValue, which truncates doubles too.
			if (n instanceof BigDecimal)
				return ((BigDecimal) n).toBigInteger();
			return BigInteger.valueOf(n.longValue());
		}
		// Narrowing keeps the low bits as Java casts do, e.g. Integer 300 to Byte gives 44 and
		// Double 2.9 to Integer gives 2.
		if (type == Byte.class)
			return new Byte(n.byteValue());
		if (type == Short.class)
			return new Short(n.shortValue());
		if (type == Integer.class)
			return new Integer(n.intValue());
		if (type == Long.class)
			return new Long(n.longValue());
		if (type == Float.class)
			return new Float(n.floatValue());
		// Double is the result for any type not named above.
		return new Double(n.doubleValue());
	}

	/**
	 * Coerces to a type outside the table: null stays null, an instance is returned as is, and a
	 * String goes through the type's property editor.
	 */
	public static Object coerceToOther(Object value, Class type) throws ELException
	{
		// null stays null for every type, and a value already of the type is not converted.
		if (value == null || type.isInstance(value))
			return value;
		if (value instanceof String) {
			PropertyEditor editor = PropertyEditorManager.findEditor(type);
			if (editor != null) {
				try {
					// The editor found for the type parses the raw text; its
					// IllegalArgumentException is reported as an ELException with that cause.
					editor.setAsText((String) value);
					return editor.getValue();
				}
				catch (IllegalArgumentException e) {
					throw new ELException("Cannot coerce \"" + value + "\" to " + type.getName(), e);
				}
			}
			// Without an editor, "" becomes null while any other text fails.
			if ("".equals(value))
				return null;
		}
		throw new ELException("Cannot coerce " + value.getClass().getName() + " to " + type.getName());
	}

	public static Object coerceToObject(Object value) throws ELException {
		// An Object target takes any value unchanged, null included.
		return value;
	}

	/**
	 * The typed overloads let the compiler pick a method by the source type it knows; each widens
	 * to the Object version.
	 */
	public static Object coerceToObject(Number value) throws ELException {
		return coerceToObject((Object) value);
	}

	public static Object coerceToObject(String value) throws ELException {
		return coerceToObject((Object) value);
	}

	public static Object coerceToObject(Character value) throws ELException {
		return coerceToObject((Object) value);
	}

	public static Object coerceToObject(Boolean value) throws ELException {
		return coerceToObject((Object) value);
	}

	/**
	 * Primitive overloads box their argument, e.g. 'a' becomes a Character, before the Object
	 * version sees it.
	 */
	public static Object coerceToObject(char value) throws ELException {
		return coerceToObject((Object) new Character(value));
	}

	public static Object coerceToObject(boolean value) throws ELException {
		return coerceToObject((Object) new Boolean(value));
	}

	public static Object coerceToObject(byte value) throws ELException {
		return coerceToObject((Object) new Byte(value));
	}

	public static Object coerceToObject(short value) throws ELException {
		return coerceToObject((Object) new Short(value));
	}

	public static Object coerceToObject(int value) throws ELException {
		return coerceToObject((Object) new Integer(value));
	}

	public static Object coerceToObject(long value) throws ELException {
		return coerceToObject((Object) new Long(value));
	}

	public static Object coerceToObject(float value) throws ELException {
		return coerceToObject((Object) new Float(value));
	}

	public static Object coerceToObject(double value) throws ELException {
		return coerceToObject((Object) new Double(value));
	}

	public static String coerceToString(Object value) throws ELException {
		// null gives "", everything else its toString, e.g. Double 1.0 gives "1.0".
		return value == null ? "" : value.toString();
	}

	public static String coerceToString(Number value) throws ELException {
		return coerceToString((Object) value);
	}

	public static String coerceToString(String value) throws ELException {
		return coerceToString((Object) value);
	}

	public static String coerceToString(Character value) throws ELException {
		return coerceToString((Object) value);
	}

	public static String coerceToString(Boolean value) throws ELException {
		return coerceToString((Object) value);
	}

	public static String coerceToString(char value) throws ELException {
		return coerceToString((Object) new Character(value));
	}

	public static String coerceToString(boolean value) throws ELException {
		return coerceToString((Object) new Boolean(value));
	}

	public static String coerceToString(byte value) throws ELException {
		return coerceToString((Object) new Byte(value));
	}

	public static String coerceToString(short value) throws ELException {
		return coerceToString((Object) new Short(value));
	}

	public static String coerceToString(int value) throws ELException {
		return coerceToString((Object) new Integer(value));
	}

	public static String coerceToString(long value) throws ELException {
		return coerceToString((Object) new Long(value));
	}

	public static String coerceToString(float value) throws ELException {
		return coerceToString((Object) new Float(value));
	}

	/**
	 * Double.toString is used, so 1e10 prints as "1.0E10".
	 */
	public static String coerceToString(double value) throws ELException {
		return coerceToString((Object) new Double(value));
	}

	public static Character coerceToCharacter(Object value) throws ELException {
		// Character results come from toChar, so 65 gives 'A' and a Boolean fails.
		return new Character(toChar(value));
	}

	public static Character coerceToCharacter(Number value) throws ELException {
		return coerceToCharacter((Object) value);
	}

	public static Character coerceToCharacter(String value) throws ELException {
		return coerceToCharacter((Object) value);
	}

	public static Character coerceToCharacter(Character value) throws ELException {
		return coerceToCharacter((Object) value);
	}

	public static Character coerceToCharacter(Boolean value) throws ELException {
		return coerceToCharacter((Object) value);
	}

	public static Character coerceToCharacter(char value) throws ELException {
		return coerceToCharacter((Object) new Character(value));
	}

	/**
	 * The boxed boolean is refused by toChar with an ELException.
	 */
	public static Character coerceToCharacter(boolean value) throws ELException {
		return coerceToCharacter((Object) new Boolean(value));
	}

	public static Character coerceToCharacter(byte value) throws ELException {
		return coerceToCharacter((Object) new Byte(value));
	}

	public static Character coerceToCharacter(short value) throws ELException {
		return coerceToCharacter((Object) new Short(value));
	}

	/**
	 * For example 66 gives 'B'.
	 */
	public static Character coerceToCharacter(int value) throws ELException {
		return coerceToCharacter((Object) new Integer(value));
	}

	public static Character coerceToCharacter(long value) throws ELException {
		return coerceToCharacter((Object) new Long(value));
	}

	public static Character coerceToCharacter(float value) throws ELException {
		return coerceToCharacter((Object) new Float(value));
	}

	public static Character coerceToCharacter(double value) throws ELException {
		return coerceToCharacter((Object) new Double(value));
	}

	public static char coerceTochar(Object value) throws ELException {
		// Same rules as coerceToCharacter, without the box.
		return toChar(value);
	}

	public static char coerceTochar(Number value) throws ELException {
		return coerceTochar((Object) value);
	}

	public static char coerceTochar(String value) throws ELException {
		return coerceTochar((Object) value);
	}

	public static char coerceTochar(Character value) throws ELException {
		return coerceTochar((Object) value);
	}

	public static char coerceTochar(Boolean value) throws ELException {
		return coerceTochar((Object) value);
	}

	public static char coerceTochar(char value) throws ELException {
		return coerceTochar((Object) new Character(value));
	}

	public static char coerceTochar(boolean value) throws ELException {
		return coerceTochar((Object) new Boolean(value));
	}

	public static char coerceTochar(byte value) throws ELException {
		return coerceTochar((Object) new Byte(value));
	}

	public static char coerceTochar(short value) throws ELException {
		return coerceTochar((Object) new Short(value));
	}

	public static char coerceTochar(int value) throws ELException {
		return coerceTochar((Object) new Integer(value));
	}

	public static char coerceTochar(long value) throws ELException {
		return coerceTochar((Object) new Long(value));
	}

	public static char coerceTochar(float value) throws ELException {
		return coerceTochar((Object) new Float(value));
	}

	public static char coerceTochar(double value) throws ELException {
		return coerceTochar((Object) new Double(value));
	}

	public static BigDecimal coerceToBigDecimal(Object value) throws ELException {
		// BigDecimal from text keeps its digits exactly: "1.50" gives 1.50 with scale 2.
		return (BigDecimal) toNumber(value, BigDecimal.class);
	}

	public static BigDecimal coerceToBigDecimal(Number value) throws ELException {
		return coerceToBigDecimal((Object) value);
	}

	public static BigDecimal coerceToBigDecimal(String value) throws ELException {
		return coerceToBigDecimal((Object) value);
	}

	public static BigDecimal coerceToBigDecimal(Character value) throws ELException {
		return coerceToBigDecimal((Object) value);
	}

	public static BigDecimal coerceToBigDecimal(Boolean value) throws ELException {
		return coerceToBigDecimal((Object) value);
	}

	public static BigDecimal coerceToBigDecimal(char value) throws ELException {
		return coerceToBigDecimal((Object) new Character(value));
	}

	public static BigDecimal coerceToBigDecimal(boolean value) throws ELException {
		return coerceToBigDecimal((Object) new Boolean(value));
	}

	public static BigDecimal coerceToBigDecimal(byte value) throws ELException {
		return coerceToBigDecimal((Object) new Byte(value));
	}

	public static BigDecimal coerceToBigDecimal(short value) throws ELException {
		return coerceToBigDecimal((Object) new Short(value));
	}

	public static BigDecimal coerceToBigDecimal(int value) throws ELException {
		return coerceToBigDecimal((Object) new Integer(value));
	}

	public static BigDecimal coerceToBigDecimal(long value) throws ELException {
		return coerceToBigDecimal((Object) new Long(value));
	}

	/**
	 * The float is widened to double before the exact conversion, so 0.1f carries the binary error
	 * of the float.
	 */
	public static BigDecimal coerceToBigDecimal(float value) throws ELException {
		return coerceToBigDecimal((Object) new Float(value));
	}

	public static BigDecimal coerceToBigDecimal(double value) throws ELException {
		return coerceToBigDecimal((Object) new Double(value));
	}

	public static BigInteger coerceToBigInteger(Object value) throws ELException {
		// BigInteger from text accepts only integers: "12" works, "1.5" fails.
		return (BigInteger) toNumber(value, BigInteger.class);
	}

	public static BigInteger coerceToBigInteger(Number value) throws ELException {
		return coerceToBigInteger((Object) value);
	}

	public static BigInteger coerceToBigInteger(String value) throws ELException {
		return coerceToBigInteger((Object) value);
	}

	public static BigInteger coerceToBigInteger(Character value) throws ELException {
		return coerceToBigInteger((Object) value);
	}

	public static BigInteger coerceToBigInteger(Boolean value) throws ELException {
		return coerceToBigInteger((Object) value);
	}

	public static BigInteger coerceToBigInteger(char value) throws ELException {
		return coerceToBigInteger((Object) new Character(value));
	}

	public static BigInteger coerceToBigInteger(boolean value) throws ELException {
		return coerceToBigInteger((Object) new Boolean(value));
	}

	public static BigInteger coerceToBigInteger(byte value) throws ELException {
		return coerceToBigInteger((Object) new Byte(value));
	}

	public static BigInteger coerceToBigInteger(short value) throws ELException {
		return coerceToBigInteger((Object) new Short(value));
	}

	public static BigInteger coerceToBigInteger(int value) throws ELException {
		return coerceToBigInteger((Object) new Integer(value));
	}

	public static BigInteger coerceToBigInteger(long value) throws ELException {
		return coerceToBigInteger((Object) new Long(value));
	}

	public static BigInteger coerceToBigInteger(float value) throws ELException {
		return coerceToBigInteger((Object) new Float(value));
	}

	/**
	 * A Double reaches BigInteger through longValue, so 2.9 gives 2.
	 */
	public static BigInteger coerceToBigInteger(double value) throws ELException {
		return coerceToBigInteger((Object) new Double(value));
	}

	public static Byte coerceToByte(Object value) throws ELException {
		// Text must fit the range, so "200" fails in Byte.valueOf, while numbers narrow silently.
		return (Byte) toNumber(value, Byte.class);
	}

	public static Byte coerceToByte(Number value) throws ELException {
		return coerceToByte((Object) value);
	}

	public static Byte coerceToByte(String value) throws ELException {
		return coerceToByte((Object) value);
	}

	public static Byte coerceToByte(Character value) throws ELException {
		return coerceToByte((Object) value);
	}

	public static Byte coerceToByte(Boolean value) throws ELException {
		return coerceToByte((Object) value);
	}

	public static Byte coerceToByte(char value) throws ELException {
		return coerceToByte((Object) new Character(value));
	}

	public static Byte coerceToByte(boolean value) throws ELException {
		return coerceToByte((Object) new Boolean(value));
	}

	public static Byte coerceToByte(byte value) throws ELException {
		return coerceToByte((Object) new Byte(value));
	}

	public static Byte coerceToByte(short value) throws ELException {
		return coerceToByte((Object) new Short(value));
	}

	public static Byte coerceToByte(int value) throws ELException {
		return coerceToByte((Object) new Integer(value));
	}

	public static Byte coerceToByte(long value) throws ELException {
		return coerceToByte((Object) new Long(value));
	}

	public static Byte coerceToByte(float value) throws ELException {
		return coerceToByte((Object) new Float(value));
	}

	public static Byte coerceToByte(double value) throws ELException {
		return coerceToByte((Object) new Double(value));
	}

	public static byte coerceTobyte(Object value) throws ELException {
		// The primitive form unboxes the Byte from toNumber, so null gives 0.
		return ((Byte) toNumber(value, Byte.class)).byteValue();
	}

	public static byte coerceTobyte(Number value) throws ELException {
		return coerceTobyte((Object) value);
	}

	public static byte coerceTobyte(String value) throws ELException {
		return coerceTobyte((Object) value);
	}

	public static byte coerceTobyte(Character value) throws ELException {
		return coerceTobyte((Object) value);
	}

	public static byte coerceTobyte(Boolean value) throws ELException {
		return coerceTobyte((Object) value);
	}

	public static byte coerceTobyte(char value) throws ELException {
		return coerceTobyte((Object) new Character(value));
	}

	public static byte coerceTobyte(boolean value) throws ELException {
		return coerceTobyte((Object) new Boolean(value));
	}

	public static byte coerceTobyte(byte value) throws ELException {
		return coerceTobyte((Object) new Byte(value));
	}

	public static byte coerceTobyte(short value) throws ELException {
		return coerceTobyte((Object) new Short(value));
	}

	/**
	 * For example 300 gives 44 by narrowing.
	 */
	public static byte coerceTobyte(int value) throws ELException {
		return coerceTobyte((Object) new Integer(value));
	}

	public static byte coerceTobyte(long value) throws ELException {
		return coerceTobyte((Object) new Long(value));
	}

	public static byte coerceTobyte(float value) throws ELException {
		return coerceTobyte((Object) new Float(value));
	}

	public static byte coerceTobyte(double value) throws ELException {
		return coerceTobyte((Object) new Double(value));
	}

	public static Short coerceToShort(Object value) throws ELException {
		// Text outside the range fails, e.g. "40000", while Integer 40000 narrows to -25536.
		return (Short) toNumber(value, Short.class);
	}

	public static Short coerceToShort(Number value) throws ELException {
		return coerceToShort((Object) value);
	}

	public static Short coerceToShort(String value) throws ELException {
		return coerceToShort((Object) value);
	}

	public static Short coerceToShort(Character value) throws ELException {
		return coerceToShort((Object) value);
	}

	public static Short coerceToShort(Boolean value) throws ELException {
		return coerceToShort((Object) value);
	}

	public static Short coerceToShort(char value) throws ELException {
		return coerceToShort((Object) new Character(value));
	}

	public static Short coerceToShort(boolean value) throws ELException {
		return coerceToShort((Object) new Boolean(value));
	}

	public static Short coerceToShort(byte value) throws ELException {
		return coerceToShort((Object) new Byte(value));
	}

	public static Short coerceToShort(short value) throws ELException {
		return coerceToShort((Object) new Short(value));
	}

	public static Short coerceToShort(int value) throws ELException {
		return coerceToShort((Object) new Integer(value));
	}

	public static Short coerceToShort(long value) throws ELException {
		return coerceToShort((Object) new Long(value));
	}

	public static Short coerceToShort(float value) throws ELException {
		return coerceToShort((Object) new Float(value));
	}

	public static Short coerceToShort(double value) throws ELException {
		return coerceToShort((Object) new Double(value));
	}

	public static short coerceToshort(Object value) throws ELException {
		// The primitive form unboxes the Short from toNumber, so "" gives 0.
		return ((Short) toNumber(value, Short.class)).shortValue();
	}

	public static short coerceToshort(Number value) throws ELException {
		return coerceToshort((Object) value);
	}

	public static short coerceToshort(String value) throws ELException {
		return coerceToshort((Object) value);
	}

	public static short coerceToshort(Character value) throws ELException {
		return coerceToshort((Object) value);
	}

	public static short coerceToshort(Boolean value) throws ELException {
		return coerceToshort((Object) value);
	}

	public static short coerceToshort(char value) throws ELException {
		return coerceToshort((Object) new Character(value));
	}

	public static short coerceToshort(boolean value) throws ELException {
		return coerceToshort((Object) new Boolean(value));
	}

	public static short coerceToshort(byte value) throws ELException {
		return coerceToshort((Object) new Byte(value));
	}

	public static short coerceToshort(short value) throws ELException {
		return coerceToshort((Object) new Short(value));
	}

	public static short coerceToshort(int value) throws ELException {
		return coerceToshort((Object) new Integer(value));
	}

	public static short coerceToshort(long value) throws ELException {
		return coerceToshort((Object) new Long(value));
	}

	public static short coerceToshort(float value) throws ELException {
		return coerceToshort((Object) new Float(value));
	}

	public static short coerceToshort(double value) throws ELException {
		return coerceToshort((Object) new Double(value));
	}

	public static Integer coerceToInteger(Object value) throws ELException {
		// For example "12" gives 12 and Double 2.9 gives 2, while the text "2.9" fails.
		return (Integer) toNumber(value, Integer.class);
	}

	public static Integer coerceToInteger(Number value) throws ELException {
		return coerceToInteger((Object) value);
	}

	public static Integer coerceToInteger(String value) throws ELException {
		return coerceToInteger((Object) value);
	}

	public static Integer coerceToInteger(Character value) throws ELException {
		return coerceToInteger((Object) value);
	}

	public static Integer coerceToInteger(Boolean value) throws ELException {
		return coerceToInteger((Object) value);
	}

	public static Integer coerceToInteger(char value) throws ELException {
		return coerceToInteger((Object) new Character(value));
	}

	public static Integer coerceToInteger(boolean value) throws ELException {
		return coerceToInteger((Object) new Boolean(value));
	}

	public static Integer coerceToInteger(byte value) throws ELException {
		return coerceToInteger((Object) new Byte(value));
	}

	public static Integer coerceToInteger(short value) throws ELException {
		return coerceToInteger((Object) new Short(value));
	}

	public static Integer coerceToInteger(int value) throws ELException {
		return coerceToInteger((Object) new Integer(value));
	}

	public static Integer coerceToInteger(long value) throws ELException {
		return coerceToInteger((Object) new Long(value));
	}

	public static Integer coerceToInteger(float value) throws ELException {
		return coerceToInteger((Object) new Float(value));
	}

	public static Integer coerceToInteger(double value) throws ELException {
		return coerceToInteger((Object) new Double(value));
	}

	public static int coerceToint(Object value) throws ELException {
		// resolv uses this form for list and array indexes.
		return ((Integer) toNumber(value, Integer.class)).intValue();
	}

	public static int coerceToint(Number value) throws ELException {
		return coerceToint((Object) value);
	}

	public static int coerceToint(String value) throws ELException {
		return coerceToint((Object) value);
	}

	public static int coerceToint(Character value) throws ELException {
		return coerceToint((Object) value);
	}

	public static int coerceToint(Boolean value) throws ELException {
		return coerceToint((Object) value);
	}

	public static int coerceToint(char value) throws ELException {
		return coerceToint((Object) new Character(value));
	}

	public static int coerceToint(boolean value) throws ELException {
		return coerceToint((Object) new Boolean(value));
	}

	public static int coerceToint(byte value) throws ELException {
		return coerceToint((Object) new Byte(value));
	}

	public static int coerceToint(short value) throws ELException {
		return coerceToint((Object) new Short(value));
	}

	public static int coerceToint(int value) throws ELException {
		return coerceToint((Object) new Integer(value));
	}

	public static int coerceToint(long value) throws ELException {
		// Long 4294967297 narrows to 1 as a Java cast would.
		return coerceToint((Object) new Long(value));
	}

	public static int coerceToint(float value) throws ELException {
		return coerceToint((Object) new Float(value));
	}

	public static int coerceToint(double value) throws ELException {
		return coerceToint((Object) new Double(value));
	}

	public static Long coerceToLong(Object value) throws ELException {
		// Text is parsed with Long.valueOf, so a decimal point or exponent fails.
		return (Long) toNumber(value, Long.class);
	}

	public static Long coerceToLong(Number value) throws ELException {
		return coerceToLong((Object) value);
	}

	public static Long coerceToLong(String value) throws ELException {
		return coerceToLong((Object) value);
	}

	public static Long coerceToLong(Character value) throws ELException {
		return coerceToLong((Object) value);
	}

	public static Long coerceToLong(Boolean value) throws ELException {
		return coerceToLong((Object) value);
	}

	public static Long coerceToLong(char value) throws ELException {
		return coerceToLong((Object) new Character(value));
	}

	public static Long coerceToLong(boolean value) throws ELException {
		return coerceToLong((Object) new Boolean(value));
	}

	public static Long coerceToLong(byte value) throws ELException {
		return coerceToLong((Object) new Byte(value));
	}

	public static Long coerceToLong(short value) throws ELException {
		return coerceToLong((Object) new Short(value));
	}

	public static Long coerceToLong(int value) throws ELException {
		return coerceToLong((Object) new Integer(value));
	}

	public static Long coerceToLong(long value) throws ELException {
		return coerceToLong((Object) new Long(value));
	}

	public static Long coerceToLong(float value) throws ELException {
		return coerceToLong((Object) new Float(value));
	}

	public static Long coerceToLong(double value) throws ELException {
		return coerceToLong((Object) new Double(value));
	}

	public static long coerceTolong(Object value) throws ELException {
		// This is the integral domain of arith, remainder, compare and equals.
		return ((Long) toNumber(value, Long.class)).longValue();
	}

	public static long coerceTolong(Number value) throws ELException {
		return coerceTolong((Object) value);
	}

	public static long coerceTolong(String value) throws ELException {
		return coerceTolong((Object) value);
	}

	public static long coerceTolong(Character value) throws ELException {
		return coerceTolong((Object) value);
	}

	public static long coerceTolong(Boolean value) throws ELException {
		return coerceTolong((Object) value);
	}

	public static long coerceTolong(char value) throws ELException {
		return coerceTolong((Object) new Character(value));
	}

	public static long coerceTolong(boolean value) throws ELException {
		return coerceTolong((Object) new Boolean(value));
	}

	public static long coerceTolong(byte value) throws ELException {
		return coerceTolong((Object) new Byte(value));
	}

	public static long coerceTolong(short value) throws ELException {
		return coerceTolong((Object) new Short(value));
	}

	public static long coerceTolong(int value) throws ELException {
		return coerceTolong((Object) new Integer(value));
	}

	public static long coerceTolong(long value) throws ELException {
		return coerceTolong((Object) new Long(value));
	}

	public static long coerceTolong(float value) throws ELException {
		return coerceTolong((Object) new Float(value));
	}

	public static long coerceTolong(double value) throws ELException {
		return coerceTolong((Object) new Double(value));
	}

	public static Float coerceToFloat(Object value) throws ELException {
		// Text is parsed with Float.valueOf, so "1e3" gives 1000.0.
		return (Float) toNumber(value, Float.class);
	}

	public static Float coerceToFloat(Number value) throws ELException {
		return coerceToFloat((Object) value);
	}

	public static Float coerceToFloat(String value) throws ELException {
		return coerceToFloat((Object) value);
	}

	public static Float coerceToFloat(Character value) throws ELException {
		return coerceToFloat((Object) value);
	}

	public static Float coerceToFloat(Boolean value) throws ELException {
		return coerceToFloat((Object) value);
	}

	public static Float coerceToFloat(char value) throws ELException {
		return coerceToFloat((Object) new Character(value));
	}

	public static Float coerceToFloat(boolean value) throws ELException {
		return coerceToFloat((Object) new Boolean(value));
	}

	public static Float coerceToFloat(byte value) throws ELException {
		return coerceToFloat((Object) new Byte(value));
	}

	public static Float coerceToFloat(short value) throws ELException {
		return coerceToFloat((Object) new Short(value));
	}

	public static Float coerceToFloat(int value) throws ELException {
		return coerceToFloat((Object) new Integer(value));
	}

	public static Float coerceToFloat(long value) throws ELException {
		return coerceToFloat((Object) new Long(value));
	}

	public static Float coerceToFloat(float value) throws ELException {
		return coerceToFloat((Object) new Float(value));
	}

	public static Float coerceToFloat(double value) throws ELException {
		// A double beyond the float range becomes Float infinity.
		return coerceToFloat((Object) new Double(value));
	}

	public static float coerceTofloat(Object value) throws ELException {
		// The primitive form unboxes the Float from toNumber, so null gives 0.0.
		return ((Float) toNumber(value, Float.class)).floatValue();
	}

	public static float coerceTofloat(Number value) throws ELException {
		return coerceTofloat((Object) value);
	}

	public static float coerceTofloat(String value) throws ELException {
		return coerceTofloat((Object) value);
	}

	public static float coerceTofloat(Character value) throws ELException {
		return coerceTofloat((Object) value);
	}

	public static float coerceTofloat(Boolean value) throws ELException {
		return coerceTofloat((Object) value);
	}

	public static float coerceTofloat(char value) throws ELException {
		return coerceTofloat((Object) new Character(value));
	}

	public static float coerceTofloat(boolean value) throws ELException {
		return coerceTofloat((Object) new Boolean(value));
	}

	public static float coerceTofloat(byte value) throws ELException {
		return coerceTofloat((Object) new Byte(value));
	}

	public static float coerceTofloat(short value) throws ELException {
		return coerceTofloat((Object) new Short(value));
	}

	public static float coerceTofloat(int value) throws ELException {
		return coerceTofloat((Object) new Integer(value));
	}

	public static float coerceTofloat(long value) throws ELException {
		return coerceTofloat((Object) new Long(value));
	}

	public static float coerceTofloat(float value) throws ELException {
		return coerceTofloat((Object) new Float(value));
	}

	public static float coerceTofloat(double value) throws ELException {
		return coerceTofloat((Object) new Double(value));
	}

	public static Double coerceToDouble(Object value) throws ELException {
		// Text is parsed with Double.valueOf, so "1e3" gives 1000.0.
		return (Double) toNumber(value, Double.class);
	}

	public static Double coerceToDouble(Number value) throws ELException {
		return coerceToDouble((Object) value);
	}

	public static Double coerceToDouble(String value) throws ELException {
		return coerceToDouble((Object) value);
	}

	public static Double coerceToDouble(Character value) throws ELException {
		return coerceToDouble((Object) value);
	}

	public static Double coerceToDouble(Boolean value) throws ELException {
		return coerceToDouble((Object) value);
	}

	public static Double coerceToDouble(char value) throws ELException {
		return coerceToDouble((Object) new Character(value));
	}

	public static Double coerceToDouble(boolean value) throws ELException {
		return coerceToDouble((Object) new Boolean(value));
	}

	public static Double coerceToDouble(byte value) throws ELException {
		return coerceToDouble((Object) new Byte(value));
	}

	public static Double coerceToDouble(short value) throws ELException {
		return coerceToDouble((Object) new Short(value));
	}

	public static Double coerceToDouble(int value) throws ELException {
		return coerceToDouble((Object) new Integer(value));
	}

	public static Double coerceToDouble(long value) throws ELException {
		return coerceToDouble((Object) new Long(value));
	}

	public static Double coerceToDouble(float value) throws ELException {
		return coerceToDouble((Object) new Float(value));
	}

	public static Double coerceToDouble(double value) throws ELException {
		return coerceToDouble((Object) new Double(value));
	}

	public static double coerceTodouble(Object value) throws ELException {
		// The double arithmetic and comparisons run on this form; "1.5" gives 1.5.
		return ((Double) toNumber(value, Double.class)).doubleValue();
	}

	public static double coerceTodouble(Number value) throws ELException {
		return coerceTodouble((Object) value);
	}

	public static double coerceTodouble(String value) throws ELException {
		return coerceTodouble((Object) value);
	}

	public static double coerceTodouble(Character value) throws ELException {
		return coerceTodouble((Object) value);
	}

	public static double coerceTodouble(Boolean value) throws ELException {
		return coerceTodouble((Object) value);
	}

	public static double coerceTodouble(char value) throws ELException {
		return coerceTodouble((Object) new Character(value));
	}

	public static double coerceTodouble(boolean value) throws ELException {
		return coerceTodouble((Object) new Boolean(value));
	}

	public static double coerceTodouble(byte value) throws ELException {
		return coerceTodouble((Object) new Byte(value));
	}

	public static double coerceTodouble(short value) throws ELException {
		return coerceTodouble((Object) new Short(value));
	}

	public static double coerceTodouble(int value) throws ELException {
		return coerceTodouble((Object) new Integer(value));
	}

	public static double coerceTodouble(long value) throws ELException {
		return coerceTodouble((Object) new Long(value));
	}

	public static double coerceTodouble(float value) throws ELException {
		return coerceTodouble((Object) new Float(value));
	}

	public static double coerceTodouble(double value) throws ELException {
		return coerceTodouble((Object) new Double(value));
	}

	public static Boolean coerceToBoolean(Object value) throws ELException {
		// The shared Boolean constants are returned rather than new instances.
		return toBoolean(value) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Numbers are refused by toBoolean, so 1 cannot stand for true.
	 */
	public static Boolean coerceToBoolean(Number value) throws ELException {
		return coerceToBoolean((Object) value);
	}

	public static Boolean coerceToBoolean(String value) throws ELException {
		return coerceToBoolean((Object) value);
	}

	public static Boolean coerceToBoolean(Character value) throws ELException {
		return coerceToBoolean((Object) value);
	}

	/**
	 * The value passes through toBoolean unchanged, null becoming false.
	 */
	public static Boolean coerceToBoolean(Boolean value) throws ELException {
		return coerceToBoolean((Object) value);
	}

	public static Boolean coerceToBoolean(char value) throws ELException {
		return coerceToBoolean((Object) new Character(value));
	}

	public static Boolean coerceToBoolean(boolean value) throws ELException {
		return coerceToBoolean((Object) new Boolean(value));
	}

	public static Boolean coerceToBoolean(byte value) throws ELException {
		return coerceToBoolean((Object) new Byte(value));
	}

	public static Boolean coerceToBoolean(short value) throws ELException {
		return coerceToBoolean((Object) new Short(value));
	}

	public static Boolean coerceToBoolean(int value) throws ELException {
		return coerceToBoolean((Object) new Integer(value));
	}

	public static Boolean coerceToBoolean(long value) throws ELException {
		return coerceToBoolean((Object) new Long(value));
	}

	public static Boolean coerceToBoolean(float value) throws ELException {
		return coerceToBoolean((Object) new Float(value));
	}

	public static Boolean coerceToBoolean(double value) throws ELException {
		return coerceToBoolean((Object) new Double(value));
	}

	public static boolean coerceToboolean(Object value) throws ELException {
		// equals uses this form when one operand is a Boolean.
		return toBoolean(value);
	}

	public static boolean coerceToboolean(Number value) throws ELException {
		return coerceToboolean((Object) value);
	}

	public static boolean coerceToboolean(String value) throws ELException {
		return coerceToboolean((Object) value);
	}

	public static boolean coerceToboolean(Character value) throws ELException {
		return coerceToboolean((Object) value);
	}

	public static boolean coerceToboolean(Boolean value) throws ELException {
		return coerceToboolean((Object) value);
	}

	public static boolean coerceToboolean(char value) throws ELException {
		return coerceToboolean((Object) new Character(value));
	}

	public static boolean coerceToboolean(boolean value) throws ELException {
		// The boxed boolean is read back unchanged.
		return coerceToboolean((Object) new Boolean(value));
	}

	public static boolean coerceToboolean(byte value) throws ELException {
		return coerceToboolean((Object) new Byte(value));
	}

	public static boolean coerceToboolean(short value) throws ELException {
		return coerceToboolean((Object) new Short(value));
	}

	public static boolean coerceToboolean(int value) throws ELException {
		return coerceToboolean((Object) new Integer(value));
	}

	public static boolean coerceToboolean(long value) throws ELException {
		return coerceToboolean((Object) new Long(value));
	}

	public static boolean coerceToboolean(float value) throws ELException {
		return coerceToboolean((Object) new Float(value));
	}

	public static boolean coerceToboolean(double value) throws ELException {
		return coerceToboolean((Object) new Double(value));
	}
}
