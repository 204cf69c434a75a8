/*
 * Integer token codes for the expression grammar. JspLexer implements this interface, and its
 * mEXPR_START rule emits code 4, which is EXPR_START here. These numbers are separate from the
 * ones in JspTokenTypes, where the same names carry other values.
 */
package com.obnefen.eas.e;

public interface ExpressionTokenTypes {
	/**
	 * EOF = 1 and NULL_TREE_LOOKAHEAD = 3 match the reserved token codes of the ANTLR runtime.
	 * Grammar tokens therefore start at 4, and 0 and 2 are left unused.
	 */
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * JspLexer returns this code when it matches the two characters that open an expression, and
	 * at that point it pushes the selector onto the "ELLexer" stream.
	 */
	public static final int EXPR_START = 4;
	public static final int EXPR_END = 5;
	public static final int QUESTION_MARK = 6;
	public static final int COLON = 7;
	/**
	 * Word operators such as or, and, not and the comparison words each have a LITERAL_ code that
	 * differs from the code of their plain counterpart. A check for one operator has to accept
	 * both codes.
	 */
	public static final int LITERAL_or = 8;
	public static final int OR = 9;
	public static final int LITERAL_and = 10;
	public static final int AND = 11;
	public static final int LITERAL_not = 12;
	public static final int NOT = 13;
	/**
	 * LITERAL_empty has no plain counterpart code, unlike the operators around it.
	 */
	public static final int LITERAL_empty = 14;
	public static final int LITERAL_ne = 15;
	public static final int NE = 16;
	public static final int LITERAL_eq = 17;
	public static final int EQ = 18;
	public static final int LITERAL_gt = 19;
	public static final int GT = 20;
	public static final int LITERAL_ge = 21;
	public static final int GE = 22;
	public static final int LITERAL_lt = 23;
	public static final int LT = 24;
	public static final int LITERAL_le = 25;
	public static final int LE = 26;
	public static final int PLUS = 27;
	public static final int MINUS = 28;
	public static final int MULT = 29;
	public static final int LITERAL_div = 30;
	public static final int DIV = 31;
	public static final int LITERAL_mod = 32;
	public static final int MOD = 33;
	public static final int LPAREN = 34;
	public static final int RPAREN = 35;
	public static final int IDENT = 36;
	public static final int DOT = 37;
	public static final int LBRACKET = 38;
	public static final int RBRACKET = 39;
	public static final int COMMA = 40;
	public static final int LITERAL_true = 41;
	public static final int LITERAL_false = 42;
	public static final int STRING = 43;
	public static final int NUM_INT = 44;
	public static final int NUM_FLOAT = 45;
	public static final int LITERAL_null = 46;
	public static final int EXPONENT = 47;
	public static final int WS = 48;
	public static final int SINGLE_QUOTE_ESC = 49;
	public static final int DOUBLE_QUOTE_ESC = 50;
}
