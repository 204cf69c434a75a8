/*
 * Turns selector text into tokens one call at a time. nextToken skips white space, counting
 * newlines for error positions, then picks a branch by the first character left: an identifier or
 * keyword, a number (handed to number()), a quoted string, or a one- or two-character operator.
 * Keywords are found in the static keywords table by the lowercased identifier text.
 * Character-stream and recognition errors leave nextToken as TokenStreamException types, as
 * TokenStream requires.
 */
package com.obnefen.eas.jms;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer for JMS message selectors, producing the token types of SelectorParserTokenTypes.
 * Keywords are recognised in any case; a string literal keeps its quotes in the token text.
 */
public class rb extends CharScanner implements SelectorParserTokenTypes, TokenStream
{
    /**
     * Maps each lowercase keyword to its token type; it is shared by every instance and is also
     * installed as the scanner's literals table.
     */
    static final Hashtable keywords = new Hashtable();
    static
    {
        keywords.put("or", new Integer(LITERAL_or));
        keywords.put("and", new Integer(LITERAL_and));
        keywords.put("in", new Integer(LITERAL_in));
        keywords.put("like", new Integer(LITERAL_like));
        keywords.put("escape", new Integer(LITERAL_escape));
        keywords.put("is", new Integer(LITERAL_is));
        keywords.put("null", new Integer(LITERAL_null));
        keywords.put("not", new Integer(LITERAL_not));
        keywords.put("between", new Integer(LITERAL_between));
        keywords.put("true", new Integer(LITERAL_true));
        keywords.put("false", new Integer(LITERAL_false));
    }

    public rb(Reader in)
    {
        this(new CharBuffer(in));
    }

    public rb(InputBuffer ib)
    {
        this(new LexerSharedInputState(ib));
    }

    public rb(LexerSharedInputState state)
    {
        super(state);
        // nextToken lowercases identifiers before its own lookup, so keywords match in any case
        // whatever this flag says.
        caseSensitiveLiterals = false;
        // Keeps LA returning characters as written, so the identifier, digit and operator tests
        // below see the real input.
        setCaseSensitive(true);
        literals = keywords;
    }

    public Token nextToken() throws TokenStreamException
    {
        try
        {
            // white space
            while (true)
            {
                // Only these five characters count as white space; anything else ends the skip,
                // and the next token starts there.
                char ch = LA(1);
                if (ch == '\n')
                {
                    consume();
                    newline();
                }
                else if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\f')
                {
                    consume();
                }
                else
                {
                    break;
                }
            }
            // Clears the text gathered while skipping white space, so the token text starts at its
            // first real character.
            resetText();
            char ch = LA(1);
            if (ch == EOF_CHAR)
            {
                return makeToken(Token.EOF_TYPE);
            }
            int type;
            if (Character.isJavaIdentifierStart(ch))
            {
                // The loop also stops at end of input, so an identifier at the very end of the
                // selector is still closed off.
                while (LA(1) != EOF_CHAR && Character.isJavaIdentifierPart(LA(1)))
                {
                    consume();
                }
                // Lowercasing lets "Between", "NOT" or "Null" match their keywords; a word not in
                // the table, such as "price", becomes IDENT with its text unchanged.
                Integer keyword = (Integer) keywords.get(getText().toLowerCase());
                type = keyword == null ? IDENT : keyword.intValue();
            }
            else if (Character.isDigit(ch) || (ch == '.' && Character.isDigit(LA(2))))
            {
                type = number();
            }
            else if (ch == '\'')
            {
                // The opening quote is consumed into the text, so the STRING_LITERAL token keeps
                // both quotes and any doubled quotes exactly as written.
                consume();
                while (true)
                {
                    char c = LA(1);
                    if (c == EOF_CHAR)
                    {
                        // End of input before a closing quote is an error at the current position.
                        throw new NoViableAltForCharException(c, getFilename(), getLine(),
                                getColumn());
                    }
                    consume();
                    if (c == '\'')
                    {
                        // Two quotes in a row are an escaped quote and the string goes on: 'it''s'
                        // is read to its last quote as one token.
                        if (LA(1) == '\'')
                        {
                            consume();
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                type = STRING_LITERAL;
            }
            else
            {
                // The operator character is consumed before the switch, so a one-character token's
                // text holds it and the lookahead checks below see the character after it.
                consume();
                switch (ch)
                {
                case '(':
                    type = LPAREN;
                    break;
                case ')':
                    type = RPAREN;
                    break;
                case ',':
                    type = COMMA;
                    break;
                case '+':
                    type = PLUS;
                    break;
                case '-':
                    type = MINUS;
                    break;
                case '*':
                    type = STAR;
                    break;
                case '/':
                    type = DIV;
                    break;
                case '=':
                    type = EQUAL;
                    break;
                case '<':
                    // After '<', "<>" gives NOT_EQUAL and "<=" gives LE; any other next character
                    // is left for the following token and the result is LT.
                    if (LA(1) == '>')
                    {
                        consume();
                        type = NOT_EQUAL;
                    }
                    else if (LA(1) == '=')
                    {
                        consume();
                        type = LE;
                    }
                    else
                    {
                        type = LT;
                    }
                    break;
                case '>':
                    if (LA(1) == '=')
                    {
                        consume();
                        type = GE;
                    }
                    else
                    {
                        type = GT;
                    }
                    break;
                default:
                    // Any character not handled above, such as '!' or a lone '.', stops lexing
                    // with its line and column.
                    throw new NoViableAltForCharException(ch, getFilename(), getLine(), getColumn());
                }
            }
            Token token = makeToken(type);
            // Sets the token's text from the characters consumed for it, so keywords and
            // identifiers keep the case they were written in.
            token.setText(getText());
            return token;
        }
        catch (antlr.RecognitionException ex)
        {
            // Wraps the error so it can leave through nextToken's TokenStreamException signature.
            throw new TokenStreamRecognitionException(ex);
        }
        catch (CharStreamException ex)
        {
            throw new TokenStreamException(ex.getMessage());
        }
    }

    /**
     * Whole numbers (decimal, octal, 0x hexadecimal, optional L) give NUM_INT; a fraction, an
     * exponent or an f/d suffix gives NUM_APPROX.
     */
    int number() throws CharStreamException
    {
        // A 0x or 0X prefix reads hexadecimal digits and an optional L and is always NUM_INT;
        // "0x1F" is one token, and even a bare "0x" yields NUM_INT.
        if (LA(1) == '0' && (LA(2) == 'x' || LA(2) == 'X'))
        {
            consume();
            consume();
            while (Character.digit(LA(1), 16) != -1)
            {
                consume();
            }
            if (LA(1) == 'l' || LA(1) == 'L')
            {
                consume();
            }
            return NUM_INT;
        }
        // Set by a fraction or an exponent; it decides the token type when no suffix follows.
        boolean approx = false;
        while (Character.isDigit(LA(1)))
        {
            consume();
        }
        // Any dot makes the number approximate: "1." and "1.25" are NUM_APPROX, and ".5" works as
        // well because the digit loop above consumes nothing.
        if (LA(1) == '.')
        {
            approx = true;
            consume();
            while (Character.isDigit(LA(1)))
            {
                consume();
            }
        }
        // The exponent is taken only if a digit follows the e, directly or after a sign, so "1e5"
        // and "2E-3" are NUM_APPROX, while in "2ex" the number ends at 2 and "ex" is lexed next as
        // an identifier.
        if ((LA(1) == 'e' || LA(1) == 'E')
                && (Character.isDigit(LA(2)) || ((LA(2) == '+' || LA(2) == '-') && Character.isDigit(LA(3)))))
        {
            approx = true;
            consume();
            if (LA(1) == '+' || LA(1) == '-')
            {
                consume();
            }
            while (Character.isDigit(LA(1)))
            {
                consume();
            }
        }
        char s = LA(1);
        // An f or d suffix makes even a whole number approximate: "3f" is NUM_APPROX.
        if (s == 'f' || s == 'F' || s == 'd' || s == 'D')
        {
            consume();
            return NUM_APPROX;
        }
        // L is taken only on a whole number; in "1.5L" the number ends before the L, which then
        // starts the next token.
        if (!approx && (s == 'l' || s == 'L'))
        {
            consume();
            return NUM_INT;
        }
        return approx ? NUM_APPROX : NUM_INT;
    }
}
