/*
 * Builds a DOM Document from JSP tokens. The root element is jsp:root, carrying a version
 * attribute and one xmlns declaration per taglib prefix. The caller must wire in a DocumentBuilder
 * and a JspCompiler through the setters before calling jspspec, because jspspec reads both.
 * jspspec seeds an element stack with the root, consumes ELEMENT tokens until some other token
 * appears, and marks the parse failed if any element besides the root is left open. Errors are
 * logged and recorded in the failed flag instead of being thrown, so callers must check isFailed
 * after jspspec returns.
 */
package com.obnefen.eas.e;

import antlr.LLkParser;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamSelector;
import antlr.collections.impl.BitSet;

import com.obnefen.util.dir.DirHandle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Parses a JSP token stream into a DOM document in the JSP namespace
 */
public class JspDocumentParser extends LLkParser
implements JspTokenTypes
{


  /**
   * The taglib map is read from the compiler here. jspspec calls keySet on it, so calling jspspec
   * before this setter ends in a NullPointerException.
   */
  public void setJspCompiler(JspCompiler jspCompiler) {
    this.jspCompiler = jspCompiler;
    this.taglibs = jspCompiler.getTaglibs();
  }

  public void setDocumentBuilder(DocumentBuilder docBuilder) {
    this.docBuilder = docBuilder;
  }

  public void setSelector(TokenStreamSelector selector) {
    this.selector = selector;
  }

  public void setInputProvider(InputProvider inputProvider) {
    this.inputProvider = inputProvider;
  }


  protected String encoding = null;

  /**
   * The encoding may be set once; a later call with the same name in any letter case, such as
   * "utf-8" after "UTF-8", is accepted. A different name, or null after a non-null value, throws
   * IllegalStateException, while a first null leaves the field open to a later value.
   */
  public void setEncoding(String encoding) {
    if (this.encoding!=null) {
      if (!this.encoding.equalsIgnoreCase(encoding)) {
        throw new IllegalStateException("Encoding already set");
      }
    }

    this.encoding = encoding;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setIncludedFiles(Set files) {
    includedFiles = files;
  }

  /**
   * This class only ever sets the flag to true, so a single reported error marks the whole parse
   * as failed.
   */
  protected boolean failed = false;
  public void setFailed() {
    failed = true;
  }
  public boolean isFailed() {
    return failed;
  }

  /** Report a recoverable error.
   *
   * Sets the parser state as failed. Logs error to the error category
   */
  public void reportError(RecognitionException ex) {
    // The error is logged as "file:line: message" and is not rethrown, so the parse goes on. The
    // failure only shows up later through isFailed.
    log.error(ex.getFilename()+":"+ex.getLine()+": "+ex.getMessage());
    setFailed();
  }

  public void setRootDir(DirHandle rootDir) {
    this.rootDir = rootDir;
  }


  protected JspCompiler jspCompiler;
  protected Map taglibs;



  protected Document doc;
  protected Element root;
  protected Stack elmStack;
  protected DocumentBuilder docBuilder;
  protected TokenStreamSelector selector;
  protected InputProvider inputProvider;
  protected DirHandle rootDir;
  protected Set includedFiles;



  /**
   * elmStack is null until jspspec creates it, and popping an empty java.util.Stack throws
   * EmptyStackException.
   */
  void pushElm(Element elm) {
    elmStack.push(elm);
  }

  Element peekElm() {
    return (Element) elmStack.peek();
  }

  Element popElm() {
    Element elm = (Element) elmStack.pop();
    return elm;
  }


  public String getFilename() {
    return "unknown file";
  }

  /**
   * Every constructor installs _tokenNames, and the ones without k use a lookahead of 3.
   * _tokenNames maps these codes to names in parser messages, with index 4 giving "ELEMENT".
   */
  protected JspDocumentParser(TokenBuffer tokenBuf, int k) {
    super(tokenBuf,k);
    tokenNames = _tokenNames;
  }

  public JspDocumentParser(TokenBuffer tokenBuf) {
    this(tokenBuf,3);
  }

  protected JspDocumentParser(TokenStream lexer, int k) {
    super(lexer,k);
    tokenNames = _tokenNames;
  }

  public JspDocumentParser(TokenStream lexer) {
    this(lexer,3);
  }

  public JspDocumentParser(ParserSharedInputState state) {
    super(state,3);
    tokenNames = _tokenNames;
  }



  public final Document  jspspec() throws RecognitionException, TokenStreamException {
    Document doc_;
    
    
    // The document is kept both in the field and in the local variable. The field is what gets
    // returned, including after error recovery.
    doc = doc_ = docBuilder.newDocument();
    // The root is created in the JSP namespace with the local name "root", and the "jsp" prefix is
    // set after the attributes are added, so it serializes as jsp:root.
    doc_.appendChild(doc_.createElementNS(JSP_NS, "root"));
    root = doc_.getDocumentElement();
    root.setAttribute("xmlns:jsp", JSP_NS);
    root.setAttribute("version", "2.0");
    root.setPrefix("jsp");
    {
    // Each taglib entry becomes an xmlns attribute, for example prefix "c" becomes "xmlns:c" with
    // the URI as its value. Keys and values must be Strings, or the casts throw
    // ClassCastException.
    Iterator iter = taglibs.keySet().iterator();
    while (iter.hasNext()) {
      String prefix = (String) iter.next();
      String uri = (String) taglibs.get(prefix);
      root.setAttribute("xmlns:"+prefix, uri);
    }
    }
    // Every call starts a fresh stack with the root at the bottom. Its size is therefore 1 exactly
    // when every opened element has been closed.
    elmStack = new Stack();
    pushElm(root);
    
    
    try {      // for error handling
      {
      _loop8:
      do {
        // Only code 4 continues the loop, and any other token, including EOF, ends it without an
        // error.
        if ((LA(1)==4)) {   // ELEMENT
          match(4);
        }
        else {
          break _loop8;
        }
        
      } while (true);
      }
      // A size above 1 means an element stayed open. Only the top one is named in the log before
      // the parse is flagged as failed.
      if (elmStack.size()!=1) {
        log.error("unterminated jsp element "+popElm());
        setFailed();
      }
    }
    catch (RecognitionException ex) {
      // Recovery reports the error, skips the offending token, and then skips further tokens until
      // one from _tokenSet_0. The partly built document is still returned.
      reportError(ex);
      consume();
      consumeUntil(_tokenSet_0);
    }
    return doc;
  }
  
  
  /**
   * Indexes 4 to 16 and 18 line up with ELEMENT through IGNORE in JspTokenTypes, and index 17 is
   * named "WS".
   */
  public static final String[] _tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "ELEMENT",
    "DIRECTIVE",
    "SCRIPTLET",
    "SCRIPTLET_BODY",
    "DECLARATION",
    "DECLARATION_BODY",
    "EXPRESSION",
    "EXPRESSION_BODY",
    "SCRIPTING_PART",
    "ACTION",
    "ATTRIBUTE_LIST",
    "PAGE_ATTRIBUTE_LIST",
    "COMMENT",
    "WS",
    "IGNORE",
    "STRING",
    "SINGLE_QUOTE_ESC",
    "DOUBLE_QUOTE_ESC",
    "IDENT"
  };
  
  private static final long[] mk_tokenSet_0() {
    long[] data = { 2L, 0L};
    return data;
  }
  public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
  
  private static final Category log = Category.getInstance(JspDocumentParser.class.getName());
  
  static final String JSP_NS = "http://java.sun.com/JSP/Page";
}
