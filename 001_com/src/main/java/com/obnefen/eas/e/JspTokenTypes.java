/*
 * Integer token codes for a second grammar. This set holds the expression tokens and, below the
 * existing note, the codes of the JSP element parse. Names shared with ExpressionTokenTypes carry
 * other numbers here, for example LPAREN is 5 here and 34 there. A code is only meaningful
 * together with the interface it came from.
 */
package com.obnefen.eas.e;

public interface JspTokenTypes {
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * EXPR_END is 4 here, the same number as ELEMENT below and as EXPR_START in
	 * ExpressionTokenTypes.
	 */
	public static final int EXPR_END = 4;
	public static final int LPAREN = 5;
	public static final int RPAREN = 6;
	public static final int LBRACKET = 7;
	public static final int RBRACKET = 8;
	public static final int COLON = 9;
	public static final int DOT = 10;
	public static final int COMMA = 11;
	public static final int AND = 12;
	public static final int OR = 13;
	public static final int PLUS = 14;
	public static final int MINUS = 15;
	public static final int MULT = 16;
	public static final int DIV = 17;
	public static final int MOD = 18;
	public static final int GT = 19;
	public static final int LT = 20;
	public static final int GE = 21;
	public static final int LE = 22;
	public static final int EQ = 23;
	public static final int NE = 24;
	public static final int NOT = 25;
	public static final int QUESTION_MARK = 26;
	public static final int NUM_FLOAT = 27;
	public static final int EXPONENT = 28;
	public static final int WS = 29;
	public static final int STRING = 30;
	public static final int SINGLE_QUOTE_ESC = 31;
	public static final int DOUBLE_QUOTE_ESC = 32;
	public static final int IDENT = 33;
	/**
	 * Codes of the JSP element parse. They overlap the numbers above, so the two groups must not
	 * be compared with each other.
	 */
	public static final int ELEMENT = 4;
	/**
	 * From ELEMENT upward, each code equals its index in JspDocumentParser._tokenNames, for
	 * example 5 is "DIRECTIVE" and 16 is "COMMENT". That array supplies the names shown in parser
	 * messages.
	 */
	public static final int DIRECTIVE = 5;
	public static final int SCRIPTLET = 6;
	public static final int SCRIPTLET_BODY = 7;
	public static final int DECLARATION = 8;
	public static final int DECLARATION_BODY = 9;
	public static final int EXPRESSION = 10;
	public static final int EXPRESSION_BODY = 11;
	public static final int SCRIPTING_PART = 12;
	public static final int ACTION = 13;
	public static final int ATTRIBUTE_LIST = 14;
	public static final int PAGE_ATTRIBUTE_LIST = 15;
	public static final int COMMENT = 16;
	/**
	 * IGNORE is 18 rather than 17, because _tokenNames puts "WS" at index 17, while WS in this
	 * interface is 29.
	 */
	public static final int IGNORE = 18;
}
