package com.obnefen.eas.e;

import antlr.ByteBuffer;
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

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

import org.apache.log4j.Category;

/** JSP lexer. Returns an <code>EXPR_START</code> token for <code>${</code> and
 * switches the selector to the EL lexer. All other text is passed on to the
 * parser through the <code>IGNORE</code> filter rule.
 */
public class JspLexer extends CharScanner
implements ExpressionTokenTypes, TokenStream {
  public void setParser(h parser) {
    this.parser = parser;
  }

  public void setSelector(TokenStreamSelector selector) {
    this.selector = selector;
  }

  protected int tokColumn = 1;
  protected int column = 1;


  public int getColumn() {
    return column;
  }



  public void consume() throws CharStreamException {
    if (text.length()==0) {
      tokColumn = column;
    }
    if (LA(1)=='\n') {
      column = 1;
    } else {
      column++;
    }
    super.consume();
  }


  /** Definer token start column to be to start of the first character of the right column
   */
  protected Token makeToken(int t) {
    Token token = super.makeToken(t);
    token.setColumn(tokColumn);
    return token;
  }


  public void reportError(RecognitionException ex) {
    parser.reportError(ex);
  }


  /** When EOF is reached, a quote mark is output if in litteral text.
   */
  public void uponEOF()
    throws CharStreamException, TokenStreamException {
    super.uponEOF();
    if (parser.emittingText) {
      parser.out.append('"');
      parser.endOutput();
    }
  }

  protected h parser;
  protected TokenStreamSelector selector;


    public JspLexer(InputStream in) {
	this(new ByteBuffer(in));
    }
    public JspLexer(Reader in) {
	this(new CharBuffer(in));
    }
    public JspLexer(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
    }
    public JspLexer(LexerSharedInputState state) {
	super(state);
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new Hashtable();
    }

  /** Lexes input. Returns <code>EXPR_START</code> and EOF tokens; all other
   * text is handed to the <code>IGNORE</code> filter rule.
    */
  public Token nextToken() throws TokenStreamException {
    Token theRetToken=null;
tryAgain:
    for (;;) {
      int _ttype = Token.INVALID_TYPE;
      setCommitToPath(false);
      int _m = mark();
      resetText();
      try {   // for char stream error handling
        try {   // for lexical error handling
          switch ( LA(1)) {
          case '$':
          {
            mEXPR_START(true);
            theRetToken=_returnToken;
            break;
          }

        case EOF_CHAR:
          {
            uponEOF();
            _returnToken = makeToken(Token.EOF_TYPE);
            break;
          }
          default:
          {
            commit();
            try {
              mIGNORE(false);
            }
            catch (RecognitionException e) {
              reportError(e);
              consume();
            }
            continue tryAgain;
          }
          }
          commit();
          if ( _returnToken==null ) continue tryAgain; // found SKIP token
          _ttype = testLiteralsTable(_returnToken.getType());
          _returnToken.setType(_ttype);
          return _returnToken;
        }
        catch (RecognitionException e) {
          if (!getCommitToPath()) {
            // fall back to the filter rule
            rewind(_m);
            resetText();
            try {
              mIGNORE(false);
            }
            catch (RecognitionException ee) {
              reportError(ee);
              consume();
            }
            continue tryAgain;
          }
          throw new TokenStreamRecognitionException(e);
        }
      }
      catch (CharStreamException cse) {
        if ( cse instanceof CharStreamIOException) {
          throw new TokenStreamIOException(((CharStreamIOException)cse).io);
        }
        else {
          throw new TokenStreamException(cse.getMessage());
        }
      }
    }
  }


    public final void mEXPR_START(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
	Token _token = null; int _begin = text.length();
	int _ttype = 4;
	
      match("${");
      selector.push("ELLexer");

    
	if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
	    _token = makeToken(_ttype);
	    _token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
	}
	_returnToken = _token;
    }
    
    private final void mIGNORE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
	Token _token = null; int _begin = text.length();
	int _ttype = 5;
	
	
      if ((LA(1)=='\r') && (true)) {
        match('\r');
              text.setLength(_begin); text.append("\\r");
      }
      else if ((LA(1)=='\n') && (true)) {
        match('\n');
          text.setLength(_begin); text.append("\\n");
          newline();
      }
      else if ((LA(1)=='\t') && (true)) {
        match('\t');
          text.setLength(_begin); text.append("\\t");
      }
      else if ((LA(1)=='"') && (true)) {
        match('"');
                     text.setLength(_begin); text.append("\\\"");
      }
      else if (((LA(1) >= '\u0000' && LA(1) <= '\ufffe')) && (true)) {
        matchNot(EOF_CHAR);
      }
      else {
        throw new NoViableAltForCharException((char) LA(1), getFilename(), getLine(), getColumn());
      }
      
      // Output the text
parser.emitText(new String(text.getBuffer(), _begin, text.length() - _begin));
	if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
	    _token = makeToken(_ttype);
	    _token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
	}
	_returnToken = _token;
    }
    
  private static final Category log = Category.getInstance(i.class.getName());
  }
