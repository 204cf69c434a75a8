/*
 * Token type numbers shared by the selector parser, which implements this interface. Each value is
 * also the index of the token's display name in SelectorParser._tokenNames, so the two must change
 * together.
 */
package com.obnefen.eas.jms;

public interface SelectorParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_or = 4;
	int LITERAL_and = 5;
	int IDENT = 6;
	int LITERAL_in = 7;
	int LPAREN = 8;
	int COMMA = 9;
	int RPAREN = 10;
	int LITERAL_like = 11;
	int LITERAL_escape = 12;
	int LITERAL_is = 13;
	int LITERAL_null = 14;
	int LITERAL_not = 15;
	int NOT_EQUAL = 16;
	int EQUAL = 17;
	int GT = 18;
	int GE = 19;
	int LT = 20;
	int LE = 21;
	int LITERAL_between = 22;
	int PLUS = 23;
	int MINUS = 24;
	int STAR = 25;
	int DIV = 26;
	int NUM_INT = 27;
	int NUM_APPROX = 28;
	int LITERAL_true = 29;
	int LITERAL_false = 30;
	int STRING_LITERAL = 31;
	int WS = 32;
	int EXPONENT = 33;
	int HEX_DIGIT = 34;
	int IDENT_START = 35;
	int IDENT_PART = 36;
}
