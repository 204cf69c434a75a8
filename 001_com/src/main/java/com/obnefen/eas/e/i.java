package com.obnefen.eas.e;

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
import antlr.TokenStreamRetryException;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/** JSP document lexer. Reads a page in standard JSP syntax and builds its XML
 * view in the parser's document: directives, scripting elements, standard
 * actions, custom tags of the declared tag libraries and template text each
 * become an element in the JSP namespace (or the tag library's namespace),
 * added to the element on top of the parser's element stack. One
 * <code>ELEMENT</code> token is returned for each construct read.
 * <p>
 * Every element gets a <code>jsp:id</code> attribute "file:line". Request-time
 * attribute values <code>&lt;%= expr %&gt;</code> are written as
 * <code>%= expr %</code>, as in the XML view. A taglib directive declares its
 * prefix on the root element; a page directive with an encoding switches the
 * source reader to that encoding.
 */
public class i extends CharScanner
implements JspTokenTypes, TokenStream {
  public void setParser(JspDocumentParser parser) {
    this.parser = parser;
  }

  public void setReader(SourceReader reader) {
    this.reader = reader;
  }

  /** A sub-lexer reads an included file; at its end the selector goes back
   * to the including lexer instead of ending the token stream.
   */
  public void setIsSubLexer(boolean isSubLexer) {
    this.isSubLexer = isSubLexer;
  }

  public void reportError(RecognitionException ex) {
    parser.reportError(ex);
  }

  protected JspDocumentParser parser;
  protected SourceReader reader;
  protected boolean isSubLexer = false;

    public i(Reader in) {
	this(new CharBuffer(in));
    }
    public i(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
    }
    public i(LexerSharedInputState state) {
	super(state);
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new Hashtable();
    }

  public Token nextToken() throws TokenStreamException {
tryAgain:
    for (;;) {
      resetText();
      try {   // for char stream error handling
        try {   // for lexical error handling
          if (LA(1) == EOF_CHAR) {
            if (isSubLexer && parser.selector != null) {
              parser.selector.pop();
              throw new TokenStreamRetryException();
            }
            uponEOF();
            return makeToken(Token.EOF_TYPE);
          }
          if (lookingAt("<%--")) {
            mCOMMENT();
            continue tryAgain;
          }
          else if (lookingAt("<%@")) {
            mDIRECTIVE();
          }
          else if (lookingAt("<%!")) {
            mSCRIPTING(3, "declaration");
          }
          else if (lookingAt("<%=")) {
            mSCRIPTING(3, "expression");
          }
          else if (lookingAt("<%")) {
            mSCRIPTING(2, "scriptlet");
          }
          else if (LA(1) == '<' && LA(2) == '/' && tagPrefixAt(3) != null) {
            mEND_TAG();
          }
          else if (LA(1) == '<' && tagPrefixAt(2) != null) {
            mACTION();
          }
          else {
            mTEXT();
          }
          return makeToken(ELEMENT);
        }
        catch (RecognitionException e) {
          reportError(e);
          consume();
          continue tryAgain;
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

  // ---- character helpers ----------

  /** True if the input continues with s. */
  protected boolean lookingAt(String s) throws CharStreamException {
    for (int k = 0; k < s.length(); k++) {
      if (LA(k + 1) != s.charAt(k))
        return false;
    }
    return true;
  }

  /** Consumes one character, counting lines. */
  protected char next() throws CharStreamException {
    char c = LA(1);
    consume();
    if (c == '\n')
      newline();
    return c;
  }

  protected void skip(int n) throws CharStreamException {
    for (int k = 0; k < n; k++)
      next();
  }

  protected void skipWS() throws CharStreamException {
    while (Character.isWhitespace(LA(1)) && LA(1) != EOF_CHAR)
      next();
  }

  protected RecognitionException error(String message) {
    return new RecognitionException(message, getFilename(), getLine(), getColumn());
  }

  /** The prefix of the tag name starting at lookahead position k, if it is
   * "jsp" or a declared tag library prefix followed by ':' and a name.
   */
  protected String tagPrefixAt(int k) throws CharStreamException {
    StringBuffer sb = new StringBuffer();
    char c = LA(k);
    while (c != ':' && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
      sb.append(c);
      c = LA(++k);
    }
    if (c != ':' || sb.length() == 0)
      return null;
    String prefix = sb.toString();
    if ("jsp".equals(prefix) || (parser.taglibs != null && parser.taglibs.containsKey(prefix)))
      return prefix;
    return null;
  }

  protected String readName() throws CharStreamException {
    StringBuffer sb = new StringBuffer();
    char c = LA(1);
    while (c != EOF_CHAR && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':')) {
      sb.append(next());
      c = LA(1);
    }
    return sb.toString();
  }

  /** Reads up to the terminator and consumes it; the terminator is not part
   * of the result.
   */
  protected String readUntil(String end) throws RecognitionException, CharStreamException {
    StringBuffer sb = new StringBuffer();
    while (!lookingAt(end)) {
      if (LA(1) == EOF_CHAR)
        throw error("Missing \"" + end + "\"");
      sb.append(next());
    }
    skip(end.length());
    return sb.toString();
  }

  // ---- DOM helpers ----------

  protected String jspId(int line) {
    return getFilename() + ":" + line;
  }

  protected Element createJspElement(String localName, int line) {
    Element elm = parser.doc.createElementNS(JspDocumentParser.JSP_NS, "jsp:" + localName);
    elm.setAttribute("jsp:id", jspId(line));
    return elm;
  }

  protected void append(Element elm) {
    parser.peekElm().appendChild(elm);
  }

  // ---- rules ----------

  /** A JSP comment produces nothing. */
  public final void mCOMMENT() throws RecognitionException, CharStreamException {
    skip(4);
    readUntil("--%>");
  }

  /** Declaration, expression or scriptlet: the code becomes a CDATA section of
   * jsp:declaration, jsp:expression or jsp:scriptlet.
   */
  public final void mSCRIPTING(int startLength, String localName) throws RecognitionException, CharStreamException {
    int line = getLine();
    skip(startLength);
    String code = readUntil("%>");
    Element elm = createJspElement(localName, line);
    elm.appendChild(parser.doc.createCDATASection(unescapeScripting(code)));
    append(elm);
  }

  /** In scripting elements "%\>" stands for "%>". */
  protected static String unescapeScripting(String code) {
    int p = code.indexOf("%\\>");
    if (p == -1)
      return code;
    StringBuffer sb = new StringBuffer(code);
    while (p != -1) {
      sb.replace(p, p + 3, "%>");
      p = sb.toString().indexOf("%\\>", p + 2);
    }
    return sb.toString();
  }

  /** A directive becomes jsp:directive.name with the directive's attributes,
   * except taglib, which declares its prefix on the root element.
   */
  public final void mDIRECTIVE() throws RecognitionException, CharStreamException {
    int line = getLine();
    skip(3);
    skipWS();
    String name = readName();
    if (name.length() == 0)
      throw error("Directive name expected");
    Hashtable attrs = new Hashtable();
    java.util.ArrayList order = new java.util.ArrayList();
    readAttributes(attrs, order, "%>");
    if (!lookingAt("%>"))
      throw error("Missing \"%>\" after " + name + " directive");
    skip(2);

    if ("taglib".equals(name)) {
      String prefix = (String) attrs.get("prefix");
      String uri = (String) attrs.get("uri");
      String tagdir = (String) attrs.get("tagdir");
      if (uri == null && tagdir != null)
        uri = "urn:jsptagdir:" + tagdir;
      if (prefix == null || uri == null) {
        throw error("taglib directive needs prefix and uri or tagdir");
      }
      parser.taglibs.put(prefix, uri);
      parser.root.setAttribute("xmlns:" + prefix, uri);
      return;
    }

    Element elm = createJspElement("directive." + name, line);
    for (int k = 0; k < order.size(); k++) {
      String key = (String) order.get(k);
      elm.setAttribute(key, (String) attrs.get(key));
    }
    append(elm);

    if ("page".equals(name) || "tag".equals(name)) {
      String encoding = (String) attrs.get("pageEncoding");
      String contentType = (String) attrs.get("contentType");
      if (contentType != null) {
        int p = contentType.toLowerCase().indexOf("charset=");
        if (p != -1) {
          encoding = contentType.substring(p + 8).trim();
          int end = encoding.indexOf(';');
          if (end != -1)
            encoding = encoding.substring(0, end).trim();
        }
      }
      if (encoding != null)
        setEncoding(encoding, line);
    }
  }

  /** Switches the source to the page's encoding; the rest of the page is read
   * in it.
   */
  protected void setEncoding(String encoding, int line) throws RecognitionException {
    try {
      parser.setEncoding(encoding);
      if (reader != null)
        reader.setEncoding(encoding);
    }
    catch (UnsupportedEncodingException e) {
      throw new RecognitionException("Unsupported encoding \"" + encoding + "\"", getFilename(), line, 0);
    }
    catch (IllegalStateException e) {
      throw new RecognitionException("Conflicting encoding \"" + encoding + "\"", getFilename(), line, 0);
    }
  }

  /** Reads name="value" pairs up to the end marker, which is not consumed.
   * Values are in single or double quotes.
   */
  protected void readAttributes(Hashtable attrs, java.util.ArrayList order, String end)
    throws RecognitionException, CharStreamException
  {
    for (;;) {
      skipWS();
      if (lookingAt(end) || lookingAt("/>") || LA(1) == '>' || LA(1) == EOF_CHAR)
        return;
      String name = readName();
      if (name.length() == 0)
        throw error("Attribute name expected, found '" + LA(1) + "'");
      skipWS();
      if (LA(1) != '=')
        throw error("'=' expected after attribute " + name);
      next();
      skipWS();
      char quote = LA(1);
      if (quote != '"' && quote != '\'')
        throw error("Quoted value expected for attribute " + name);
      next();
      String value = readAttributeValue(quote);
      if (attrs.put(name, value) == null)
        order.add(name);
    }
  }

  /** Reads a quoted value after its opening quote. A request-time value
   * &lt;%= expr %&gt; is returned as %= expr %; the escapes \' \" \\ &lt;\%
   * and %\&gt; are resolved.
   */
  protected String readAttributeValue(char quote) throws RecognitionException, CharStreamException {
    StringBuffer sb = new StringBuffer();
    if (lookingAt("<%=")) {
      skip(3);
      StringBuffer code = new StringBuffer();
      while (!lookingAt("%>")) {
        if (LA(1) == EOF_CHAR)
          throw error("Missing \"%>\" in attribute value");
        code.append(next());
      }
      skip(2);
      skipWS();
      if (LA(1) != quote)
        throw error("Request-time attribute value must be the whole value");
      next();
      return "%=" + unescapeScripting(code.toString()) + "%";
    }
    for (;;) {
      char c = LA(1);
      if (c == EOF_CHAR)
        throw error("Unterminated attribute value");
      if (c == quote) {
        next();
        return sb.toString();
      }
      if (c == '\\' && (LA(2) == '\'' || LA(2) == '"' || LA(2) == '\\')) {
        next();
        sb.append(next());
      }
      else if (lookingAt("<\\%")) {
        skip(3);
        sb.append("<%");
      }
      else if (lookingAt("%\\>")) {
        skip(3);
        sb.append("%>");
      }
      else {
        sb.append(next());
      }
    }
  }

  /** Start tag of a standard action or custom tag. The element is added to
   * the current element and, unless the tag is empty, becomes the current
   * element until its end tag. The body of jsp:text, jsp:scriptlet,
   * jsp:declaration and jsp:expression is read as it stands.
   */
  public final void mACTION() throws RecognitionException, CharStreamException {
    int line = getLine();
    next();
    String qname = readName();
    int colon = qname.indexOf(':');
    String prefix = qname.substring(0, colon);
    String localName = qname.substring(colon + 1);
    Element elm;
    if ("jsp".equals(prefix)) {
      elm = createJspElement(localName, line);
    }
    else {
      elm = parser.doc.createElementNS((String) parser.taglibs.get(prefix), qname);
      elm.setAttribute("jsp:id", jspId(line));
    }
    Hashtable attrs = new Hashtable();
    java.util.ArrayList order = new java.util.ArrayList();
    readAttributes(attrs, order, "/>");
    for (int k = 0; k < order.size(); k++) {
      String key = (String) order.get(k);
      elm.setAttribute(key, (String) attrs.get(key));
    }
    append(elm);
    if (lookingAt("/>")) {
      skip(2);
      return;
    }
    if (LA(1) != '>')
      throw error("'>' expected to end tag " + qname);
    next();
    if ("jsp".equals(prefix) && ("text".equals(localName) || "scriptlet".equals(localName)
        || "declaration".equals(localName) || "expression".equals(localName))) {
      String body = readUntil("</" + qname);
      skipWS();
      if (LA(1) != '>')
        throw error("'>' expected to end tag </" + qname);
      next();
      if ("text".equals(localName))
        elm.appendChild(parser.doc.createTextNode(body));
      else
        elm.appendChild(parser.doc.createCDATASection(body));
      return;
    }
    parser.pushElm(elm);
  }

  /** End tag: it must close the current element. */
  public final void mEND_TAG() throws RecognitionException, CharStreamException {
    int line = getLine();
    skip(2);
    String qname = readName();
    skipWS();
    if (LA(1) != '>')
      throw error("'>' expected to end tag </" + qname);
    next();
    Element current = parser.peekElm();
    if (current == parser.root || !qname.equals(current.getNodeName())) {
      throw new RecognitionException("End tag </" + qname + "> does not match <" + current.getNodeName() + ">",
                                     getFilename(), line, 0);
    }
    parser.popElm();
  }

  /** Template text up to the next JSP construct becomes jsp:text. "&lt;\%"
   * stands for "&lt;%".
   */
  public final void mTEXT() throws RecognitionException, CharStreamException {
    int line = getLine();
    StringBuffer sb = new StringBuffer();
    for (;;) {
      char c = LA(1);
      if (c == EOF_CHAR || lookingAt("<%"))
        break;
      if (c == '<' && (LA(2) == '/' ? tagPrefixAt(3) != null : tagPrefixAt(2) != null))
        break;
      if (lookingAt("<\\%")) {
        skip(3);
        sb.append("<%");
        continue;
      }
      sb.append(next());
    }
    if (sb.length() == 0)
      throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
    Element elm = createJspElement("text", line);
    elm.appendChild(parser.doc.createTextNode(sb.toString()));
    append(elm);
  }

  private static final Category log = Category.getInstance(i.class.getName());
  }
