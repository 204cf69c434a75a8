/*
 * Fixed integer codes, one per token or rule kind of the expression grammar, for code that uses
 * this interface to compare against; no two names share a value and 2 is unassigned.
 */
package com.obnefen.eas.e;

public interface ElTokenTypes
{
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int EL_EXPRESSION = 4;
	int EL_EXPR = 5;
	int EL_EXPR_TAIL = 6;
	int EL_BINARY_OP = 7;
	int EL_UNARY_EXPR = 8;
	int EL_UNARY_OP = 9;
	int EL_VALUE = 10;
	int EL_VALUE_PREFIX = 11;
	int EL_VALUE_SUFFIX = 12;
	int EL_IMPLICIT_OBJECT = 13;
	int EL_FUNCTION_INVOCATION = 14;
	int EL_LITERAL = 15;
	int NUM_INT = 16;
	int EXPONENT = 17;
	int HEX_DIGIT = 18;
	int WS = 19;
	int IGNORE = 20;
	int STRING = 21;
	int SINGLE_QUOTE_ESC = 22;
	int DOUBLE_QUOTE_ESC = 23;
	int IDENT = 24;
}
