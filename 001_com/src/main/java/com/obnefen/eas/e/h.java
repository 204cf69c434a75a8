/*
 * Translates EL expressions that sit between EXPR_START and EXPR_END tokens into Java source text.
 * It is an ANTLR LL(k) parser, and each rule returns an ElExpression that pairs a Java expression
 * string with its static type, or with no type when the type is only known at run time. Rules
 * descend from choiceExpr through or, and, not/empty, equality, relational, additive,
 * multiplicative and unary levels to literals, variables, function calls and property suffixes;
 * operator rules coerce both operands to a shared type or fall back to JspHelper calls. Each
 * finished block is written into the shared buffer out, framed by outputStart, outputCont and
 * outputEnd, while exprType tracks the type of that buffer. Callers set the framing strings,
 * function mapper and flags before calling multiExpr or singleExpr, then read isFailed.
 */
package com.obnefen.eas.e;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.obnefen.eas.servlet.JspHelper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.FunctionMapper;

import org.apache.log4j.Category;

/**
 * Instance fields carry output and option state from one rule call to the next, so the setters
 * must be called before a parse starts; the two static tables are shared by every instance.
 */
public class h extends LLkParser implements ExpressionTokenTypes {
    /**
     * Gives each listed class a rank for combineNumberTypes: char, boolean, BigDecimal, BigInteger
     * and the primitive and boxed number types, with the boxed form one above its primitive.
     */
    static Map class2Index = new HashMap();
    static HashSet implicitObjects;

    static {
        // Ranks the number types; combineNumberTypes picks the higher one
        class2Index.put(char.class, new Integer(1));
        class2Index.put(Character.class, new Integer(2));
        class2Index.put(boolean.class, new Integer(3));
        class2Index.put(Boolean.class, new Integer(4));
        class2Index.put(BigDecimal.class, new Integer(5));
        class2Index.put(BigInteger.class, new Integer(6));
        class2Index.put(byte.class, new Integer(7));
        class2Index.put(Byte.class, new Integer(8));
        class2Index.put(short.class, new Integer(9));
        class2Index.put(Short.class, new Integer(10));
        class2Index.put(int.class, new Integer(11));
        class2Index.put(Integer.class, new Integer(12));
        class2Index.put(long.class, new Integer(13));
        class2Index.put(Long.class, new Integer(14));
        class2Index.put(float.class, new Integer(15));
        class2Index.put(Float.class, new Integer(16));
        class2Index.put(double.class, new Integer(17));
        class2Index.put(Double.class, new Integer(18));

        // Names treated as JSP implicit objects instead of attribute lookups; elValuePrefix,
        // elValueSuffix and primaryExpr test membership against raw expression text, so only a
        // bare, not yet rewritten name matches.
        implicitObjects = new HashSet();
        implicitObjects.add("pageContext");
        implicitObjects.add("pageScope");
        implicitObjects.add("requestScope");
        implicitObjects.add("sessionScope");
        implicitObjects.add("applicationScope");
        implicitObjects.add("param");
        implicitObjects.add("paramValues");
        implicitObjects.add("header");
        implicitObjects.add("headerValues");
        implicitObjects.add("initParam");
        implicitObjects.add("cookie");
    }

    /**
     * Set by reportError; parsing goes on after an error through recovery, so callers read this
     * flag to learn that the output may be incomplete.
     */
    protected boolean failed = false;

    /**
     * Set to true by elExpression whenever an EXPR_START token is matched outside a guess; the
     * parse rules never set it back to false.
     */
    protected boolean elSyntax = false;

    /**
     * Read only by elFunctionInvocation, so it must be set before parsing input that contains a
     * function call.
     */
    protected FunctionMapper functionMapper;
    /**
     * Prefix used for a function call written without one; when this is null too, the empty string
     * is passed to the mapper.
     */
    protected String defaultNameSpace;

    /**
     * When true, every variable goes through a variableResolver expression and every property step
     * becomes a Map get, bypassing the implicit-object and accessor handling.
     */
    protected boolean useVariableResolver = false;

    /**
     * Java type of the text in out. It stays null until the first typed block sets it; a value set
     * before parsing makes elExpression coerce every block to that type.
     */
    protected Class exprType;

    /**
     * Receives the translated output; multiExpr and singleExpr clear it, and enforceExprType may
     * rewrite its whole content.
     */
    protected StringBuffer out = new StringBuffer();
    /**
     * True while a string literal opened by emitText still lacks its closing quote.
     */
    protected boolean emittingText = false;
    /**
     * Chooses between outputStart and outputCont in beginOutput; only enforceExprType resets it,
     * when it rebuilds out.
     */
    protected boolean outputEmitted = false;

    /**
     * Framing strings placed around each output segment. They must be non-null before parsing,
     * because beginOutput, endOutput and enforceExprType use them directly.
     */
    protected String outputStart;
    protected String outputEnd;
    protected String outputCont;

    protected int lineNoOffset;

    private final static Category log = Category.getInstance(h.class);

    public void setFailed() {
        failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setElSyntax(boolean elSyntax) {
        this.elSyntax = elSyntax;
    }

    public boolean isElSyntax() {
        return elSyntax;
    }

    public void setUseVariableResolver(boolean useVariableResolver) {
        this.useVariableResolver = useVariableResolver;
    }

    public void setFunctionMapper(FunctionMapper functionMapper) {
        this.functionMapper = functionMapper;
    }

    public void setDefaultNameSpace(String defaultNameSpace) {
        this.defaultNameSpace = defaultNameSpace;
    }

    public void setExprType(Class exprType) {
        this.exprType = exprType;
    }

    public Class getExprType() {
        return exprType;
    }

    public void setLineNoOffset(int lineNoOffset) {
        this.lineNoOffset = lineNoOffset;
    }

    /**
     * Replaces the parser's default error output: logs file:line: message with the shifted line,
     * then marks the parse as failed, while the calling rule resumes by skipping tokens.
     */
    public void reportError(RecognitionException e) {
        log.error(e.getFilename() + ":" + (lineNoOffset + e.getLine()) + ": " + e.getMessage());
        setFailed();
    }

    /**
     * Returns the higher-ranked of the two operand types from class2Index. For example, int (rank
     * 11) with Long (rank 14) gives Long; equal ranks keep the left type, an untyped operand
     * defers to the other one, and two untyped operands give int.
     */
    protected Class combineNumberTypes(ElExpression b1, ElExpression b2) {
        Class t1 = b1.getType();
        Class t2 = b2.getType();
        if (t1 == null && t2 == null) {
            return int.class;
        } else if (t1 == null) {
            return t2;
        } else if (t2 == null) {
            return t1;
        } else {
            int t1Index = ((Integer)class2Index.get(t1)).intValue();
            int t2Index = ((Integer)class2Index.get(t2)).intValue();

            if (t1Index >= t2Index) {
                return t1;
            } else {
                return t2;
            }
        }
    }

    /**
     * True for Number subclasses (the boxed numbers, BigDecimal, BigInteger), for the numeric
     * primitives and for char and Character; boolean types do not count as numbers.
     */
    protected boolean isNumber(Class t) {
        if (t != null && Number.class.isAssignableFrom(t)) {
            return true;
        } else if (t == byte.class || t == char.class || t == short.class ||
                   t == int.class || t == long.class || t == float.class ||
                   t == double.class ||
                   t==Character.class || t==char.class) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isBoolean(Class t) {
        return t == Boolean.class || t == Boolean.TYPE;
    }

    /**
     * Only float and double, primitive or boxed, count as floating here; each operator handles
     * BigDecimal on its own before this test.
     */
    protected boolean isFloat(Class t) {
        return t == Float.TYPE || t == Float.class || t == Double.TYPE || t == Double.class;
    }

    /**
     * Sends an arithmetic token to its translator. operator is the Java symbol and methodName is
     * the equivalent BigDecimal, BigInteger or JspHelper method name, both set by additiveExpr and
     * multiplicativeExpr.
     */
    protected ElExpression applyOperator(ElExpression b1, ElExpression b2, char operator, String methodName) {

        if (operator == '+' || operator == '-' || operator == '*') {
            return applyPlusMinusMult(b1, b2, operator, methodName);
        } else if (operator == '/') {
            return applyDiv(b1, b2, operator, methodName);
        } else if (operator == '%' ) {
            return applyMod(b1, b2, operator, methodName);
        } else {
            throw new UnsupportedOperationException("Operator " + operator +
                                                    " not supported");
        }
    }

    /**
     * Picks one common type in priority order. Any BigDecimal operand makes both BigDecimal; an
     * untyped or String operand defers to JspHelper at run time; a floating operand makes both
     * double, or both BigDecimal if the other operand is BigInteger; a BigInteger operand makes
     * both BigInteger; anything else becomes long.
     */
    protected ElExpression applyPlusMinusMult(ElExpression b1, ElExpression b2, char operator, String methodName) {

        ElExpression lhs = b1;
        ElExpression rhs = b2;

        Class lhsType = lhs.getType();
        Class rhsType = rhs.getType();
        if (lhsType == BigDecimal.class || rhsType == BigDecimal.class) {
            // Coerce to BigDecimal
            if (lhsType != BigDecimal.class) {
                lhs = new ElExpression(lhs.coerceTo(BigDecimal.class),
                              BigDecimal.class);
            }
            if (rhsType != BigDecimal.class) {
                rhs = new ElExpression(rhs.coerceTo(BigDecimal.class),
                              BigDecimal.class);
            }
        } else if (lhsType == null || rhsType == null ||
                   lhsType == String.class || rhsType == String.class) {
            // The original b1 and b2 text is passed to JspHelper.add, subtract or multiply, and
            // the result is built with the one-argument constructor, so no type is given.
            return new ElExpression("JspHelper." + methodName +
                           "(" + b1.getExpr() + ", " + b2.getExpr() + ")");
        } else if (isFloat(lhsType) || isFloat(rhsType)) {
            // Coerce to double;
            if (lhsType == BigInteger.class || rhsType == BigInteger.class) {
                lhs = new ElExpression(lhs.coerceTo(BigDecimal.class),
                              BigDecimal.class);
                rhs = new ElExpression(rhs.coerceTo(BigDecimal.class),
                              BigDecimal.class);
            } else {
                lhs = new ElExpression(lhs.coerceTo(double.class), double.class);
                rhs = new ElExpression(rhs.coerceTo(double.class), double.class);
            }
        } else if (lhsType == BigInteger.class || rhsType == BigInteger.class) {
            lhs = new ElExpression(lhs.coerceTo(BigInteger.class), BigInteger.class);
            rhs = new ElExpression(rhs.coerceTo(BigInteger.class), BigInteger.class);
        } else {
            // Integer-family, char and other known non-floating pairs land here; for example, int
            // plus Short gives two long operands and a long result.
            lhs = new ElExpression(lhs.coerceTo(long.class), long.class);
            rhs = new ElExpression(rhs.coerceTo(long.class), long.class);
        }

        // Primitive results use the Java operator in parentheses, so double a and b give (a+b);
        // object results call the named method, so BigDecimal x times y gives x.multiply(y).
        if (lhs.getType().isPrimitive()) {
            return new ElExpression("(" + lhs.getExpr() + operator +
                           rhs.getExpr() + ")",
                           lhs.getType());
        } else {
            return new ElExpression(lhs.getExpr() + "." + methodName +
                           "(" + rhs.getExpr() + ")",
                           lhs.getType());
        }
    }

    /**
     * Division never produces an integer type. Any BigDecimal or BigInteger operand gives a
     * BigDecimal divide with ROUND_HALF_UP, untyped or String operands go to JspHelper.divide, and
     * every other pair is divided as doubles, so 7 div 2 becomes a double expression worth 3.5.
     */
    protected ElExpression applyDiv(ElExpression b1, ElExpression b2, char operator, String methodName) {
        ElExpression lhs = b1;
        ElExpression rhs = b2;

        Class lhsType = lhs.getType();
        Class rhsType = rhs.getType();
        if (lhsType == BigDecimal.class ||
            rhsType == BigDecimal.class ||
            lhsType == BigInteger.class ||
            rhsType == BigInteger.class) {
            // coerce to BigDecimal
            return new ElExpression(lhs.coerceTo(BigDecimal.class) + ".divide(" +
                           rhs.coerceTo(BigDecimal.class) +
                           ", BigDecimal.ROUND_HALF_UP)", BigDecimal.class);

        } else if
                  (lhsType == null ||
                    rhsType == null ||
                    lhsType == String.class ||
                    rhsType == String.class) {
            return new ElExpression("JspHelper." + methodName + "(" +
                           b1.getExpr() +
                           ", " + b2.getExpr() + ")");
        } else {
            return new ElExpression(lhs.coerceTo(double.class) + "" + operator +
                           rhs.coerceTo(double.class), double.class);
        }
    }

    /**
     * BigDecimal and floating operands are tested before the untyped/String case, so a BigDecimal
     * taken mod an untyped value still becomes a double % expression. BigInteger pairs use
     * remainder, and integer pairs use long %, so 7 mod 2 is typed long.
     */
    protected ElExpression applyMod(ElExpression b1, ElExpression b2, char operator, String methodName){
        ElExpression lhs = b1;
        ElExpression rhs = b2;
        Class lhsType = lhs.getType();
        Class rhsType = rhs.getType();
        if (lhsType == BigDecimal.class ||
            rhsType == BigDecimal.class ||
            isFloat(lhsType) || isFloat(rhsType)) {
            return new ElExpression(lhs.coerceTo(double.class) + "" + operator +
                           rhs.coerceTo(double.class),
                           double.class);
        } else if (lhsType == null ||
                     rhsType == null ||
                     lhsType == String.class ||
                     rhsType == String.class) {
            return new ElExpression("JspHelper." + methodName + "(" +
                           b1.getExpr() +
                           ", " + b2.getExpr() + ")");
        } else if
                 (lhsType == BigInteger.class || rhsType == BigInteger.class) {
            // Only a side that is not already BigInteger is coerced, so a BigInteger operand's
            // text passes through unchanged.
            if (lhsType != BigInteger.class) {
                lhs = new ElExpression(lhs.coerceTo(BigInteger.class),
                              BigInteger.class);
            }
            if (rhsType != BigInteger.class) {
                rhs = new ElExpression(rhs.coerceTo(BigInteger.class),
                              BigInteger.class);
            }
            return new ElExpression(lhs.getExpr() + ".remainder(" +
                           rhs.getExpr() + ")", BigInteger.class);
        } else {
            return new ElExpression(lhs.coerceTo(long.class) + "" + operator +
                           rhs.coerceTo(long.class),
                           long.class);
        }
    }

    /**
     * Renders an expression together with its type name, for example (a+b):long, or with the
     * marker [unknown type] when no type is known.
     */
    protected String present(ElExpression result) {
        if (result.getType() == null) {
            return result.getExpr() + ":[unknown type]";
        } else {
            return result.getExpr() + ":" + result.getType().getName();
        }
    }

    /**
     * Recovers a property name from bracket-key text written as a quoted Java identifier: the text
     * "name", quotes included, gives name, while "1x" or "a-b" give null. elValueSuffix uses a
     * non-null result for accessor lookup.
     */
    protected static String parseKeyExpr(String keyExpr) {
        if (!keyExpr.startsWith("\"") && !keyExpr.endsWith("\"")) {
            return null;
        } else if (!Character.isJavaIdentifierStart(keyExpr.charAt(1))) {
            return null;
        } else {
            // Every character between the first one after the opening quote and the closing quote
            // must be an identifier part; the last character is taken as the closing quote and is
            // not checked.
            for (int i = 2; i < keyExpr.length() - 1; i++) {
                if (!Character.isJavaIdentifierPart(keyExpr.charAt(i))) {
                    return null;
                }
            }
            return keyExpr.substring(1, keyExpr.length() - 1);
        }
    }

    public void setOutputStart(String aString) { outputStart = aString; }
    public void setOutputCont(String aString) { outputCont = aString; }
    public void setOutputEnd(String aString) { outputEnd = aString; }

    /**
     * Appends one framed expression segment. Any open text literal is closed and framed first, and
     * if out already holds output, the whole buffer is converted to String so the segments can be
     * joined.
     */
    protected void emitExpr(String aString) {
        if (emittingText) {
            out.append('"');
            endOutput();
            emittingText = false;
        }
        // An empty buffer keeps the block's own type, so input made of a single ${...} comes back
        // with its native type and not as a String.
        if (out.length() > 0) {
            enforceExprType(String.class);
        }
        beginOutput();
        out.append(aString);
        endOutput();
    }

    /**
     * Opens a quoted literal segment on the first call of a run and appends later text to it
     * unchanged, so the text must already be escaped for a Java string; emitExpr supplies the
     * closing quote and outputEnd.
     */
    protected void emitText(String aString) {
        if (!emittingText) {
            // Text output is always a String, so existing output is converted before the literal
            // is opened.
            enforceExprType(String.class);
            beginOutput();
            out.append('"');
            emittingText = true;
        }
        out.append(aString);
    }

    /**
     * Converts existing output to neededType. It strips outputStart and outputEnd from the buffer,
     * coerces the inner expression from its exprType, and writes the result back as one fresh
     * segment, so it assumes the buffer starts with outputStart and ends with outputEnd. With an
     * empty buffer, only exprType changes.
     */
    protected void enforceExprType(Class neededType) {
        if (getExprType() != neededType) {
            if (out.length() > 0) {
                String prevExpr = out.substring(outputStart.length(), out.length() - outputEnd.length());
                ElExpression prevExprObj = new ElExpression(prevExpr, getExprType());
                out.setLength(0);
                // Clearing outputEmitted makes beginOutput write outputStart again, not
                // outputCont, for the rebuilt segment.
                outputEmitted = false;
                beginOutput();
                out.append(prevExprObj.coerceTo(neededType));
                endOutput();
            }
            setExprType(neededType);
        }

    }

    /**
     * The first segment after the buffer is built or rebuilt gets outputStart and every later
     * segment gets outputCont, so the framing strings decide how segments chain together.
     */
    protected void beginOutput() {
        if (!outputEmitted) {
            outputEmitted = true;
            out.append(outputStart);
        } else {
            out.append(outputCont);
        }
    }

    protected void endOutput() {
        out.append(outputEnd);
    }


/**
 * k is the lookahead depth, and the public constructors pass 1. tokenNames lets error messages
 * name tokens instead of printing their numbers.
 */
protected h(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public h(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected h(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public h(TokenStream lexer) {
  this(lexer,1);
}

public h(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Translates a run of ${...} blocks into out and returns the accumulated text with exprType.
	 * Errors inside a block are handled by elExpression, which logs them and skips ahead, so the
	 * loop can go on to the next block; only an error caught here makes the result null.
	 */
	public final ElExpression  multiExpr() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		
		
		// exprType is not reset here, so a type set through setExprType, or left by an earlier
		// parse on this instance, steers the coercion of this input.
		out.setLength(0);
		
		
		try {      // for error handling
			// Loops while the next token opens a block, so input with no blocks returns empty
			// text.
			while (LA(1)==4) { // EXPR_START
				elExpression();
			}
			if ( inputState.guessing==0 ) {
				returnValue= new ElExpression(out.toString(), getExprType());
			}
		}
		catch (RecognitionException ex) {
			// Recovery, repeated in every rule: the bad token is consumed and tokens are skipped
			// until one from the rule's recovery set appears; while guessing, the error is
			// rethrown so that the enclosing predicate fails.
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Parses one EXPR_START choiceExpr EXPR_END block and writes it to out. The first typed block
	 * fixes exprType, later blocks are coerced to it, and emitExpr converts everything to String
	 * once a second segment is added.
	 */
	public final void elExpression() throws RecognitionException, TokenStreamException {
		
		
		ElExpression  aElexpression = null;
		
		try {      // for error handling
			match(4); // EXPR_START
			if ( inputState.guessing==0 ) {
				setElSyntax(true);
			}
			aElexpression=choiceExpr();
			if ( inputState.guessing==0 ) {
				
				// For example, with exprType unset, ${1+2} of type long sets exprType to long and
				// is emitted without conversion.
				if (getExprType() == null && aElexpression.getType() != null) {
					setExprType(aElexpression.getType());
				}
				String rep;
				if (aElexpression.getType() != getExprType()) {
					
				rep = aElexpression.coerceTo(getExprType());
				} else {
					rep = aElexpression.toString();
				}
				        
				emitExpr(rep);
				
			}
			match(5); // EXPR_END
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_1);
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Parses a single block after clearing out and returns the buffer with exprType; any tokens
	 * after the block are left unread.
	 */
	public final ElExpression  singleExpr() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		
		
		out.setLength(0);
		
		
		try {      // for error handling
			elExpression();
			if ( inputState.guessing==0 ) {
				returnValue= new ElExpression(out.toString(), getExprType());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Handles a ? b : c on top of conditionalExpr. Each further ?: uses the choice built so far as
	 * its condition, so a ? b : c ? d : e is read as (a ? b : c) ? d : e.
	 */
	public final ElExpression  choiceExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression orExpr=null;
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		
		try {      // for error handling
			orExpr=conditionalExpr();
			{
			_loop47:
			do {
				if ((LA(1)==6)) { // QUESTION_MARK
					match(6);
					aExpr=conditionalExpr();
					match(7); // COLON
					bExpr=conditionalExpr();
					if ( inputState.guessing==0 ) {
						
						if (orExpr.getType() != boolean.class) {
							orExpr = new ElExpression(orExpr.coerceTo(boolean.class), boolean.class);
						}
						
						// Branches of the same type give a typed Java conditional, so x ? 1 : 2 is
						// typed int; differing types, including an untyped branch, are wrapped in
						// JspHelper.coerceToObject with no type.
						if (aExpr.getType() == bExpr.getType()) {
							
						orExpr = new ElExpression("(" + orExpr + "?" + aExpr + ":" + bExpr + ")", aExpr.getType());
						} else {
							orExpr = new ElExpression("JspHelper.coerceToObject(" + orExpr + "?" + aExpr + ":" + bExpr + ")");
						}
						
					}
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		return orExpr;
	}
	
	/**
	 * Folds or/|| from left to right over logicalAndExpr operands, coercing each side to boolean,
	 * so a or b or c becomes ((a||b)||c); because each side is an and-expression, and binds
	 * tighter than or.
	 */
	public final ElExpression  conditionalExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		
		try {      // for error handling
			aExpr=logicalAndExpr();
			{
			_loop50:
			do {
				if ((LA(1)==8 || LA(1)==9)) { // "or", OR
					switch ( LA(1)) {
					case 8:
					{
						match(8);
						break;
					}
					case 9:
					{
						match(9);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					bExpr=logicalAndExpr();
					if ( inputState.guessing==0 ) {
						
						if (aExpr.getType() != boolean.class) {
							aExpr = new ElExpression(aExpr.coerceTo(boolean.class), boolean.class);
						}
						if (bExpr.getType() != boolean.class) {
							bExpr = new ElExpression(bExpr.coerceTo(boolean.class), boolean.class);
						}
						        
						aExpr = new ElExpression("(" + aExpr.getExpr() + "||" + bExpr.getExpr() + ")", boolean.class);
						
					}
				}
				else {
					break _loop50;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_3);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * Applies the same folding to and/&& over negationExpr operands; a and b gives (a&&b) after
	 * each side is coerced to boolean.
	 */
	public final ElExpression  logicalAndExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		
		try {      // for error handling
			aExpr=negationExpr();
			{
			_loop53:
			do {
				if ((LA(1)==10 || LA(1)==11)) { // "and", AND
					switch ( LA(1)) {
					case 10:
					{
						match(10);
						break;
					}
					case 11:
					{
						match(11);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					bExpr=negationExpr();
					if ( inputState.guessing==0 ) {
						
						if (aExpr.getType() != boolean.class) {
							aExpr = new ElExpression(aExpr.coerceTo(boolean.class), boolean.class);
						}
						if (bExpr.getType() != boolean.class) {
							bExpr = new ElExpression(bExpr.coerceTo(boolean.class), boolean.class);
						}
						        
						aExpr = new ElExpression("(" + aExpr.getExpr() + "&&" + bExpr.getExpr() + ")", boolean.class);
						
					}
				}
				else {
					break _loop53;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_4);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * The not and empty prefixes recurse into negationExpr, so they can be stacked, and
	 * equalityExpr is reached only once no prefix remains. As a result, not a eq b is read as not
	 * (a eq b), and the ! is applied to the equality text.
	 */
	public final ElExpression  negationExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression bExpr = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 12: // "not"
			case 13: // NOT
			{
				{
				switch ( LA(1)) {
				case 12:
				{
					match(12);
					break;
				}
				case 13:
				{
					match(13);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				bExpr=negationExpr();
				if ( inputState.guessing==0 ) {
					
					// A non-boolean operand is coerced first, so ! is always applied to a boolean
					// expression.
					if (bExpr.getType() != boolean.class) {
						bExpr = new ElExpression(bExpr.coerceTo(boolean.class), boolean.class);
					}
					bExpr = new ElExpression("!" + bExpr.getExpr(), boolean.class);
					
				}
				break;
			}
			case 14: // "empty"
			{
				match(14);
				bExpr=negationExpr();
				if ( inputState.guessing==0 ) {
					
					// empty chooses a null-or-size test from the static type: String uses
					// length(), arrays use Array.getLength, and Map and Collection use size(). An
					// untyped or other operand is tested by JspHelper.empty at run time. For
					// example, a String s gives (s == null || s.length() == 0).
					String booleanExpr = bExpr.getExpr();
					
					Class bExprClass = bExpr.getType();
					if (bExprClass == String.class) {
						bExpr= new ElExpression("(" + booleanExpr + " == null || " +
						booleanExpr + ".length() == 0)", boolean.class);
					} else if (bExprClass != null && bExprClass.isArray()) {
						bExpr= new ElExpression("(" + booleanExpr + " == null || Array.getLength(" + bExpr +
						") == 0)", boolean.class);
					} else if (bExprClass != null && Map.class.isAssignableFrom(bExprClass)) {
						bExpr= new ElExpression("(" + booleanExpr + " == null || " +
						booleanExpr + ".size() == 0)", boolean.class);
					} else if (bExprClass != null && Collection.class.isAssignableFrom(bExprClass)) {
						bExpr= new ElExpression("(" + booleanExpr + " == null || " +
						booleanExpr + ".size() == 0)", boolean.class);
					} else {
						bExpr=  new ElExpression("JspHelper.empty(" + booleanExpr + ")", boolean.class);
					}
					
				}
				break;
			}
			// Only these tokens can begin an operand; any other token here is a syntax error.
			case 27: // PLUS
			case 28: // MINUS
			case 34: // LPAREN
			case 36: // IDENT
			case 41: // "true"
			case 42: // "false"
			case 43: // STRING
			case 44: // NUM_INT
			case 45: // NUM_FLOAT
			case 46: // "null"
			{
				bExpr = equalityExpr();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_5);
			} else {
			  throw ex;
			}
		}
		return bExpr;
	}
	
	/**
	 * Folds eq/== and ne/!= from left to right over relationalExpr operands. jSymbol is the Java
	 * operator used for primitives, and jInSymbol is the prefix placed before a method-call form:
	 * empty for eq, ! for ne.
	 */
	public final ElExpression  equalityExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		String jSymbol=null;
		String jInSymbol=null;
		
		try {      // for error handling
			aExpr=relationalExpr();
			{
			_loop58:
			do {
				if ((LA(1)>=15 && LA(1)<=18)) {
					{
					switch ( LA(1)) {
					case 15: // "ne"
					case 16: // NE
					{
						{
						switch ( LA(1)) {
						case 15:
						{
							match(15);
							break;
						}
						case 16:
						{
							match(16);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							
							jSymbol = "!=";
							jInSymbol = "!";
							
						}
						break;
					}
					case 17: // "eq"
					case 18: // EQ
					{
						{
						switch ( LA(1)) {
						case 17:
						{
							match(17);
							break;
						}
						case 18:
						{
							match(18);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							
							jSymbol = "==";
							jInSymbol = "";
							
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					bExpr=relationalExpr();
					if ( inputState.guessing==0 ) {
						
						// Coerce types to be the same
						Class lType = aExpr.getType();
						Class rType = bExpr.getType();
						
						Class resultType = null;
						
						// The operand types choose the comparison. BigDecimal on either side wins;
						// then an untyped or String side defers to JspHelper.equals; then floating
						// sides compare as double, BigInteger as BigInteger, and everything else
						// as long.
						if (lType == BigDecimal.class
						|| rType == BigDecimal.class) {
							// Coerce to BigDecimal
							
							if (lType != BigDecimal.class) {
								aExpr = new ElExpression(aExpr.coerceTo(BigDecimal.class),
								BigDecimal.class);
							}
							
							if (rType != BigDecimal.class) {
								bExpr = new ElExpression(bExpr.coerceTo(BigDecimal.class),
								BigDecimal.class);
							}
							
							resultType = BigDecimal.class;
						} else if
						(lType == null || rType == null ||
						lType == String.class  || rType == String.class) {
							
							resultType = null;
							// Here the whole result is built in one step, so a ne b gives
							// !JspHelper.equals(a, b); resultType stays null, which skips the
							// operator step below.
							aExpr = new ElExpression(jInSymbol + "JspHelper.equals("
							+ aExpr.getExpr() + ", "
							+ bExpr.getExpr() + ")", boolean.class);
							
							} else if (isFloat(lType) || isFloat(rType)) {
							// to double
							
							aExpr = new ElExpression(aExpr.coerceTo(double.class), double.class);
							bExpr = new ElExpression(bExpr.coerceTo(double.class), double.class);
							resultType = double.class;
							
						} else if (lType == BigInteger.class || rType == BigInteger.class) {
							
							// to BigInteger
							
							aExpr = new ElExpression(aExpr.coerceTo(BigInteger.class),
							BigInteger.class);
							bExpr = new ElExpression(bExpr.coerceTo(BigInteger.class),
							BigInteger.class);
							resultType = BigInteger.class;
							
							} else {
							// else to long
							aExpr = new ElExpression(aExpr.coerceTo(long.class), long.class);
							bExpr = new ElExpression(bExpr.coerceTo(long.class), long.class);
							
							resultType = long.class;
						}
						
						// Apply operator
						
						if (resultType != null) {
							// Primitive types use the Java operator, giving (a==b) on longs;
							// object types use equals with the prefix, so x ne y on BigInteger
							// gives !x.equals(y).
							if(resultType.isPrimitive()) {
								
								aExpr= new ElExpression(
							"(" + aExpr.getExpr() + jSymbol + bExpr.getExpr() + ")",
								boolean.class);
							}
							
							else {
								aExpr = new ElExpression(
							jInSymbol + aExpr.getExpr() + ".equals("
							+ bExpr.getExpr() + ")",
								boolean.class);
							}
						} // else already assigned
					}
				}
				else {
					break _loop58;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_5);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * Folds gt, ge, lt and le from left to right over additiveExpr operands. compareMethod holds
	 * the Java operator for primitive operands, and comparison holds the test applied to a
	 * compareTo or JspHelper.compare result: gt pairs > with > 0, lt pairs < with < 0, and so on.
	 */
	public final ElExpression  relationalExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		String compareMethod = null;
		String comparison = null;
		
		try {      // for error handling
			aExpr=additiveExpr();
			{
			_loop62:
			do {
				if ((LA(1)>=19 && LA(1)<=26)) {
					{
					switch ( LA(1)) {
					case 19: // "gt"
					case 20: // GT
					{
						{
						switch ( LA(1)) {
						case 19:
						{
							match(19);
							break;
						}
						case 20:
						{
							match(20);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							compareMethod = ">"; comparison = "> 0";
						}
						break;
					}
					case 21: // "ge"
					case 22: // GE
					{
						{
						switch ( LA(1)) {
						case 21:
						{
							match(21);
							break;
						}
						case 22:
						{
							match(22);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							compareMethod = ">="; comparison = " >= 0";
						}
						break;
					}
					case 23: // "lt"
					case 24: // LT
					{
						{
						switch ( LA(1)) {
						case 23:
						{
							match(23);
							break;
						}
						case 24:
						{
							match(24);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							compareMethod = "<"; comparison = " < 0";
						}
						break;
					}
					case 25: // "le"
					case 26: // LE
					{
						{
						switch ( LA(1)) {
						case 25:
						{
							match(25);
							break;
						}
						case 26:
						{
							match(26);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							compareMethod = "<="; comparison = " <= 0";
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					bExpr=additiveExpr();
					if ( inputState.guessing==0 ) {
						
						Class lType = aExpr.getType();
						Class rType = bExpr.getType();
						
						boolean doneComparison = false;
						
						// A BigDecimal on either side makes both sides BigDecimal, and the result
						// becomes a compareTo test, so x gt 1 gives x.compareTo(coerced 1) > 0.
						if (lType == BigDecimal.class
						|| rType == BigDecimal.class) {
							// Coerce to BigDecimal
							
							if (lType != BigDecimal.class) {
								aExpr = new ElExpression(aExpr.coerceTo(BigDecimal.class),
								BigDecimal.class);
							}
							
							if (rType != BigDecimal.class) {
								bExpr = new ElExpression(bExpr.coerceTo(BigDecimal.class),
								BigDecimal.class);
							}
							
						} else if
						(lType != null && rType != null && ! isFloat(lType) && ! isFloat(rType)) {
							
							// first try to coerce to a larger number
							
							if (lType == BigInteger.class || rType == BigInteger.class) {
								// Both types are known and neither is floating: BigInteger is
								// tried first, then long for any numeric side, then Comparable on
								// either side, then String.
								aExpr = new ElExpression(aExpr.coerceTo(BigInteger.class),
								BigInteger.class);
								bExpr = new ElExpression(bExpr.coerceTo(BigInteger.class),
								BigInteger.class);
								} else if (isNumber(lType) || isNumber(rType)) {
								
								// One numeric side is enough for this branch, so a String compared
								// with an int is converted to long and not compared as text.
								aExpr = new ElExpression(aExpr.coerceTo(long.class), long.class);
								bExpr = new ElExpression(bExpr.coerceTo(long.class), long.class);
								
								} else if (lType != String.class && rType != String.class &&
							Comparable.class.isAssignableFrom(lType)) {
								
								// The left side is Comparable, so it calls compareTo; a primitive
								// right side is boxed to Object so that it can be passed as the
								// argument.
								if (rType != null && rType.isPrimitive()) {
									bExpr = new ElExpression (bExpr.coerceTo(Object.class), Object.class);
								}
								
								} else if (lType != String.class && rType != String.class &&
							Comparable.class.isAssignableFrom(rType)) {
								
								// The right side is Comparable: a primitive left side is boxed,
								// then the operands are swapped so that the Comparable side calls
								// compareTo.
								if (lType != null && lType.isPrimitive()) {
									aExpr = new ElExpression (aExpr.coerceTo(Object.class), Object.class);
								}
								
								// swap aExpr and bExpr around
								ElExpression cExpr = aExpr; aExpr = bExpr; bExpr = cExpr;
								
								// The test is mirrored to match the swap, so a lt b becomes
								// b.compareTo(a) > 0.
								if (">".equals(compareMethod)) {
									comparison = " < 0";
									} else if (">=".equals(compareMethod)) {
									comparison = " <= 0";
									} else if ("<".equals(compareMethod)) {
									comparison = " > 0";
									} else if ("<=".equals(compareMethod)) {
									comparison = " >= 0";
								}
								
								} else if (lType != String.class && rType != String.class) {
								
								// Neither side is comparable and neither is a String: an error is
								// logged and both operands go unchanged to the final step.
								log.error("Cannot apply operator " + compareMethod +
								" to operands of types " + lType + ", " + rType);
								
							} else  {
								
								// Reached when one side is a String and neither side is numeric;
								// both become String and are compared with compareTo.
								aExpr = new ElExpression(aExpr.coerceTo(String.class), String.class);
								bExpr = new ElExpression(bExpr.coerceTo(String.class), String.class);
							}
							
							} else if (lType != null && rType != null) {
							
							// to double
							
							aExpr = new ElExpression(aExpr.coerceTo(double.class), double.class);
							// Both types are known and at least one is floating, so both are
							// compared as doubles with the Java operator.
							bExpr = new ElExpression(bExpr.coerceTo(double.class), double.class);
							
						} else {
							
							// unknown operand type, compare at runtime
							
							doneComparison = true;
							// An untyped side defers to JspHelper.compare, passing -1 for lt/le
							// and 1 for gt/ge; x lt y gives JspHelper.compare(x, y, -1) < 0.
							aExpr = new ElExpression("JspHelper.compare(" + aExpr.getExpr() + ", " +
						bExpr.getExpr() + ", " +
							(compareMethod.startsWith("<") ? -1 :1) + ")" + comparison, boolean.class);
							
						}
						
						if (!doneComparison) {
							
							// A primitive left operand uses the Java operator directly; any other
							// left operand uses compareTo with the comparison suffix.
							if (aExpr.getType().isPrimitive()) {
								// simple comparison
								aExpr = new ElExpression("(" + aExpr.getExpr() + compareMethod + bExpr.getExpr() + ")", boolean.class);
								} else {
								aExpr = new ElExpression(
							aExpr.getExpr() + ".compareTo(" + bExpr.getExpr() + ")" + comparison,
								boolean.class);
							}
						}
						
					}
				}
				else {
					break _loop62;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_6);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * Folds + and - from left to right over multiplicativeExpr operands, so a + b - c becomes
	 * applyOperator(applyOperator(a, b, '+'), c, '-'). The names add and subtract serve both the
	 * BigDecimal/BigInteger calls and the JspHelper fallback.
	 */
	public final ElExpression  additiveExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		int mathSymbol = 0; String mathMethod = null;
		
		try {      // for error handling
			aExpr=multiplicativeExpr();
			{
			_loop65:
			do {
				if ((LA(1)==27 || LA(1)==28)) {
					{
					switch ( LA(1)) {
					case 27: // PLUS
					{
						match(27);
						if ( inputState.guessing==0 ) {
							mathSymbol = '+'; mathMethod = "add";
						}
						break;
					}
					case 28: // MINUS
					{
						match(28);
						if ( inputState.guessing==0 ) {
							mathSymbol = '-'; mathMethod = "subtract";
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					bExpr=multiplicativeExpr();
					if ( inputState.guessing==0 ) {
						aExpr = applyOperator(aExpr, bExpr, (char)mathSymbol, mathMethod);
					}
				}
				else {
					break _loop65;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_7);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * Folds *, div and mod from left to right over unaryExpr operands; since additiveExpr calls
	 * this rule for each of its operands, these bind tighter than + and -, and a / b * c is read
	 * as (a / b) * c.
	 */
	public final ElExpression  multiplicativeExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		int mathSymbol = 0; String mathMethod = null;
		
		try {      // for error handling
			aExpr=unaryExpr();
			{
			_loop69:
			do {
				if ((LA(1)>=29 && LA(1)<=33)) {
					{
					switch ( LA(1)) {
					case 29: // MULT
					{
						match(29);
						if ( inputState.guessing==0 ) {
							mathSymbol = '*'; mathMethod = "multiply";
						}
						break;
					}
					case 30: // "div"
					case 31: // DIV
					{
						{
						switch ( LA(1)) {
						case 30:
						{
							match(30);
							break;
						}
						case 31:
						{
							match(31);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							mathSymbol = '/'; mathMethod = "divide";
						}
						break;
					}
					case 32: // "mod"
					case 33: // MOD
					{
						{
						switch ( LA(1)) {
						case 32:
						{
							match(32);
							break;
						}
						case 33:
						{
							match(33);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						if ( inputState.guessing==0 ) {
							// remainder names the JspHelper fallback; applyMod writes the
							// BigInteger remainder call itself.
							mathSymbol = '%'; mathMethod = "remainder";
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					}
					bExpr=unaryExpr();
					if ( inputState.guessing==0 ) {
						aExpr = applyOperator(aExpr, bExpr, (char) mathSymbol, mathMethod);
					}
				}
				else {
					break _loop69;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_8);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * An optional sign before a primaryExpr. The operand is not another unaryExpr, so a second
	 * sign must be placed inside parentheses; unary plus returns its operand untouched.
	 */
	public final ElExpression  unaryExpr() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		
		ElExpression aExpr=null;
		ElExpression bExpr=null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 34: // LPAREN
			case 36: // IDENT
			case 41: // "true"
			case 42: // "false"
			case 43: // STRING
			case 44: // NUM_INT
			case 45: // NUM_FLOAT
			case 46: // "null"
			{
				returnValue = primaryExpr();
				break;
			}
			case 27: // PLUS
			{
				match(27);
				aExpr=primaryExpr();
				returnValue = aExpr;
				break;
			}
			case 28: // MINUS
			{
				match(28);
				bExpr=primaryExpr();
				if ( inputState.guessing==0 ) {
					
					Class bExprClass = bExpr.getType();
					
					
					// Minus keeps the operand's type: BigDecimal and BigInteger call negate(),
					// untyped or String values go to JspHelper.negate, and primitives get a
					// leading -, so 5 gives -5 typed int.
					if (bExprClass == BigDecimal.class ||
					bExprClass == BigInteger.class) {
						bExpr = new ElExpression(bExpr.getExpr() + ".negate()", bExprClass);
						} else if (bExprClass == null ||
					bExprClass == String.class) {
						
						bExpr = new ElExpression("JspHelper.negate(" + bExpr.getExpr() + ")");
						
						} else if(bExprClass.isPrimitive()) {
						
						bExpr = new ElExpression("-" + bExpr.getExpr(), bExprClass);
						
						} else {
						// unbox the wrapper before negating
						String coercion = null;
						// Integer-family wrappers and Character are unboxed before negating, so an
						// Integer n gives -n.intValue(); any other class logs an error and yields
						// -0.
						if (bExprClass == Long.class) {
							coercion = bExpr.getExpr() + ".longValue()";
							} else if (bExprClass == Integer.class) {
							coercion = bExpr.getExpr() + ".intValue()";
							} else if (bExprClass == Short.class) {
							coercion = bExpr.getExpr() + ".shortValue()";
							} else if (bExprClass == Byte.class) {
							coercion = bExpr.getExpr() + ".byteValue()";
							} else if (bExprClass == Character.class) {
							coercion = bExpr.getExpr() + ".charValue()";
							} else {
							log.error("Unhandled type: " + bExprClass);
							coercion = "0";
						}
						
						bExpr = new ElExpression("-" + coercion, bExprClass);
					}
				}
				returnValue = bExpr;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_9);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Combines a prefix with any . or [ ] suffixes, then handles a bare implicit object that no
	 * suffix rewrote.
	 */
	public final ElExpression  primaryExpr() throws RecognitionException, TokenStreamException {
		
		ElExpression aExpr = null;
		
		try {      // for error handling
			{
			aExpr=elValuePrefix();
			aExpr=elValueSuffix(aExpr);
			}
			if ( inputState.guessing==0 ) {
				
				if (!useVariableResolver) {
					
					String varName = aExpr.getExpr();
					
					// Without a resolver, a bare implicit-object name other than pageContext
					// becomes a variable-resolver lookup typed Map, so ${param} on its own is
					// looked up this way, while ${param.id} has already become a
					// request.getParameter call in elValueSuffix.
					if (implicitObjects.contains(varName) && ! "pageContext".equals(varName)) {
						aExpr = new ElExpression("pageContext.getVariableResolver().resolveVariable(\"" +
						varName + "\")", Map.class);
					}
					
				}
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_9);
			} else {
			  throw ex;
			}
		}
		return aExpr;
	}
	
	/**
	 * Parses a parenthesized expression, a literal, a function call or a variable name. For an
	 * identifier it first guesses, with actions off, whether (IDENT COLON)? IDENT LPAREN follows;
	 * if so it parses a function call, otherwise it treats the identifier as a variable.
	 */
	public final ElExpression  elValuePrefix() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		Token  varRef = null;
		
		ElExpression aExpr;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 34: // LPAREN
			{
				// The parentheses enclose a conditionalExpr, and the wrapped text keeps the inner
				// type.
				match(34);
				aExpr=conditionalExpr();
				returnValue = aExpr;
				match(35); // RPAREN
				if ( inputState.guessing==0 ) {
					returnValue= new ElExpression("(" + aExpr.toString() + ")",
					aExpr.getType());
				}
				break;
			}
			case 41: // "true"
			case 42: // "false"
			case 43: // STRING
			case 44: // NUM_INT
			case 45: // NUM_FLOAT
			case 46: // "null"
			{
				returnValue = literal();
				break;
			}
			default:
			{
				// function invocation: [IDENT COLON] IDENT LPAREN
				boolean synPredMatched72 = false;
				if ((LA(1)==36)) {
					int _m72 = mark();
					synPredMatched72 = true;
					// Raising guessing turns off every action and makes errors throw instead of
					// being reported; mark and rewind put the token position back whatever the
					// outcome.
					inputState.guessing++;
					try {
						{
						{
						// Inner guess for the optional prefix: IDENT followed by COLON means a
						// namespace comes before the function name.
						boolean synPredMatched75 = false;
						if ((LA(1)==36)) {
							int _m75 = mark();
							synPredMatched75 = true;
							inputState.guessing++;
							try {
								{
								match(36);
								match(7);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched75 = false;
							}
							rewind(_m75);
							inputState.guessing--;
						}
						if ( synPredMatched75 ) {
							match(36);
							match(7);
						}
						else if (LA(1)!=36) {
							throw new NoViableAltException(LT(1), getFilename());
						}
						
						}
						match(36);
						match(34);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched72 = false;
					}
					rewind(_m72);
					inputState.guessing--;
				}
				if ( synPredMatched72 ) {
					returnValue = elFunctionInvocation();
				}
				else {
					// This second guess only checks for an IDENT; if it fails, the token fits
					// neither alternative.
					boolean synPredMatched77 = false;
					if ((LA(1)==36)) {
						int _m77 = mark();
						synPredMatched77 = true;
						inputState.guessing++;
						try {
							{
							match(36);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched77 = false;
						}
						rewind(_m77);
						inputState.guessing--;
					}
					if ( synPredMatched77 ) {
						varRef = LT(1);
						match(36);
						if ( inputState.guessing==0 ) {
							
							String varName = varRef.getText();
							
							// With a resolver, every name goes through variableResolver untyped.
							// Otherwise pageContext stays a typed PageContext reference, other
							// implicit objects stay as their bare name typed Map for elValueSuffix
							// or primaryExpr to rewrite, and any other name becomes an untyped
							// findAttribute lookup.
							if (useVariableResolver) {
								returnValue = new ElExpression(
							    "variableResolver.resolveVariable(\"" + varName + "\")");
								} else if (implicitObjects.contains(varName)) {
								if ("pageContext".equals(varName)) {
									returnValue = new ElExpression(
								    "pageContext", PageContext.class);
									} else {
									returnValue = new ElExpression(
								    varName, Map.class);
								}
								} else {
								returnValue = new ElExpression("pageContext.findAttribute(\"" + varName + "\")");
							}
							
						}
					}
					else {
						throw new NoViableAltException(LT(1), getFilename());
					}
					
				}
				break;
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_10);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Applies . name and [ expr ] steps from left to right to inp, and each step builds new text.
	 * For example, a.b.c with no accessors gives JspHelper.resolv("c", JspHelper.resolv("b",
	 * pageContext.findAttribute("a"))).
	 */
	public final ElExpression  elValueSuffix(
		ElExpression inp
	) throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		Token  dotId = null;
		String propertyName = null;
		
		ElExpression aExpr=inp;
		ElExpression bExpr = null;
		
		try {      // for error handling
			{
			_loop82:
			do {
				if ((LA(1)==37)) { // DOT
					{
					match(37);
					dotId = LT(1);
					match(36);
					if ( inputState.guessing==0 ) {
						propertyName = dotId.getText();
						// A dot name becomes a quoted string key, so the dot and bracket forms
						// share one code path below.
						bExpr= new ElExpression("\"" + propertyName + "\"");
					}
					}
				}
				else if ((LA(1)==38)) { // LBRACKET
					{
					match(38);
					bExpr=conditionalExpr();
					match(39); // RBRACKET
					if ( inputState.guessing==0 ) {
						// A bracket key yields a property name only when it is a quoted identifier
						// literal; any other key leaves propertyName null, which skips the
						// accessor lookup.
						propertyName = parseKeyExpr(bExpr.getExpr());
					}
					}
				}
				else {
					break _loop82;
				}
				
				if ( inputState.guessing==0 ) {
					String expr = null;
					String objExpr = aExpr.getExpr();
					Class type = null;
					
					// With a resolver, every step is a Map get on the previous result, whatever
					// its type.
					if (useVariableResolver) {
						expr = "((java.util.Map)" + objExpr + ").get(" + bExpr + ")";
						} else if (implicitObjects.contains(objExpr)) {
						
						// A base that is an implicit object maps straight to a page or servlet
						// call with the key as a String. For example, param.id becomes
						// request.getParameter with that key, and sessionScope.user passes
						// PageContext.SESSION_SCOPE; pageContext has no entry here and falls
						// through to the accessor step.
						String key = bExpr.coerceTo(String.class);
						
						if ("pageScope".equals(objExpr)) {
							expr = "pageContext.getAttribute(" + key + ")";
							} else if ("requestScope".equals(objExpr)) {
							expr = "pageContext.getRequest().getAttribute(" + key + ")";
							} else if ("sessionScope".equals(objExpr)) {
							expr = "pageContext.getAttribute(" + key + ", PageContext.SESSION_SCOPE)";
							} else if ("applicationScope".equals(objExpr)) {
							expr = "pageContext.getAttribute(" + key + ", PageContext.APPLICATION_SCOPE)";
							} else if ("param".equals(objExpr)) {
							expr = "request.getParameter(" + key + ")";
							} else if ("paramValues".equals(objExpr)) {
							expr = "request.getParameterValues(" + key + ")";
							} else if ("header".equals(objExpr)) {
							expr = "request.getHeader(" + key + ")";
							} else if ("headerValues".equals(objExpr)) {
							expr = "JspHelper.toStringArray(request.getHeaders(" + key + "))";
							} else if ("initParam".equals(objExpr)) {
							expr = "application.getInitParameter(" + key + ")";
							} else if ("cookie".equals(objExpr)) {
							expr = "JspHelper.getCookie(request, " + key + ")";
						}
					}
					
					if (expr == null) {
						
						// 1. Check whether property is implemented using an accessor class;
						//    if so, use resulting invocation.
						// 2. Otherwise construct call as follows:
						//    JspHelper.resolv(bExpr, aExpr)
						
						if (aExpr.getType() != null && propertyName != null) {
							// An accessor that JspHelper finds for this property on the known
							// static type supplies direct, typed code; without one, the step
							// becomes an untyped JspHelper.resolv call.
							JspHelper.Accessor accessor = JspHelper.getAccessor(propertyName, aExpr.getType());
							if (accessor != null) {
								expr = accessor.write(aExpr.getExpr());
								type = accessor.getReturnType();
							}
						}
						
						if (expr == null) {
							expr = "JspHelper.resolv(" + bExpr + ", " + aExpr.getExpr() + ")";
						}
						
					}
					
					// type stays null unless an accessor supplied one, so later operators treat
					// the value as unknown.
					aExpr = new ElExpression(expr, type);
					
				}
			} while (true);
			}
			if ( inputState.guessing==0 ) {
				returnValue = aExpr;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_9);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Parses [prefix:]name(args) and resolves it through functionMapper to a Method. It writes a
	 * static call on the method's declaring class, casts each argument to its parameter type, and
	 * gives the result the method's return type. For example, a method m of class C taking
	 * (String, int), called with a and b, becomes C.m((java.lang.String)a, (int)b).
	 */
	public final ElExpression  elFunctionInvocation() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		Token  ns1 = null;
		Token  varRef = null;
		
		Token functionPrefix = null;
		Token functionName = null;
		ArrayList args = new ArrayList();
		ElExpression aExpr;
		
		
		try {      // for error handling
			{
			boolean synPredMatched87 = false;
			if ((LA(1)==36)) {
				int _m87 = mark();
				synPredMatched87 = true;
				inputState.guessing++;
				try {
					{
					match(36);
					match(7);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched87 = false;
				}
				rewind(_m87);
				inputState.guessing--;
			}
			if ( synPredMatched87 ) {
				ns1 = LT(1);
				match(36); // IDENT
				match(7); // COLON
				if ( inputState.guessing==0 ) {
					functionPrefix=ns1;
				}
			}
			else if (LA(1)!=36) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			varRef = LT(1);
			match(36); // IDENT
			if ( inputState.guessing==0 ) {
				functionName=varRef;
			}
			match(34); // LPAREN
			{
			// Arguments are conditionalExpr operands separated by commas; an immediate RPAREN
			// means a call with no arguments.
			switch ( LA(1)) {
			case 12: // "not"
			case 13: // NOT
			case 14: // "empty"
			case 27: // PLUS
			case 28: // MINUS
			case 34: // LPAREN
			case 36: // IDENT
			case 41: // "true"
			case 42: // "false"
			case 43: // STRING
			case 44: // NUM_INT
			case 45: // NUM_FLOAT
			case 46: // "null"
			{
				aExpr=conditionalExpr();
				if ( inputState.guessing==0 ) {
					args.add(aExpr);
				}
				{
				_loop93:
				do {
					if ((LA(1)==40)) { // COMMA
						match(40);
						aExpr=conditionalExpr();
						if ( inputState.guessing==0 ) {
							args.add(aExpr);
						}
					}
					else {
						break _loop93;
					}
					
				} while (true);
				}
				break;
			}
			case 35: // RPAREN
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(35); // RPAREN
			if ( inputState.guessing==0 ) {
				
				// An explicit prefix takes precedence over defaultNameSpace; when neither is
				// present, the empty string is looked up.
				String prefix = (functionPrefix == null) ? defaultNameSpace : functionPrefix.getText();
				String name = functionName.getText();
				
				StringBuffer buf = new StringBuffer();
				
				if (prefix == null) { prefix = ""; }
				
				Method method = this.functionMapper.resolveFunction(prefix, name);
				
				Class[] pTypes = method.getParameterTypes();
				
				// A wrong argument count is only logged; translation goes on with the argument
				// list as written.
				if (pTypes.length != args.size()) {
					log.error("Argument count mismatch, function " + functionPrefix + ":" + name +
					", expected " + pTypes.length + ", was " + args.size());
				}
				
				buf.append(method.getDeclaringClass().getName())
				.append('.')
				.append(method.getName())
				.append('(');
				
				// Each argument is preceded by a cast to the matching parameter type's name, and
				// arguments are separated by commas.
				for (int i = 0; i < args.size(); i++) {
					buf.append("(")
					.append(pTypes[i].getName())
					.append(")");
					buf.append(args.get(i));
					
					
					if (i < args.size() - 1) {
						buf.append(", ");
					}
				}
				
				buf.append(')');
				
				returnValue = new ElExpression(buf.toString(), method.getReturnType());
				
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_10);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	/**
	 * Maps each literal token to Java text and a type: true and false are boolean, STRING token
	 * text is a String, integers are int, decimals are double, and null has no type.
	 */
	public final ElExpression  literal() throws RecognitionException, TokenStreamException {
		ElExpression returnValue = null;
		Token  s = null;
		Token  ni = null;
		Token  nf = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 41: // "true"
			{
				match(41);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression("true", boolean.class);
				}
				break;
			}
			case 42: // "false"
			{
				match(42);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression("false", boolean.class);
				}
				break;
			}
			case 43: // STRING
			{
				s = LT(1);
				match(43);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression(s.getText(), String.class);
				}
				break;
			}
			case 44: // NUM_INT
			{
				ni = LT(1);
				match(44);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression(ni.getText(), int.class);
				}
				break;
			}
			case 45: // NUM_FLOAT
			{
				nf = LT(1);
				match(45);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression(nf.getText(), double.class);
				}
				break;
			}
			case 46: // "null"
			{
				match(46);
				if ( inputState.guessing==0 ) {
					returnValue = new ElExpression("null");
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_10);
			} else {
			  throw ex;
			}
		}
		return returnValue;
	}
	
	
	/**
	 * Display names indexed by token type, so index 4 is EXPR_START; error messages read them
	 * through tokenNames.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"EXPR_START",
		"EXPR_END",
		"QUESTION_MARK",
		"COLON",
		"\"or\"",
		"OR",
		"\"and\"",
		"AND",
		"\"not\"",
		"NOT",
		"\"empty\"",
		"\"ne\"",
		"NE",
		"\"eq\"",
		"EQ",
		"\"gt\"",
		"GT",
		"\"ge\"",
		"GE",
		"\"lt\"",
		"LT",
		"\"le\"",
		"LE",
		"PLUS",
		"MINUS",
		"MULT",
		"\"div\"",
		"DIV",
		"\"mod\"",
		"MOD",
		"LPAREN",
		"RPAREN",
		"IDENT",
		"DOT",
		"LBRACKET",
		"RBRACKET",
		"COMMA",
		"\"true\"",
		"\"false\"",
		"STRING",
		"NUM_INT",
		"NUM_FLOAT",
		"\"null\"",
		"EXPONENT",
		"WS",
		"SINGLE_QUOTE_ESC",
		"DOUBLE_QUOTE_ESC"
	};
	
	/**
	 * Bit sets of token types passed to consumeUntil during error recovery; each rule's catch
	 * skips tokens until one from its own set appears.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 18L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 32L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 1683627180256L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 1683627181024L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 1683627184096L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { 1683627675616L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { 1683761369056L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = { 1684164022240L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = { 1700807020512L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = { 2113123880928L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	
	
}
