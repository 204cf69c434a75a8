/*
 * Compiles a JMS message selector string once and then evaluates it against messages. The
 * constructor lexes and parses the string and reports parse failures as InvalidSelectorException
 * with line and column. It type-checks the tree so that type errors also surface at construction.
 * matches runs the stored expression for each message.
 */
package com.obnefen.eas.jms;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.StringReader;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

import org.apache.log4j.Category;

public class Selector {

  static Category log;

  i expression;

  /**
   * Parses a message selector at selector creation time
   * 
   * @param sel A string representing a message selector
   * @exception InvalidSelectorException
   */
  public Selector(String sel) throws JMSException {
    log.debug("parsing " + sel);
    StringReader in = new StringReader(sel);
    rb lexer = new rb(in);
    // The lexer's token class is resolved by name once and cached in messageClass, which all
    // instances share.
    Class xx = messageClass;
    if (xx == null) {
      try {
	xx = Class.forName("antlr.CommonToken");
      }
      catch (ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
      messageClass = xx;
    }
    lexer.setTokenObjectClass(xx.getName());
    
    SelectorParser parser = new SelectorParser(lexer);
    try {
      expression = parser.selectorExpression();
    }
    catch (tb e) {
      // For tb, the position comes from its linked exception.
      parserError(e.getLinkedException());
    }
    catch (RecognitionException e) {
      parserError(e);
    }
    catch (TokenStreamException e) {
      // The position is taken from the lexer's current line and column.
      int line = lexer.getLine();
      int col = lexer.getColumn();
      throw new InvalidSelectorException("selector error line " + line + " column " + col + ": " + e.getMessage());
    }
    // Reached only after a successful parse, because every catch above ends in a throw.
    expression.typeCheck();
  }

  void parserError(RecognitionException e) throws JMSException {
      int line = e.getLine();
      int col = e.getColumn();
      throw new InvalidSelectorException("selector error line " + line + " column " + col + ": " + e.getMessage());
  }

  /**
   * Evaluate selector
   *
   * @param msg  Message to check selector against
   * @exception JMSException
   */
  public boolean matches(d msg) throws JMSException {
    try {
      // Only n.TRUE counts as a match; any other eval result is no match.
      if (expression.eval(msg) == n.TRUE) {
	return true;
      }
      else {
	return false;
      }
    }
    catch (m tee) {
      // indeterminate eval - no match
      return false;
    }
    catch (j te) {
      // A j failure becomes a JMSException with the original as its linked exception.
      JMSException e = new JMSException("selector problem");
      e.setLinkedException(te);
      throw e;
    }
  }

  static Class loggerClass;

  static Class messageClass;

  static {
    Class c = loggerClass;
    if (c == null) {
      try {
	c = Class.forName("com.obnefen.eas.jms.Selector");
      }
      catch (ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
      loggerClass = c;
    }
    log = Category.getInstance(c.getName()); 
  }
}
