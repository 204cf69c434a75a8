/*
 * Integer token-type codes shared by the EJB QL lexer and parser. Keywords appear as LITERAL_
 * constants; the rest cover punctuation, operators, literal kinds and character classes.
 */
package com.obnefen.eas.cmp.a;

public interface EjbqlTokenTypes
{
    /**
     * These are compile-time constants, so their values are copied into any code that uses them,
     * and renumbering means rebuilding every user; the value 2 is not assigned.
     */
    public static final int EOF = 1;
    public static final int NULL_TREE_LOOKAHEAD = 3;
    /**
     * Keyword tokens carry the LITERAL_ prefix plus the lowercase keyword, e.g. LITERAL_select for
     * select.
     */
    public static final int LITERAL_from = 4;
    public static final int COMMA = 5;
    public static final int LITERAL_in = 6;
    public static final int LPAREN = 7;
    public static final int RPAREN = 8;
    public static final int LITERAL_as = 9;
    public static final int IDENT = 10;
    public static final int DOT = 11;
    public static final int LITERAL_select = 12;
    public static final int LITERAL_distinct = 13;
    public static final int LITERAL_object = 14;
    public static final int LITERAL_where = 15;
    public static final int LITERAL_or = 16;
    public static final int LITERAL_and = 17;
    public static final int LITERAL_not = 18;
    public static final int LITERAL_like = 19;
    public static final int LITERAL_escape = 20;
    public static final int LITERAL_is = 21;
    public static final int LITERAL_null = 22;
    public static final int LITERAL_empty = 23;
    public static final int INPUT_PARAM = 24;
    public static final int LITERAL_member = 25;
    public static final int LITERAL_of = 26;
    public static final int NOT_EQUAL = 27;
    public static final int EQUAL = 28;
    public static final int GT = 29;
    public static final int GE = 30;
    public static final int LT = 31;
    public static final int LE = 32;
    public static final int LITERAL_between = 33;
    public static final int PLUS = 34;
    public static final int MINUS = 35;
    public static final int STAR = 36;
    public static final int DIV = 37;
    public static final int LITERAL_order = 38;
    public static final int LITERAL_by = 39;
    public static final int LITERAL_asc = 40;
    public static final int LITERAL_desc = 41;
    public static final int NUM_INT = 42;
    public static final int NUM_APPROX = 43;
    public static final int LITERAL_true = 44;
    public static final int LITERAL_false = 45;
    public static final int STRING_LITERAL = 46;
    public static final int WS = 47;
    public static final int QUOTED_NAME = 48;
    public static final int EXPONENT = 49;
    public static final int HEX_DIGIT = 50;
    public static final int IDENT_START = 51;
    public static final int IDENT_PART = 52;
}
