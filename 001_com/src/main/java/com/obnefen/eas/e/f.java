/*
 * Tokenizes one EL expression for the h parser, one token per nextToken call, up to and including
 * the closing brace. nextToken dispatches on the first lookahead character to the operator,
 * string, number and identifier rules, and loops past white space. It turns identifiers found in
 * the keyword table into keyword tokens. Lexing and input errors leave nextToken as TokenStream
 * exceptions. setSelector must be called before a closing brace is read, since mEXPR_END pops the
 * selector.
 */
package com.obnefen.eas.e;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;
import antlr.TokenStreamSelector;

import java.io.Reader;
import java.util.Hashtable;

import org.apache.log4j.Category;

/** EL lexer. Reads the tokens of one expression after <code>${</code>; at the
 * closing <code>}</code> it returns an <code>EXPR_END</code> token and switches
 * the selector back to the text lexer. String literals are returned as Java
 * string literals in double quotes.
 */
public class f extends CharScanner
implements ExpressionTokenTypes, TokenStream {
  /**
   * reportError hands errors to this parser, so it must be set before any error is reported.
   */
  public void setParser(h parser) {
    this.parser = parser;
  }

  public void setSelector(TokenStreamSelector selector) {
    this.selector = selector;
  }

  public void reportError(RecognitionException ex) {
    parser.reportError(ex);
  }

  protected h parser;
  protected TokenStreamSelector selector;

    /**
     * The Reader and InputBuffer constructors wrap their input and end in the shared-state
     * constructor, which fills the keyword table.
     */
    public f(Reader in) {
	this(new CharBuffer(in));
    }
    public f(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
    }
    public f(LexerSharedInputState state) {
	super(state);
	// Keywords match only in lower case: "and" gives LITERAL_and, while "AND" stays an IDENT.
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new Hashtable();
	literals.put(new ANTLRHashString("or", this), new Integer(LITERAL_or));
	literals.put(new ANTLRHashString("and", this), new Integer(LITERAL_and));
	literals.put(new ANTLRHashString("not", this), new Integer(LITERAL_not));
	literals.put(new ANTLRHashString("empty", this), new Integer(LITERAL_empty));
	literals.put(new ANTLRHashString("ne", this), new Integer(LITERAL_ne));
	literals.put(new ANTLRHashString("eq", this), new Integer(LITERAL_eq));
	literals.put(new ANTLRHashString("gt", this), new Integer(LITERAL_gt));
	literals.put(new ANTLRHashString("ge", this), new Integer(LITERAL_ge));
	literals.put(new ANTLRHashString("lt", this), new Integer(LITERAL_lt));
	literals.put(new ANTLRHashString("le", this), new Integer(LITERAL_le));
	literals.put(new ANTLRHashString("div", this), new Integer(LITERAL_div));
	literals.put(new ANTLRHashString("mod", this), new Integer(LITERAL_mod));
	literals.put(new ANTLRHashString("true", this), new Integer(LITERAL_true));
	literals.put(new ANTLRHashString("false", this), new Integer(LITERAL_false));
	literals.put(new ANTLRHashString("null", this), new Integer(LITERAL_null));
    }

  /** Lexes one token of an expression. White space is skipped; identifiers
   * that are EL keywords get the type of the keyword.
   */
  public Token nextToken() throws TokenStreamException {
    Token theRetToken=null;
tryAgain:
    for (;;) {
      int _ttype = Token.INVALID_TYPE;
      // resetText empties the text buffer, so each token's text starts at index 0.
      resetText();
      try {   // for char stream error handling
        try {   // for lexical error handling
          char c = LA(1);
          switch (c) {
          // continue restarts the loop, so white space never ends a call without a token.
          case ' ': case '\t': case '\r': case '\n':
            mWS();
            continue tryAgain;
          case '}':
            mEXPR_END(true);
            break;
          case '?': mSingle('?', QUESTION_MARK); break;
          case ':': mSingle(':', COLON); break;
          case '+': mSingle('+', PLUS); break;
          case '-': mSingle('-', MINUS); break;
          case '*': mSingle('*', MULT); break;
          case '/': mSingle('/', DIV); break;
          case '%': mSingle('%', MOD); break;
          case '(': mSingle('(', LPAREN); break;
          case ')': mSingle(')', RPAREN); break;
          case '[': mSingle('[', LBRACKET); break;
          case ']': mSingle(']', RBRACKET); break;
          case ',': mSingle(',', COMMA); break;
          // A lone | or & or = fails match, and its RecognitionException is rethrown below as a
          // TokenStreamRecognitionException.
          case '|':
            match("||");
            _returnToken = makeToken(OR);
            break;
          case '&':
            match("&&");
            _returnToken = makeToken(AND);
            break;
          // One character of lookahead separates ! from !=, and likewise > from >= and < from <=.
          case '!':
            match('!');
            if (LA(1) == '=') {
              match('=');
              _returnToken = makeToken(NE);
            } else {
              _returnToken = makeToken(NOT);
            }
            break;
          case '=':
            match("==");
            _returnToken = makeToken(EQ);
            break;
          case '>':
            match('>');
            if (LA(1) == '=') {
              match('=');
              _returnToken = makeToken(GE);
            } else {
              _returnToken = makeToken(GT);
            }
            break;
          case '<':
            match('<');
            if (LA(1) == '=') {
              match('=');
              _returnToken = makeToken(LE);
            } else {
              _returnToken = makeToken(LT);
            }
            break;
          case '\'': case '"':
            mSTRING(true);
            break;
          case '.':
            // A dot followed by a digit starts a number, so .5 is NUM_FLOAT while the dot in a.b
            // is DOT.
            if (LA(2) >= '0' && LA(2) <= '9') {
              mNUMBER(true);
            } else {
              mSingle('.', DOT);
            }
            break;
          case EOF_CHAR:
            // uponEOF is CharScanner's hook for end of input; an EOF token follows it.
            uponEOF();
            _returnToken = makeToken(Token.EOF_TYPE);
            break;
          default:
            if (c >= '0' && c <= '9') {
              mNUMBER(true);
            } else if (Character.isJavaIdentifierStart(c)) {
              mIDENT(true);
            } else {
              throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
            }
          }
          if ( _returnToken==null ) continue tryAgain;
          // testLiteralsTable looks up the current text: "and" gives LITERAL_and, while "andy"
          // stays IDENT.
          if (_returnToken.getType() == IDENT) {
            _ttype = testLiteralsTable(IDENT);
            _returnToken.setType(_ttype);
          }
          return _returnToken;
        }
        catch (RecognitionException e) {
          throw new TokenStreamRecognitionException(e);
        }
      }
      catch (CharStreamException cse) {
        // An I/O failure in the input keeps its IOException; other character stream errors keep
        // only the message.
        if ( cse instanceof CharStreamIOException) {
          throw new TokenStreamIOException(((CharStreamIOException)cse).io);
        }
        else {
          throw new TokenStreamException(cse.getMessage());
        }
      }
    }
  }

  private void mSingle(char c, int type) throws RecognitionException, CharStreamException {
    match(c);
    _returnToken = makeToken(type);
  }

  /** The closing brace ends the expression; the text lexer takes over again. */
  public final void mEXPR_END(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
    match('}');
    // pop comes before the token is made, so this lexer still returns the EXPR_END itself, while
    // the next nextToken call on the selector reaches the stream below.
    selector.pop();
    _returnToken = makeToken(EXPR_END);
  }

  /**
   * \r\n counts as one line break, as does a lone \r or \n; newline keeps the line number used in
   * error positions.
   */
  public final void mWS() throws RecognitionException, CharStreamException {
    for (;;) {
      char c = LA(1);
      if (c == ' ' || c == '\t') {
        consume();
      } else if (c == '\r') {
        consume();
        if (LA(1) == '\n')
          consume();
        newline();
      } else if (c == '\n') {
        consume();
        newline();
      } else {
        break;
      }
    }
  }

  public final void mIDENT(boolean _createToken) throws RecognitionException, CharStreamException {
    // nextToken has already checked the first character. The loop stops at the first character
    // that cannot be part of an identifier, or at end of input.
    int _begin = text.length();
    consume();
    while (Character.isJavaIdentifierPart(LA(1)) && LA(1) != EOF_CHAR) {
      consume();
    }
    Token _token = makeToken(IDENT);
    _token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
    _returnToken = _token;
  }

  /** Integer and floating point literals: digits with an optional fraction and
   * exponent, or a fraction alone.
   */
  public final void mNUMBER(boolean _createToken) throws RecognitionException, CharStreamException {
    // Traces: 12 is NUM_INT; 1.5, 1. and .5 are NUM_FLOAT because of the dot; 3e10 and 2E-3 are
    // NUM_FLOAT because of the exponent.
    int _begin = text.length();
    int _ttype = NUM_INT;
    while (LA(1) >= '0' && LA(1) <= '9') {
      consume();
    }
    if (LA(1) == '.') {
      _ttype = NUM_FLOAT;
      consume();
      while (LA(1) >= '0' && LA(1) <= '9') {
        consume();
      }
    }
    if (LA(1) == 'e' || LA(1) == 'E') {
      _ttype = NUM_FLOAT;
      mEXPONENT();
    }
    Token _token = makeToken(_ttype);
    _token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
    _returnToken = _token;
  }

  protected final void mEXPONENT() throws RecognitionException, CharStreamException {
    // Consumes e or E and an optional sign. At least one digit must follow, so 1e) throws
    // NoViableAltForCharException.
    consume();
    if (LA(1) == '+' || LA(1) == '-') {
      consume();
    }
    if (!(LA(1) >= '0' && LA(1) <= '9')) {
      throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
    }
    while (LA(1) >= '0' && LA(1) <= '9') {
      consume();
    }
  }

  /** A string in single or double quotes. The escapes \' \" and \\ are
   * understood; the token text is the same string as a Java literal.
   */
  public final void mSTRING(boolean _createToken) throws RecognitionException, CharStreamException {
    // Whichever quote opened the string closes it; the other kind of quote inside it is kept as
    // text.
    char quote = LA(1);
    consume();
    StringBuffer lit = new StringBuffer("\"");
    for (;;) {
      char c = LA(1);
      // End of input before the closing quote is an error.
      if (c == EOF_CHAR) {
        throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
      }
      consume();
      if (c == quote) {
        break;
      }
      // A backslash before any character other than a quote or backslash is kept, so 'a\nb' yields
      // the Java literal "a\\nb".
      if (c == '\\' && (LA(1) == '\'' || LA(1) == '"' || LA(1) == '\\')) {
        c = LA(1);
        consume();
      }
      // Characters a Java literal cannot hold as they are get escaped. For example, it\'s between
      // single quotes becomes "it's", and a"b between single quotes becomes "a\"b". A raw newline
      // inside the string also advances the line count.
      switch (c) {
      case '"': lit.append("\\\""); break;
      case '\\': lit.append("\\\\"); break;
      case '\n': lit.append("\\n"); newline(); break;
      case '\r': lit.append("\\r"); break;
      case '\t': lit.append("\\t"); break;
      default: lit.append(c);
      }
    }
    lit.append('"');
    Token _token = makeToken(STRING);
    _token.setText(lit.toString());
    _returnToken = _token;
  }

  private static final Category log = Category.getInstance(f.class.getName());
  }
