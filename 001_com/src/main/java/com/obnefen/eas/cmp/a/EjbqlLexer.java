/*
 * Turns EJB QL text into ANTLR tokens one at a time. It skips white space and tells keywords from
 * identifiers through a literals table. nextToken dispatches on the next character to mWS, mIDENT,
 * mNUMBER, mSTRING_LITERAL or inline handling of operators and input parameters. Each helper
 * appends what it consumes to the shared text buffer, and nextToken resets that buffer before each
 * token.
 */
package com.obnefen.eas.cmp.a;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.CharScanner;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer for EJB QL query text, feeding {@link EJBQLParser}. Keywords are matched without regard
 * to case through the literals table; identifiers keep their case.
 */
public class EjbqlLexer extends CharScanner implements EjbqlTokenTypes, TokenStream
{
	public EjbqlLexer(Reader in)
	{
		// The Reader is wrapped in a CharBuffer so that LA can look ahead; nextToken needs two
		// characters of lookahead for ".5" and for doubled quotes.
		this(new CharBuffer(in));
	}

	public EjbqlLexer(InputBuffer ib)
	{
		this(new LexerSharedInputState(ib));
	}

	public EjbqlLexer(LexerSharedInputState state)
	{
		super(state);
		// With caseSensitiveLiterals false, ANTLRHashString compares keywords in lower case, so
		// "SELECT" and "Select" both find "select". Entries added to the table must therefore be
		// lowercase. setCaseSensitive(true) leaves identifier text as typed.
		caseSensitiveLiterals = false;
		setCaseSensitive(true);
		literals = new Hashtable();
		// Each value is the token type that testLiteralsTable returns when an IDENT's text matches
		// the key.
		literals.put(new ANTLRHashString("from", this), new Integer(LITERAL_from));
		literals.put(new ANTLRHashString("in", this), new Integer(LITERAL_in));
		literals.put(new ANTLRHashString("as", this), new Integer(LITERAL_as));
		literals.put(new ANTLRHashString("select", this), new Integer(LITERAL_select));
		literals.put(new ANTLRHashString("distinct", this), new Integer(LITERAL_distinct));
		literals.put(new ANTLRHashString("object", this), new Integer(LITERAL_object));
		literals.put(new ANTLRHashString("where", this), new Integer(LITERAL_where));
		literals.put(new ANTLRHashString("or", this), new Integer(LITERAL_or));
		literals.put(new ANTLRHashString("and", this), new Integer(LITERAL_and));
		literals.put(new ANTLRHashString("not", this), new Integer(LITERAL_not));
		literals.put(new ANTLRHashString("like", this), new Integer(LITERAL_like));
		literals.put(new ANTLRHashString("escape", this), new Integer(LITERAL_escape));
		literals.put(new ANTLRHashString("is", this), new Integer(LITERAL_is));
		literals.put(new ANTLRHashString("null", this), new Integer(LITERAL_null));
		literals.put(new ANTLRHashString("empty", this), new Integer(LITERAL_empty));
		literals.put(new ANTLRHashString("member", this), new Integer(LITERAL_member));
		literals.put(new ANTLRHashString("of", this), new Integer(LITERAL_of));
		literals.put(new ANTLRHashString("between", this), new Integer(LITERAL_between));
		literals.put(new ANTLRHashString("order", this), new Integer(LITERAL_order));
		literals.put(new ANTLRHashString("by", this), new Integer(LITERAL_by));
		literals.put(new ANTLRHashString("asc", this), new Integer(LITERAL_asc));
		literals.put(new ANTLRHashString("desc", this), new Integer(LITERAL_desc));
		literals.put(new ANTLRHashString("true", this), new Integer(LITERAL_true));
		literals.put(new ANTLRHashString("false", this), new Integer(LITERAL_false));
	}

	/**
	 * Returns the next token; white space is skipped. The token text is the matched input, so a
	 * string literal keeps its quotes and an input parameter its question mark.
	 */
	public Token nextToken() throws TokenStreamException
	{
		// The loop repeats only after white space; every other path returns a token or throws.
		for (;;)
		{
			// The text buffer must be cleared so the new token's text holds only its own
			// characters.
			resetText();
			try
			{
				char c = LA(1);
				int ttype;

				if (c == EOF_CHAR)
				{
					// uponEOF is ANTLR's end-of-input hook; the EOF token is returned after it
					// runs.
					uponEOF();
					return makeToken(Token.EOF_TYPE);
				}

				if (c == ' ' || c == '\t' || c == '\f' || c == '\r' || c == '\n')
				{
					mWS();
					continue;
				}

				// A Java identifier start covers letters, '_' and '$'. testLiteralsTable then
				// swaps IDENT for a keyword type when the text matches, for example "where"
				// becomes LITERAL_where.
				if (Character.isJavaIdentifierStart(c))
				{
					mIDENT();
					ttype = testLiteralsTable(IDENT);
				}
				else if (Character.isDigit(c) || (c == '.' && Character.isDigit(LA(2))))
				{
					ttype = mNUMBER();
				}
				else
				{
					switch (c)
					{
					case '\'':
						mSTRING_LITERAL();
						ttype = STRING_LITERAL;
						break;
					// At least one digit must follow '?': "?12" gives INPUT_PARAM with text "?12",
					// while "?" alone or "?x" throws.
					case '?':
						consume();
						if (!Character.isDigit(LA(1)))
							throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
						while (Character.isDigit(LA(1)))
							consume();
						ttype = INPUT_PARAM;
						break;
					case ',':
						consume();
						ttype = COMMA;
						break;
					case '(':
						consume();
						ttype = LPAREN;
						break;
					case ')':
						consume();
						ttype = RPAREN;
						break;
					case '.':
						consume();
						ttype = DOT;
						break;
					case '=':
						consume();
						ttype = EQUAL;
						break;
					// ">=" needs both characters consumed, or the '=' would start a separate EQUAL
					// token.
					case '>':
						consume();
						if (LA(1) == '=')
						{
							consume();
							ttype = GE;
						}
						else
							ttype = GT;
						break;
					// One character of lookahead tells "<=", "<>" and "<" apart.
					case '<':
						consume();
						if (LA(1) == '=')
						{
							consume();
							ttype = LE;
						}
						else if (LA(1) == '>')
						{
							consume();
							ttype = NOT_EQUAL;
						}
						else
							ttype = LT;
						break;
					case '+':
						consume();
						ttype = PLUS;
						break;
					case '-':
						consume();
						ttype = MINUS;
						break;
					case '*':
						consume();
						ttype = STAR;
						break;
					case '/':
						consume();
						ttype = DIV;
						break;
					// Any other character, such as '!' or ';', has no token and fails with its
					// position.
					default:
						throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
					}
				}

				Token token = makeToken(ttype);
				// The text is copied from the buffer after scanning, so it reflects any change a
				// helper made, such as mNUMBER dropping a long suffix.
				token.setText(new String(text.getBuffer(), 0, text.length()));
				return token;
			}
			catch (RecognitionException e)
			{
				// Recognition errors are wrapped so callers only have to handle the
				// TokenStreamException family.
				throw new TokenStreamRecognitionException(e);
			}
			catch (CharStreamException e)
			{
				// An I/O failure keeps its underlying IOException; other stream errors keep only
				// their message.
				if (e instanceof CharStreamIOException)
					throw new TokenStreamIOException(((CharStreamIOException) e).io);
				throw new TokenStreamException(e.getMessage());
			}
		}
	}

	/**
	 * Consumes a run of white space and stops without consuming the first other character. "\r\n"
	 * counts as a single newline, a lone '\r' also counts as one, and tab() moves the column by
	 * ANTLR's tab width.
	 */
	protected void mWS() throws CharStreamException
	{
		for (;;)
		{
			char c = LA(1);
			if (c == '\n')
			{
				consume();
				newline();
			}
			else if (c == '\r')
			{
				consume();
				if (LA(1) == '\n')
					consume();
				newline();
			}
			else if (c == '\t')
			{
				consume();
				tab();
			}
			else if (c == ' ' || c == '\f')
				consume();
			else
				return;
		}
	}

	protected void mIDENT() throws CharStreamException
	{
		// The first character was already checked by nextToken. The loop stops at end of input or
		// at the first character that cannot continue an identifier, for example at '.' in
		// "e.name".
		consume();
		while (LA(1) != EOF_CHAR && Character.isJavaIdentifierPart(LA(1)))
			consume();
	}

	/**
	 * Digits give NUM_INT; a fraction, an exponent or a float or double suffix makes NUM_APPROX.
	 */
	protected int mNUMBER() throws RecognitionException, CharStreamException
	{
		int ttype = NUM_INT;

		while (Character.isDigit(LA(1)))
			consume();

		// The dot is consumed only when a digit follows. With "1." and no digit, the token is
		// NUM_INT "1" and the dot becomes a DOT token.
		if (LA(1) == '.' && Character.isDigit(LA(2)))
		{
			ttype = NUM_APPROX;
			consume();
			while (Character.isDigit(LA(1)))
				consume();
		}

		// "1e10" and "2.5E-3" are NUM_APPROX. "1e" or "1e+" throws, because the exponent needs
		// digits.
		if (LA(1) == 'e' || LA(1) == 'E')
		{
			ttype = NUM_APPROX;
			consume();
			if (LA(1) == '+' || LA(1) == '-')
				consume();
			if (!Character.isDigit(LA(1)))
				throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
			while (Character.isDigit(LA(1)))
				consume();
		}
		// The long suffix applies only to integer forms. "10L" gives NUM_INT with text "10".
		if (ttype == NUM_INT && (LA(1) == 'l' || LA(1) == 'L'))
		{
			// Java long suffix: accepted, but not part of the number's text.
			consume();
			// Only the one suffix character just consumed is removed from the text.
			text.setLength(text.length() - 1);
		}
		else if (LA(1) == 'f' || LA(1) == 'F' || LA(1) == 'd' || LA(1) == 'D')
		{
			// Java float and double suffixes make an approximate number.
			ttype = NUM_APPROX;
			consume();
		}
		return ttype;
	}

	/**
	 * A quoted string; a doubled quote stands for one quote and does not end the literal.
	 */
	protected void mSTRING_LITERAL() throws RecognitionException, CharStreamException
	{
		// The opening quote must be present; nextToken only calls this when LA(1) is a quote.
		match('\'');
		for (;;)
		{
			char c = LA(1);
			// Input ending before the closing quote throws.
			if (c == EOF_CHAR)
				throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
			if (c == '\'')
			{
				// Both quotes of a doubled pair are consumed and stay in the text, so 'it''s'
				// keeps its doubled quote; it is not collapsed here.
				if (LA(2) == '\'')
				{
					consume();
					consume();
					continue;
				}
				break;
			}
			// A newline inside a string still advances the line count, so positions after it stay
			// correct.
			if (c == '\n')
			{
				consume();
				newline();
			}
			else
				consume();
		}
		// The loop broke at a single quote, so this consumes the closing quote.
		match('\'');
	}
}
