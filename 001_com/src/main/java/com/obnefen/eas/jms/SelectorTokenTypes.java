/*
 * Integer token type codes for the selector grammar, each keyword, operator and literal kind
 * having its own value. Code that compares token types by these names depends on the numbers
 * staying fixed.
 */
package com.obnefen.eas.jms;

public interface SelectorTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_or = 4;
	int LITERAL_and = 5;
	int IDENT = 6;
	int LITERAL_in = 7;
	int LPAREN = 8;
	int STRING_LITERAL = 9;
	int COMMA = 10;
	int RPAREN = 11;
	int LITERAL_like = 12;
	int LITERAL_escape = 13;
	int LITERAL_is = 14;
	int LITERAL_null = 15;
	int LITERAL_not = 16;
	int NOT_EQUAL = 17;
	int EQUAL = 18;
	int GT = 19;
	int GE = 20;
	int LT = 21;
	int LE = 22;
	int LITERAL_between = 23;
	int PLUS = 24;
	int MINUS = 25;
	int STAR = 26;
	int DIV = 27;
	int NUM_INT = 28;
	int NUM_APPROX = 29;
	int LITERAL_true = 30;
	int LITERAL_false = 31;
	int WS = 32;
	int EXPONENT = 33;
	int FLOAT_SUFFIX = 34;
	int HEX_DIGIT = 35;
}
