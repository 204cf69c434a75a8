/*
 * Supplies the base for generators that write lines of Java source through one shared indenting
 * writer, which subclasses drive with print, println, incr and decr. Its other job is turning a
 * raw attribute string into Java expression text. A value of the form %=...% is treated as a
 * scriptlet and is either coerced through ElExpression or wrapped in parentheses. Otherwise the
 * value goes to ExpressionCompiler when EL is allowed, or to convertStringValue, which builds a
 * literal of the target type. Invalid input is logged, not thrown, and the value then comes back
 * unchanged.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.Map;

import org.apache.log4j.Category;

public abstract class AbstractGenerator implements Generator
{
	/**
	 * Indentation state lives in this writer, so every incr a subclass issues has to be matched by
	 * a decr or all later lines are misindented.
	 */
	private IndentingPrintWriter out;

	/**
	 * Set once at construction; jspFilename is handed to the expression compiler when EL
	 * attributes are parsed.
	 */
	protected String jspFilename;
	protected int jspLineNo;

	static Category log;
	static {
		log = Category.getInstance(AbstractGenerator.class);
	}

	/**
	 * Default constructor when no file info is available.
	 * 
	 * @param pOut The output the generated code is written to.
	 */
	AbstractGenerator(IndentingPrintWriter pOut) {
		// Without file info the name defaults to the empty string and the line to 1.
		this(pOut, "", 1);
	}

	/**
	 * Constructor for generators with file info.
	 * 
	 * @param pOut The output the generated code is written to.
	 * @param pFilename The filename, if this has been supplied, or "" if not.
	 * @param pLineno The line number where this Generator starts, if known, or
	 *        1.
	 */
	AbstractGenerator(IndentingPrintWriter pOut, String pFilename, int pLineno) {
		jspFilename = pFilename;
		jspLineNo = pLineno;
		out = pOut;
	}

	/**
	 * Throws an exception when called; generators that hold children
	 * override this.
	 * 
	 * @see Generator#addContent(Generator)
	 */
	public void addContent(Generator child) {
		throw new UnsupportedOperationException("Not supported");
	}

	void incr() {
		out.incr();
	}

	void decr() {
		out.decr();
	}

	void print(String text) {
		out.print(text);
	}

	void println(String text) {
		out.println(text);
	}

	/**
	 * Makes text safe inside a Java double-quoted literal by escaping newline, carriage return,
	 * double quote and backslash, e.g. a"b\ becomes a\"b\\; every other character, including tab
	 * and single quote, is copied as is; text must not be null.
	 */
	String escapeText(String text) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);

			if (c == '\n')
				buf.append("\\n");
			else if (c == '\r')
				buf.append("\\r");
			else if (c == '\"')
				buf.append("\\\"");
			else if (c == '\\')
				buf.append("\\\\");
			else
				buf.append(c);
		}

		return buf.toString();
	}

	/**
	 * Same as the full overload with no taglib map and no page name.
	 */
	String parseAttributeValue(String aValueAsString,
			boolean pHttpResponseBuffering, boolean pRtExprValue,
			boolean pReqTime, Class pToType) {
		return parseAttributeValue(aValueAsString, pHttpResponseBuffering,
				pRtExprValue, pReqTime, pToType, null, null);
	}

	String parseAttributeValue(String aValueAsString,
			boolean pHttpResponseBuffering, boolean pRtExprValue,
			boolean pReqTime, Class pToType, Map taglibs, String jspName) {
		// For "%=a+b%", substring(2, length-1) strips the leading %= and the trailing % to leave
		// a+b.
		if (aValueAsString.startsWith("%=") && aValueAsString.endsWith("%")) { // this is a scriptlet
			if (pReqTime) { // scriptlets are allowed
				String aValue = aValueAsString
						.substring(2, aValueAsString.length() - 1);
				// With a target type the expression is coerced by ElExpression; without one it is
				// just parenthesized, giving (a+b).
				if (pToType != null) {
					com.obnefen.eas.e.ElExpression lCoercer = new com.obnefen.eas.e.ElExpression(aValue);
					aValueAsString = lCoercer.coerceTo(pToType);
				} else {
					aValueAsString = '(' + aValue + ')';
				}
			} else {
				// The scriptlet text is then returned unchanged.
				log.error("Scriptlets not allowed here: \"" + aValueAsString
						+ "\"");
			}
		} else { // this is not a scriptlet
			// When the buffering flag is set, any non-scriptlet value is converted as a plain
			// literal, with no EL handling.
			if (!pHttpResponseBuffering) {
				if (pRtExprValue) { // EL expressions are allowed
					String aValue = com.obnefen.eas.e.ExpressionCompiler.compile(aValueAsString,
							taglibs, jspName, pToType, false, false, jspFilename,
							0);
					// A null result from the compiler falls back to treating the whole text as a
					// literal.
					if (aValue != null) {
						aValueAsString = aValue;
					} else {
						aValueAsString = convertStringValue(aValueAsString,
								pToType);
					}
				} else { // EL expressions are not allowed
					// A value holding ${ is logged and returned raw; anything else becomes a typed
					// literal.
					if (aValueAsString.indexOf("${") != -1) {
						log
								.error("Expression Language not allowed here: \""
										+ aValueAsString + "\"");
					} else {
						aValueAsString = convertStringValue(aValueAsString,
								pToType); // A "normal" literal value
					}
				}
			} else {
				aValueAsString = convertStringValue(aValueAsString, pToType);
			}
		}
		return aValueAsString;
	}

	/**
	 * Starts from the value as a quoted, escaped string literal and replaces it for primitive and
	 * wrapper targets. For example "42" gives 42 for int and new Integer(42) for Integer, while an
	 * empty string gives 0. An unparsable number is logged and leaves the quoted literal, e.g.
	 * "abc". Any other type, including String or null, keeps the quoted string.
	 */
	String convertStringValue(String pStringValue, Class pToType) {
		String aValueAsStringLiteral = escapeString(pStringValue);

		if ((pToType == Boolean.class)
				|| (pToType == boolean.class)) { // Boolean
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text
			// becomes false.
			aValueAsStringLiteral = Boolean.valueOf(pStringValue).toString();

			if (pToType == Boolean.class)
				aValueAsStringLiteral = "Boolean.valueOf("
						+ aValueAsStringLiteral + ")";
		} else if ((pToType == Byte.class)
				|| (pToType == byte.class)) { // Byte
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0";
			} else {
				try {
					aValueAsStringLiteral = Byte.valueOf(pStringValue)
							.toString();
				} 
				catch (NumberFormatException e) {
					log.error("Not a valid byte value \"" + pStringValue + "\"");
				}
			}

			if (pToType == Byte.class)
				aValueAsStringLiteral = "new Byte(" + aValueAsStringLiteral
						+ ")";
		} else if ((pToType == Character.class)
				|| (pToType == char.class)) { // Character
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "(char)0";
			} else {
				// Only the first character is used; a backslash needs doubling to form the literal
				// '\\'.
				if (pStringValue.charAt(0) == '\\')
					aValueAsStringLiteral = "'\\\\'";
				else
					aValueAsStringLiteral = "'" + pStringValue.charAt(0) + "'";
			}

			if (pToType == Character.class)
				aValueAsStringLiteral = "new Character(" + aValueAsStringLiteral + ")";
		} else if ((pToType == Double.class)
				|| (pToType == double.class)) { // Double
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0.0";
			} else {
				try {
					aValueAsStringLiteral = Double.valueOf(pStringValue)
							.toString();
				} 
				catch (NumberFormatException e) {
					log.error("Not a valid double precision float \""
							+ pStringValue + "\"");
				}
			}

			if (pToType == Double.class)
				aValueAsStringLiteral = "new Double(" + aValueAsStringLiteral + ")";
		} else if ((pToType == Integer.class)
				|| (pToType == int.class)) { // Integer
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0";
			} else {
				try {
					aValueAsStringLiteral = Integer.valueOf(
							pStringValue).toString();
				}
				catch (NumberFormatException e) {
					log.error("Not a valid integer \"" + pStringValue + "\"");
				}
			}

			if (pToType == Integer.class)
				aValueAsStringLiteral = "new Integer(" + aValueAsStringLiteral
						+ ")";
		} else if ((pToType == Float.class)
				|| (pToType == float.class)) { // Float
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0.0";
			} else {
				try {
					aValueAsStringLiteral = Float.valueOf(pStringValue)
							.toString();
				} 
				catch (NumberFormatException e) {
					log.error("Not a valid float \"" + pStringValue + "\"");
				}
			}

			if (pToType == Float.class)
				aValueAsStringLiteral = "new Float(" + aValueAsStringLiteral
						+ ")";
		} else if ((pToType == Long.class)
				|| (pToType == long.class)) { // Long
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0";
			} else {
				try {
					aValueAsStringLiteral = Long.valueOf(pStringValue)
							.toString();
				} 
				catch (NumberFormatException e) {
					log.error("Not a valid long integer \"" + pStringValue
							+ "\"");
				}
			}

			if (pToType == Long.class)
				aValueAsStringLiteral = "new Long(" + aValueAsStringLiteral
						+ ")";
		} else if ((pToType == Short.class)
				|| (pToType == short.class)) { // Short
			if (pStringValue.length() == 0) {
				aValueAsStringLiteral = "0";
			} else {
				try {
					aValueAsStringLiteral = Short.valueOf(pStringValue)
							.toString();
				} catch (NumberFormatException e) {
					log.error("Not a valid short integer \"" + pStringValue
							+ "\"");
				}
			}

			// The cast is needed because the literal is an int and the Short constructor takes a
			// short, e.g. new Short((short)5).
			if (pToType == Short.class)
				aValueAsStringLiteral = "new Short((short)"
						+ aValueAsStringLiteral + ")";
		}
		return aValueAsStringLiteral;
	}

	private String escapeString(String pString) {
		StringBuffer lEscapedString = new StringBuffer();
		lEscapedString.append("\"");
		lEscapedString.append(escapeText(pString));
		lEscapedString.append("\"");
		return lEscapedString.toString();
	}
}
