/*
 * Translates one expression string into Java source text. Two lexers sharing one input state are
 * joined by an ANTLR TokenStreamSelector, which starts on the stream registered as "NonELLexer",
 * and both feed a parser set up with the function mapper, default namespace, file name, line
 * offset and expected type. The output strings passed to the parser choose between print
 * statements and a concatenation. The parsed result is coerced to the expected type only when the
 * parser reports EL syntax; otherwise the result is null. Parse errors are logged with file and
 * line, and they also yield null.
 */
package com.obnefen.eas.e;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamSelector;

import java.io.StringReader;
import java.util.Map;

import javax.servlet.jsp.el.FunctionMapper;

import org.apache.log4j.Category;

public class ExpressionCompiler
{
  private static final Category log;
  static Class cachedClass;

  public static String compile(String expr, Map functions, String namespace, Class expectedType, boolean addOutput, boolean allowImplicitVariables, String filename, int lineOffset)
  {
    // The Map form only wraps the function table in a TagFunctionMapper and delegates to the
    // FunctionMapper form.
    TagFunctionMapper fm = new TagFunctionMapper(functions);
    return compile(expr, fm, namespace, expectedType, addOutput, allowImplicitVariables, filename, lineOffset);
  }

  public static String compile(String expr, FunctionMapper fM, String namespace, Class expectedType, boolean addOutput, boolean allowImplicitVariables, String filename, int defaultLine)
  {
    String retstr = null;
    f lexer = null;
    Object t = null;

    int actualLine = defaultLine - 1;
    try {
      StringReader in = new StringReader(expr);
      lexer = new f(in);
      lexer.setFilename(filename);
      JspLexer lexer2 = new JspLexer(lexer.getInputState());

      TokenStreamSelector selector = new TokenStreamSelector();
      lexer.setSelector(selector);
      lexer2.setSelector(selector);
      selector.addInputStream(lexer, "ELLexer");
      selector.addInputStream(lexer2, "NonELLexer");
      selector.select("NonELLexer");

      h parser = new h(selector);
      lexer.setParser(parser);
      lexer2.setParser(parser);
      parser.setFunctionMapper(fM);
      parser.setDefaultNameSpace(namespace);
      parser.setUseVariableResolver(allowImplicitVariables);
      parser.setFilename(filename);
      parser.setLineNoOffset(actualLine);
      parser.setExprType(expectedType);
      if (addOutput) {
        // With addOutput, the parts become separate out.print(...); statements, each ending with a
        // newline.
        parser.setOutputStart("out.print(");
        parser.setOutputCont("out.print(");
        parser.setOutputEnd(");\n");
      } else {
        // Without addOutput, the parts are joined with " + " into a single expression with no
        // prefix or suffix.
        parser.setOutputStart("");
        parser.setOutputCont(" + ");
        parser.setOutputEnd("");
      }

      ElExpression result = parser.multiExpr();

      if (parser.isElSyntax())
        retstr = result.coerceTo(expectedType);
      else
        retstr = null;
    }
    catch (RecognitionException r) {
      int line = lexer.getLine();

      lexer.getColumn();
      // After logging, retstr stays null, so callers see a parse error and non-EL input the same
      // way.
      log.error(new StringBuffer(String.valueOf(filename)).append(":").append(actualLine + line).append(": ").append(r.getMessage()).toString());
    }
    catch (TokenStreamException r) {
      int line = lexer.getLine();

      lexer.getColumn();
      log.error(new StringBuffer(String.valueOf(filename)).append(":").append(actualLine + line).append(": ").append(r.getMessage()).toString());
    }

    return retstr;
  }

  public static void interpret(String expr)
  {
  }

  static
  {
    Class c = cachedClass;
    if (c == null) {
      try {
        c = Class.forName("com.obnefen.eas.e.ExpressionCompiler");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = c;
    }
    log = Category.getInstance(c);
  }
}
