/*
 * Turns a token stream into a query model by recursive descent. query() runs selectClause,
 * fromClause and the optional whereClause and orderByClause, and assembles their results into a
 * Query. Conditions go down a precedence ladder: OR, AND, NOT, the predicate forms in
 * booleanExpression, = and <>, relational and BETWEEN, + and -, * and /, unary signs, then
 * primaries. Deeper rules bind tighter, and repeated operators at one level nest to the left.
 * Where three tokens of lookahead can't choose a form, booleanExpression marks the input, raises
 * inputState.guessing, trial-parses a prefix and rewinds. Every node-building action runs only
 * when guessing is zero, so a trial parse builds no nodes.
 */
package com.obnefen.eas.cmp.a;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.obnefen.eas.cmp.a.a.BetweenExpression;
import com.obnefen.eas.cmp.a.a.BinaryExpression;
import com.obnefen.eas.cmp.a.a.BooleanValue;
import com.obnefen.eas.cmp.a.a.DoubleValue;
import com.obnefen.eas.cmp.a.a.Expression;
import com.obnefen.eas.cmp.a.a.FunctionInvocation;
import com.obnefen.eas.cmp.a.a.VarDeclaration;
import com.obnefen.eas.cmp.a.a.InExpression;
import com.obnefen.eas.cmp.a.a.InputParameter;
import com.obnefen.eas.cmp.a.a.IsEmptyExpression;
import com.obnefen.eas.cmp.a.a.IsNullExpression;
import com.obnefen.eas.cmp.a.a.LikeExpression;
import com.obnefen.eas.cmp.a.a.Value;
import com.obnefen.eas.cmp.a.a.LongValue;
import com.obnefen.eas.cmp.a.a.IsMemberExpression;
import com.obnefen.eas.cmp.a.a.NullValue;
import com.obnefen.eas.cmp.a.a.OrderByItem;
import com.obnefen.eas.cmp.a.a.PathExpression;
import com.obnefen.eas.cmp.a.a.Query;
import com.obnefen.eas.cmp.a.a.SelectClause;
import com.obnefen.eas.cmp.a.a.StringValue;
import com.obnefen.eas.cmp.a.a.UnaryExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LL(3) parser turning EJB QL query text into a {@link Query} model.
 * Syntax errors are reported as {@link EjbqlParseError}.
 */
public
class EJBQLParser extends LLkParser       implements EjbqlTokenTypes
 {
  /**
   * Throws instead of recording the error, so the first syntax error ends the whole parse with an
   * EjbqlParseError. The consume/consumeUntil steps after reportError in each rule do not
   * resynchronise a top-level parse.
   */
  public void reportError(RecognitionException e){
    throw new EjbqlParseError(e);
  }
  
  /**
   * The returned text is passed as the file name to every NoViableAltException thrown below, so it
   * appears in syntax error messages in place of a real source name.
   */
  public String getFilename(){
    return "EJBQLParser.getFilename()";
  }
  
  

/**
 * Setting tokenNames to _tokenNames lets the base parser print token types by name rather than by
 * number in its error messages. The other constructors do the same, either directly or through
 * this one.
 */
protected EJBQLParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * Uses three tokens of lookahead, which the LA(2) and LA(3) tests in selectClause,
 * booleanExpression and primaryExpression depend on; a smaller k would make those tests read
 * tokens that aren't buffered.
 */
public EJBQLParser(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected EJBQLParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public EJBQLParser(TokenStream lexer) {
  this(lexer,3);
}

/**
 * Takes the input state of another parser, so both read the same token buffer and guessing
 * counter.
 */
public EJBQLParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Entry rule: SELECT, FROM, optional WHERE, optional ORDER BY, then end of input. A query
	 * without WHERE passes a null condition to Query, and one without ORDER BY passes a null list,
	 * because dv and o keep their initial nulls.
	 */
	public final Query  query() throws RecognitionException, TokenStreamException {
		Query q = null;
		
		SelectClause t; List f; List o;
		Expression dv = null;
		o = null;
		
		
		try {      // for error handling
			t = selectClause();
			f = fromClause();
			{
			// After the FROM list the next token must be "where" (15), "order" (38) or end of
			// input (1); anything else, such as a stray identifier, raises NoViableAltException
			// here.
			switch ( LA(1)) {
			case 15:
			{
				dv = whereClause();
				break;
			}
			case 1:
			case 38:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			{
			// Once any WHERE has been read, only "order" or end of input may follow. This is also
			// where leftovers like a second "=" after a complete comparison are rejected.
			switch ( LA(1)) {
			case 38:
			{
				o = orderByClause();
				break;
			}
			case 1:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			// The guessing test keeps actions out of trial parses; at this level guessing is zero
			// unless query() was entered from inside a predicate.
			if ( 0==inputState.guessing ) {
				q = new Query (t, f, dv, o);
			} else {
			}
			// The Query is built before end of input is checked. Because reportError throws, a
			// trailing token still makes the whole call fail, and the built object is never
			// returned.
			match(Token.EOF_TYPE);
		}
		catch (RecognitionException ex) {
			// Outside a trial parse the error goes to reportError, which throws, so consume and
			// consumeUntil below never run. Inside a trial parse the exception is rethrown, so the
			// enclosing predicate marks its guess as failed. Every rule below handles errors the
			// same way.
			if (inputState.guessing==0) {
				reportError(ex);
				consume();
				consumeUntil(_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		return q;
	}
	
	/**
	 * Accepts three select forms: a bare path, IDENT "(" [DISTINCT] path ")", and OBJECT "(" IDENT
	 * ")". DISTINCT may come straight after SELECT and, in the parenthesised path form, again
	 * inside the parentheses; either one sets the same flag.
	 */
	public final SelectClause  selectClause() throws RecognitionException, TokenStreamException {
		SelectClause t;
		
		Token  p = null;
		boolean distinct = false;
		t = null;
		String alias = null;
		
		
		try {      // for error handling
			match(12);
			{
			// Only an identifier or "object" may follow SELECT and DISTINCT, so "select from ..."
			// fails here before any form is tried.
			switch ( LA(1)) {
			case 10:
			case 14:
			{
				break;
			}
			case 13:
			{
				match(13);
				if ( 0==inputState.guessing ) {
					distinct = true;
				} else {
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			{
			// IDENT "(" ... ")": the identifier is kept as the select alias
			if (((LA(1)==10) && (LA(2)==7))) {
				p = LT(1);
				match(10);
				if ( 0==inputState.guessing ) {
					alias = (p.getText());
				} else {
				}
				match(7);
				{
				// Inside the parentheses only a path can start, optionally after DISTINCT; a
				// literal or nested call there is a syntax error.
				switch ( LA(1)) {
				case 10:
				{
					break;
				}
				case 13:
				{
					match(13);
					if ( 0==inputState.guessing ) {
						distinct = true;
					} else {
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				}
				PathExpression selected = pathExpr();
				if ( 0==inputState.guessing ) {
					t = new SelectClause(selected, distinct, alias);
				} else {
				}
				match(8);
			}
			else if ((LA(1)==10) && (LA(2)==4||LA(2)==11)) {
				PathExpression selected = pathExpr();
				if ( 0==inputState.guessing ) {
					t = new SelectClause(selected, distinct, null);
				} else {
				}
			}
			else if ((LA(1)==14)) {
				match(14);
				match(7);
				p = LT(1);
				match(10);
				match(8);
				if ( 0==inputState.guessing ) {
					// This form passes the variable name as a String rather than a PathExpression,
					// and it never has an alias.
					t = new SelectClause(p.getText(), distinct, null);
				} else {
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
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
		return t;
	}
	
	/**
	 * Reads one or more declarations separated by commas and returns them in source order. The
	 * list is created before parsing starts, so it is never null even when the first declaration
	 * fails.
	 */
	public final List  fromClause() throws RecognitionException, TokenStreamException {
		List range;
		
		
		VarDeclaration id; range = new ArrayList();
		
		
		try {      // for error handling
			match(4);
			id = identificationVarDecl();
			if ( 0==inputState.guessing ) {
				range.add(id);
			} else {
			}
			{
			// The loop continues only while a comma follows, so "from A a, B b" yields two entries
			// and a trailing comma fails inside identificationVarDecl.
			_loop50:
			do {
				if ((LA(1)==5)) {
					match(5);
					id = identificationVarDecl();
					if ( 0==inputState.guessing ) {
						range.add(id);
					} else {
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
				consumeUntil(_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		return range;
	}
	
	/**
	 * Consumes WHERE and returns the whole condition tree, rooted at the loosest operator, OR.
	 */
	public final Expression  whereClause() throws RecognitionException, TokenStreamException {
		Expression dv;
		
		
		dv = null;
		
		
		try {      // for error handling
			match(15);
			dv = conditionalExpr();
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
		return dv;
	}
	
	/**
	 * Requires "order" then "by" and at least one item. Items are kept in source order, which sets
	 * the sort priority of each key.
	 */
	private final List  orderByClause() throws RecognitionException, TokenStreamException {
		List orderby;
		
		
		OrderByItem oi ; orderby = new ArrayList();
		
		
		try {      // for error handling
			match(38);
			match(39);
			oi = orderByItem();
			if ( 0==inputState.guessing ) {
				orderby.add(oi);
			} else {
			}
			{
			_loop55:
			do {
				if ((LA(1)==5)) {
					match(5);
					oi = orderByItem();
					if ( 0==inputState.guessing ) {
						orderby.add(oi);
					} else {
					}
				}
				else {
					break _loop55;
				}
				
			} while (true);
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
		return orderby;
	}
	
	/**
	 * Chooses the declaration form from the first token only: "in" (6) starts a collection member
	 * declaration and an identifier (10) starts a range variable.
	 */
	public final VarDeclaration  identificationVarDecl() throws RecognitionException, TokenStreamException {
		VarDeclaration id;
		
		
		id = null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 6:
			{
				id = collectionMemberDecl();
				break;
			}
			case 10:
			{
				id = rangeVarDecl();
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
				consumeUntil(_tokenSet_4);
			} else {
			  throw ex;
			}
		}
		return id;
	}
	
	/**
	 * Parses IN "(" path ")" [AS] IDENT and returns the variable with the collection path it
	 * ranges over.
	 */
	public final VarDeclaration  collectionMemberDecl() throws RecognitionException, TokenStreamException {
		VarDeclaration cm;
		
		Token  id = null;
		PathExpression cmf;
		cm = null;
		
		
		try {      // for error handling
			match(6);
			match(7);
			cmf = pathExpr();
			match(8);
			{
			// AS is optional: the next token is either "as" or the variable identifier itself.
			switch ( LA(1)) {
			case 9:
			{
				match(9);
				break;
			}
			case 10:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			id = LT(1);
			match(10);
			if ( 0==inputState.guessing ) {
				// Collection member declarations are built with kind 0; range declarations in
				// rangeVarDecl use 1.
				cm = new VarDeclaration(id.getText(), cmf,  0);
			} else {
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
		return cm;
	}
	
	/**
	 * Parses IDENT [AS] IDENT, where the first identifier is the schema name and the second is the
	 * variable.
	 */
	public final VarDeclaration  rangeVarDecl() throws RecognitionException, TokenStreamException {
		VarDeclaration rvd;
		
		Token  i = null;
		Token  id = null;
		rvd = null;
		
		
		try {      // for error handling
			i = LT(1);
			match(10);
			{
			switch ( LA(1)) {
			case 9:
			{
				match(9);
				break;
			}
			case 10:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			id = LT(1);
			match(10);
			if ( 0==inputState.guessing ) {
				// The schema name becomes a one-segment path. For example, "Order o" and "Order as
				// o" both give a variable "o" over the path ["Order"].
				PathExpression path = new PathExpression();
				path.appendIdent(i.getText());
				rvd = new VarDeclaration(id.getText(), path, 1);
			} else {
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
		return rvd;
	}
	
	/**
	 * Parses IDENT (DOT IDENT)* and appends one segment per identifier; "o.customer.name" makes
	 * three appendIdent calls.
	 */
	public final PathExpression  pathExpr() throws RecognitionException, TokenStreamException {
		PathExpression path;
		
		Token  i1 = null;
		Token  i2 = null;
		// The PathExpression exists even during a trial parse, but it stays empty then, because
		// appendIdent only runs when guessing is zero.
		path = new PathExpression();
		
		
		try {      // for error handling
			i1 = LT(1);
			match(10);
			if ( 0==inputState.guessing ) {
				path.appendIdent(i1.getText());
			} else {
			}
			{
			// A dot must be followed by an identifier, so "o." fails at the match below.
			_loop75:
			do {
				if ((LA(1)==11)) {
					match(11);
					i2 = LT(1);
					match(10);
					if ( 0==inputState.guessing ) {
						path.appendIdent(i2.getText());
					} else {
					}
				}
				else {
					break _loop75;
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
		return path;
	}
	
	/**
	 * Left-associative OR chain over logicalAndExpression operands, so AND binds tighter.
	 */
	public final Expression  conditionalExpr() throws RecognitionException, TokenStreamException {
		Expression e ;
		
		Expression right;
		e = null;
		
		
		try {      // for error handling
			e = logicalAndExpression();
			{
			_loop79:
			do {
				if ((LA(1)==16)) {
					match(16);
					right = logicalAndExpression();
					if ( 0==inputState.guessing ) {
						// Each further OR wraps what is already built: "a or b or c" becomes
						// BinaryExpression(BinaryExpression(a, b, 7), c, 7).
						e = new BinaryExpression(e, right, 7);
					} else {
					}
				}
				else {
					break _loop79;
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
		return e;
	}
	
	/**
	 * Left-associative AND chain built with operator code 6. An "and" that belongs to BETWEEN is
	 * consumed in relationalExpression first, so this loop never sees it.
	 */
	private final Expression  logicalAndExpression() throws RecognitionException, TokenStreamException {
		Expression e;
		
		Expression right;
		e = null;
		
		
		try {      // for error handling
			e = negationExpression();
			{
			_loop82:
			do {
				if ((LA(1)==17)) {
					match(17);
					right = negationExpression();
					if ( 0==inputState.guessing ) {
						e = new BinaryExpression(e, right, 6);
					} else {
					}
				}
				else {
					break _loop82;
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
		return e;
	}
	
	/**
	 * Applies at most one NOT to a single boolean term. "not a and b" negates only a, because the
	 * AND is handled one level up.
	 */
	private final Expression  negationExpression() throws RecognitionException, TokenStreamException {
		Expression ne;
		
		ne = null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 7:
			case 10:
			case 24:
			case 42:
			case 43:
			case 46:
			case 22:
			case 34:
			case 35:
			case 44:
			case 45:
			{
				ne = booleanExpression();
				break;
			}
			// The NOT becomes a UnaryExpression with code 2 wrapped around the following term.
			case 18:
			{
				match(18);
				ne = booleanExpression();
				if ( 0==inputState.guessing ) {
					ne = new UnaryExpression(ne, 2);
				} else {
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
				consumeUntil(_tokenSet_8);
			} else {
			  throw ex;
			}
		}
		return ne;
	}
	
	/**
	 * Chooses among IN, LIKE, IS NULL, IS EMPTY and MEMBER by syntactic predicates, tried in that
	 * order, and falls back to a comparison. Each predicate first does a cheap LA test, then
	 * trial-parses the distinguishing prefix up to the keyword. The first one that matches decides
	 * the form, and the real parse then repeats that prefix with actions enabled.
	 */
	private final Expression   booleanExpression() throws RecognitionException, TokenStreamException {
		Expression be;
		
		Expression oi = null;
		Set<Value> ps = null;
		be = null;
		Value p= null;
		Value ll = null;
		String e = null;
		
		
		try {      // for error handling
			// path [NOT] IN (literal or input parameter list)
			boolean synPredMatched88 = false;
			// Example: for "o.s = 1", the tokens IDENT, DOT, IDENT pass this cheap test. In the
			// trial, pathExpr reads "o.s" and optional_not meets EQUAL, which isn't in its list,
			// so it throws. The exception is caught below, the guess fails, and parsing moves on
			// to the LIKE test.
			if (((LA(1)==10) && (LA(2)==11||LA(2)==18||LA(2)==6) && (LA(3)==6||LA(3)==10||LA(3)==7))) {
				int _m88 = mark();
				synPredMatched88 = true;
				inputState.guessing++;
				try {
					{
					pathExpr();
					optional_not();
					match(6);
					}
				}
				catch (RecognitionException pe) {
					synPredMatched88 = false;
				}
				// The rewind runs whether the guess succeeded or not, so the real parse always
				// restarts at the path; guessing is decremented to undo the increment above.
				rewind(_m88);
				inputState.guessing--;
			}
			if ( synPredMatched88 ) {
				if ( 0==inputState.guessing ) {
					// The values go into a HashSet, so entries that are equal under Value's equals
					// and hashCode collapse into one, and the order of the list is not kept.
					ps = new HashSet<Value>();
				} else {
				}
				PathExpression pf = pathExpr();
				{
				boolean not = optional_not();
				match(6);
				match(7);
				{
				// List items may only be input parameters, numeric literals or string literals;
				// paths, booleans and NULL are rejected here.
				switch ( LA(1)) {
				case 42:
				case 43:
				case 46:
				case 24:
				{
					{
					switch ( LA(1)) {
					case 24:
					{
						p = inputParam();
						break;
					}
					case 42:
					case 43:
					{
						p = numericLiteral();
						break;
					}
					case 46:
					{
						p = stringLiteral();
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					 }
					}
					if ( 0==inputState.guessing ) {
						ps.add(p);
					} else {
					}
					{
					_loop91:
					do {
						if ((LA(1)==5)) {
							match(5);
							{
							switch ( LA(1)) {
							case 24:
							{
								p = inputParam();
								break;
							}
							case 42:
							case 43:
							{
								p = numericLiteral();
								break;
							}
							case 46:
							{
								p = stringLiteral();
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							 }
							}
							if ( 0==inputState.guessing ) {
								ps.add(p);
							} else {
							}
						}
						else {
							break _loop91;
						}
						
					} while (true);
					}
					break;
				}
				// A right parenthesis straight after the opening one is allowed, so "x in ()"
				// yields an InExpression with an empty set.
				case 8:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				}
				match(8);
				if ( 0==inputState.guessing ) {
					be = new InExpression(pf, ps, not);
				} else {
				}
				}
			}
			else {
				// path [NOT] LIKE pattern [ESCAPE string]
				boolean synPredMatched98 = false;
				// LIKE takes a path on the left only; an input parameter there falls through to
				// the later forms.
				if (((LA(1)==10) && (LA(2)==11||LA(2)==18||LA(2)==19) && (_tokenSet_9.member(LA(3))))) {
					int _m98 = mark();
					synPredMatched98 = true;
					inputState.guessing++;
					try {
						{
						pathExpr();
						optional_not();
						match(19);
						}
					}
					catch (RecognitionException pe) {
						synPredMatched98 = false;
					}
					rewind(_m98);
					inputState.guessing--;
				}
				if ( synPredMatched98 ) {
					PathExpression lp = pathExpr();
					boolean not = optional_not();
					match(19);
					{
					switch ( LA(1)) {
					case 46:
					{
						ll = stringLiteral();
						break;
					}
					case 24:
					{
						ll = inputParam();
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					 }
					}
					{
					// ESCAPE is optional; without it, the next token must be one that can follow a
					// condition: ")", "or", "and", "order" or end of input.
					switch ( LA(1)) {
					case 8:
					case 16:
					case 17:
					case 38:
					case 1:
					{
						break;
					}
					case 20:
					{
						match(20);
						// The escape string is decoded like any string literal; when ESCAPE is
						// absent, e stays null and is passed as such to LikeExpression.
						e = string();
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					 }
					}
					if ( 0==inputState.guessing ) {
						be = new LikeExpression(lp, ll, e, not);
					} else {
					}
				}
				else {
					// (path | input parameter) IS [NOT] NULL
					boolean synPredMatched111 = false;
					// IS NULL accepts a path or an input parameter on the left. Example: "x is not
					// empty" passes the cheap test, but the trial fails at match(22) on "empty",
					// so control reaches the IS EMPTY test below.
					if (((LA(1)==10||LA(1)==24) && (LA(2)==11||LA(2)==21) && (LA(3)==10||LA(3)==18||LA(3)==22))) {
						int _m111 = mark();
						synPredMatched111 = true;
						inputState.guessing++;
						try {
							{
							{
							switch ( LA(1)) {
							case 10:
							{
								pathExpr();
								break;
							}
							case 24:
							{
								inputParam();
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							 }
							}
							match(21);
							optional_not();
							match(22);
							}
						}
						catch (RecognitionException pe) {
							synPredMatched111 = false;
						}
						rewind(_m111);
						inputState.guessing--;
					}
					if ( synPredMatched111 ) {
						{
						switch ( LA(1)) {
						case 10:
						{
							oi = pathExpr();
							break;
						}
						case 24:
						{
							oi = inputParam();
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						}
						match(21);
						boolean not = optional_not();
						match(22);
						if ( 0==inputState.guessing ) {
							be = new IsNullExpression(oi, not);
						} else {
						}
					}
					else {
						// path IS [NOT] EMPTY
						boolean synPredMatched114 = false;
						// IS EMPTY accepts only a path on the left, not an input parameter.
						if (((LA(1)==10) && (LA(2)==11||LA(2)==21) && (LA(3)==10||LA(3)==18||LA(3)==23))) {
							int _m114 = mark();
							synPredMatched114 = true;
							inputState.guessing++;
							try {
								{
								pathExpr();
								match(21);
								optional_not();
								match(23);
								}
							}
							catch (RecognitionException pe) {
								synPredMatched114 = false;
							}
							rewind(_m114);
							inputState.guessing--;
						}
						if ( synPredMatched114 ) {
							PathExpression path = pathExpr();
							match(21);
							boolean not = optional_not();
							match(23);
							if ( 0==inputState.guessing ) {
								be = new IsEmptyExpression(path, not);
							} else {
							}
						}
						else {
							// (path | input parameter) [NOT] MEMBER [OF] path
							boolean synPredMatched117 = false;
							// MEMBER accepts a path or an input parameter before the optional NOT.
							// For "p member of o.items", the lookahead is IDENT, "member", "of".
							if (((LA(1)==10||LA(1)==24) && (LA(2)==11||LA(2)==18||LA(2)==25) && (LA(3)==10||LA(3)==25||LA(3)==26))) {
								int _m117 = mark();
								synPredMatched117 = true;
								inputState.guessing++;
								try {
									{
									{
									switch ( LA(1)) {
									case 10:
									{
										pathExpr();
										break;
									}
									case 24:
									{
										// The trial only matches the parameter token; the real
										// parse below builds its InputParameter.
										match(24);
										break;
									}
									default:
									{
										throw new NoViableAltException(LT(1), getFilename());
									}
									 }
									}
									optional_not();
									match(25);
									}
								}
								catch (RecognitionException pe) {
									synPredMatched117 = false;
								}
								rewind(_m117);
								inputState.guessing--;
							}
							if ( synPredMatched117 ) {
								{
								switch ( LA(1)) {
								case 10:
								{	
									// be temporarily holds the left operand; once the member path
									// is read, it is wrapped into the IsMemberExpression.
									be = pathExpr();
									break;
								}
								case 24:
								{
									{
									Token  ii = LT(1);
									match(24);
									if ( 0==inputState.guessing ) {
										be = new InputParameter(ii.getText());
									} else {
									}
									}
									break;
								}
								default:
								{
									throw new NoViableAltException(LT(1), getFilename());
								}
								 }
								}
								boolean not = optional_not();
								match(25);
								{
								// OF is optional, so "p member o.items" parses the same as "p
								// member of o.items".
								switch ( LA(1)) {
								case 10:
								{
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
								PathExpression memberPath = pathExpr();
								if ( 0==inputState.guessing ) {
									be = new IsMemberExpression(be, memberPath, not);
								} else {
								}
							}
							else if ((_tokenSet_10.member(LA(1))) && (_tokenSet_11.member(LA(2))) && (_tokenSet_12.member(LA(3)))) {
								// Plain comparisons and arithmetic are reached only when the three
								// lookahead tokens are in _tokenSet_10, _tokenSet_11 and
								// _tokenSet_12; otherwise no form applies and NoViableAltException
								// is thrown.
								be = equalityExpression();
							}
							else {
								throw new NoViableAltException(LT(1), getFilename());
							}
							}}}}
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
					return be;
				}
				
				/**
				 * Returns true after consuming a NOT, and false without consuming anything when
				 * the next token is one of the keywords that may follow: "in", "like", "null",
				 * "empty", "member" or "between". Any other token throws, and that throw is what
				 * makes most of the trial parses in booleanExpression fail.
				 */
				private final boolean  optional_not() throws RecognitionException, TokenStreamException {
					boolean not;
					
					not = false;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 18:
						{
							match(18);
							if ( 0==inputState.guessing ) {
								not = true;
							} else {
							}
							break;
						}
						// The absent-NOT case also checks that the following keyword is allowed,
						// so "x foo" fails here rather than at the caller.
						case 6:
						case 19:
						case 22:
						case 23:
						case 25:
						case 33:
						{
							if ( 0==inputState.guessing ) {
								not = false;
							} else {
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
							consumeUntil(_tokenSet_13);
						} else {
						  throw ex;
						}
					}
					return not;
				}
				
				/**
				 * Wraps the decoded text of one STRING_LITERAL token in a StringValue.
				 */
				private final Value  stringLiteral() throws RecognitionException, TokenStreamException {
					StringValue e;
					
					String value;
					e = null;
					
					
					try {      // for error handling
						value = string();
						if ( 0==inputState.guessing ) {
							e = new StringValue(value);
						} else {
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_14);
						} else {
						  throw ex;
						}
					}
					return e;
				}
				
				/**
				 * NUM_INT tokens become LongValue and NUM_APPROX tokens become DoubleValue, with
				 * no range or sign handling beyond what the Java parsers do.
				 */
				private final Value   numericLiteral() throws RecognitionException, TokenStreamException {
					Value nl;
					
					Token  val = null;
					Token  val2 = null;
					nl = null;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 42:
						{
							val = LT(1);
							match(42);
							if ( 0==inputState.guessing ) {
								// Text that Long.parseLong rejects, such as a value above
								// Long.MAX_VALUE, raises NumberFormatException. That exception is
								// not a RecognitionException, so the handler below doesn't catch
								// it.
								nl =new LongValue(Long.parseLong(val.getText()));
							} else {
							}
							break;
						}
						case 43:
						{
							val2 = LT(1);
							match(43);
							if ( 0==inputState.guessing ) {
								nl = new DoubleValue(Double.parseDouble(val2.getText()));
							} else {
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
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return nl;
				}
				
				/**
				 * Keeps the raw token text of the parameter as the InputParameter name.
				 */
				private final Value   inputParam() throws RecognitionException, TokenStreamException {
					InputParameter e;
					
					Token  ii = null;
					e = null;
					
					
					try {      // for error handling
						ii = LT(1);
						match(24);
						if ( 0==inputState.guessing ) {
							e = new InputParameter(ii.getText());
						} else {
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_16);
						} else {
						  throw ex;
						}
					}
					return e;
				}
				
				/**
				 * Passes the raw token text to StringValue.decodeString; during a trial parse the
				 * token is matched but not decoded, and null is returned.
				 */
				private final String  string() throws RecognitionException, TokenStreamException {
					String s;
					
					Token  token = null;
					s = null;
					
					
					try {      // for error handling
						token = LT(1);
						match(46);
						if ( 0==inputState.guessing ) {
							s = StringValue.decodeString(token.getText());
						} else {
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_14);
						} else {
						  throw ex;
						}
					}
					return s;
				}
				
				/**
				 * Allows at most one = or <> between two relational operands, so "a = b = c"
				 * returns after "a = b", and the second "=" is rejected by whichever caller next
				 * checks the token.
				 */
				private final Expression  equalityExpression() throws RecognitionException, TokenStreamException {
					Expression e ;
					
					int op = 0;
					Expression right;
					e = null;
					
					
					try {      // for error handling
						e = relationalExpression();
						{
						// NOT_EQUAL (27) maps to operator code 1 and EQUAL (28) to code 0.
						switch ( LA(1)) {
						case 27:
						case 28:
						{
							{
							switch ( LA(1)) {
							case 27:
							{
								match(27);
								if ( 0==inputState.guessing ) {
									op = 1;
								} else {
								}
								break;
							}
							case 28:
							{
								match(28);
								if ( 0==inputState.guessing ) {
									op = 0;
								} else {
								}
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							 }
							}
							right = relationalExpression();
							if ( 0==inputState.guessing ) {
								e = new BinaryExpression(e, right, op);
							} else {
							}
							break;
						}
						// Without an equality operator, the next token must close the condition:
						// end of input, "or", "and", ")" or "order".
						case 1:
						case 16:
						case 17:
						case 8:
						case 38:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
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
					return e;
				}
				
				/**
				 * Allows at most one comparison operator, or one [NOT] BETWEEN, after the first
				 * additive operand. GT, GE, LT and LE map to codes 4, 5, 2 and 3.
				 */
				private final Expression   relationalExpression() throws RecognitionException, TokenStreamException {
					Expression e ;
					
					int op = 0;
					boolean not = false;
					Expression low;
					Expression high;
					Expression right;
					e = null;
					
					
					try {      // for error handling
						e = additiveExpression();
						{
						switch ( LA(1)) {
						case 29:
						case 30:
						case 31:
						case 32:
						{
							{
							switch ( LA(1)) {
							case 29:
							{
								match(29);
								if ( 0==inputState.guessing ) {
									op = 4;
								} else {
								}
								break;
							}
							case 30:
							{
								match(30);
								if ( 0==inputState.guessing ) {
									op = 5;
								} else {
								}
								break;
							}
							case 31:
							{
								match(31);
								if ( 0==inputState.guessing ) {
									op = 2;
								} else {
								}
								break;
							}
							case 32:
							{
								match(32);
								if ( 0==inputState.guessing ) {
									op = 3;
								} else {
								}
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							 }
							}
							right = additiveExpression();
							if ( 0==inputState.guessing ) {
								e = new BinaryExpression(e, right, op);
							} else {
							}
							break;
						}
						// A NOT here can only introduce BETWEEN, because optional_not is followed
						// by match(33), and "between" is the only keyword accepted here.
						case 18:
						case 33:
						{
							{
							not = optional_not();
							match(33);
							low = additiveExpression();
							// The "and" of BETWEEN is consumed here, so "x between 1 and 5 and y =
							// 2" gives low 1 and high 5, and the second "and" is left for
							// logicalAndExpression.
							match(17);
							high = additiveExpression();
							if ( 0==inputState.guessing ) {
								e = new BetweenExpression(e, low, high, not);
							} else {
							}
							}
							break;
						}
						case 1:
						case 16:
						case 17:
						case 8:
						case 28:
						case 27:
						case 38:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_17);
						} else {
						  throw ex;
						}
					}
					return e;
				}
				
				/**
				 * Left-associative + and - over multiplicative operands, using codes 8 and 9: "a -
				 * b - c" becomes BinaryExpression(BinaryExpression(a, b, 9), c, 9).
				 */
				private final Expression  additiveExpression() throws RecognitionException, TokenStreamException {
					Expression ae ;
					
					Expression right;
					ae = null;
					int op = 0;
					
					
					try {      // for error handling
						ae = multiplicativeExpression();
						{
						_loop138:
						do {
							if ((LA(1)==34||LA(1)==35)) {
								{
								switch ( LA(1)) {
								case 34:
								{
									match(34);
									if ( 0==inputState.guessing ) {
										op = 8;
									} else {
									}
									break;
								}
								case 35:
								{
									match(35);
									if ( 0==inputState.guessing ) {
										op = 9;
									} else {
									}
									break;
								}
								default:
								{
									throw new NoViableAltException(LT(1), getFilename());
								}
								 }
								}
								right = multiplicativeExpression();
								if ( 0==inputState.guessing ) {
									ae = new BinaryExpression(ae, right, op);
								} else {
								}
							}
							else {
								break _loop138;
							}
							
						} while (true);
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_18);
						} else {
						  throw ex;
						}
					}
					return ae;
				}
				
				/**
				 * Left-associative * and / over unary operands, using codes 10 and 11, so "a + b *
				 * c" nests the product under the sum.
				 */
				private final Expression  multiplicativeExpression() throws RecognitionException, TokenStreamException {
					Expression me ;
					
					Expression right;
					me = null;
					int op = 0;
					
					
					try {      // for error handling
						me = unaryExpression();
						{
						_loop141:
						do {
							if ((LA(1)==36||LA(1)==37)) {
								{
								switch ( LA(1)) {
								case 36:
								{
									match(36);
									if ( 0==inputState.guessing ) {
										op = 10;
									} else {
									}
									break;
								}
								case 37:
								{
									match(37);
									if ( 0==inputState.guessing ) {
										op = 11;
									} else {
									}
									break;
								}
								default:
								{
									throw new NoViableAltException(LT(1), getFilename());
								}
								 }
								}
								right = unaryExpression();
								if ( 0==inputState.guessing ) {
									me = new BinaryExpression(me, right, op); 
								} else {
								}
							}
							else {
								break _loop141;
							}
							
						} while (true);
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_19);
						} else {
						  throw ex;
						}
					}
					return me;
				}
				
				/**
				 * Allows one leading sign: "+" wraps the primary in UnaryExpression code 1 and "-"
				 * in code 0. "- -x" fails because primaryExpression does not accept a second sign.
				 */
				private final Expression  unaryExpression() throws RecognitionException, TokenStreamException {
					Expression ae ;
					
					ae = null;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 7:
						case 24:
						case 42:
						case 43:
						case 46:
						case 44:
						case 45:
						case 10:
						case 22:
						{
							ae = primaryExpression();
							break;
						}
						case 34:
						{
							match(34);
							ae = primaryExpression();
							if ( 0==inputState.guessing ) {
								ae = new UnaryExpression(ae, 1); 
							} else {
							}
							break;
						}
						case 35:
						{
							match(35);
							ae = primaryExpression();
							if ( 0==inputState.guessing ) {
								ae = new UnaryExpression(ae, 0);
							} else {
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
							consumeUntil(_tokenSet_20);
						} else {
						  throw ex;
						}
					}
					return ae;
				}
				
				/**
				 * A primary is a parenthesised condition, a literal or input parameter, a path, or
				 * a function call. Paths and calls both start with an identifier and are told
				 * apart by the second token.
				 */
				private final Expression  primaryExpression() throws RecognitionException, TokenStreamException {
					Expression e ;
					
					e = null;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 7:
						{
							// Parentheses restart at conditionalExpr, so a full OR/AND condition
							// can be nested inside, and ")" must follow it.
							match(7);
							e = conditionalExpr();
							match(8);
							break;
						}
						case 42:
						case 43:
						case 46:
						case 44:
						case 45:
						case 24:
						case 22:
						{
							e = literal();
							break;
						}
						default:
							// An identifier followed by a token in _tokenSet_21 is read as a path,
							// and one followed by "(" is read as a function call; this test order
							// decides between them.
							if ((LA(1)==10) && (_tokenSet_21.member(LA(2)))) {
								e = pathExpr();
							}
							else if ((LA(1)==10) && (LA(2)==7)) {
								e = functionInvocation();
							}
							else {
								throw new NoViableAltException(LT(1), getFilename());
							}
							
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return e;
				}
				
				/**
				 * Dispatches on the literal token. Input parameters are also accepted here, so
				 * they can appear wherever a literal can.
				 */
				private final Value  literal() throws RecognitionException, TokenStreamException {
					Value l;
					
					l = null;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 46:
						{
							l = stringLiteral();
							break;
						}
						case 42:
						case 43:
						{
							l = numericLiteral();
							break;
						}
						case 22:
						{
							l = nullLiteral();
							break;
						}
						case 44:
						case 45:
						{
							l = booleanLiteral();
							break;
						}
						case 24:
						{
							l = inputParam();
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
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return l;
				}
				
				/**
				 * Parses IDENT "(" arguments ")" and keeps the identifier text as the function
				 * name, without checking it against any known function.
				 */
				private final FunctionInvocation   functionInvocation() throws RecognitionException, TokenStreamException {
					FunctionInvocation fi;
					
					fi = null;
					
					
					try {      // for error handling
						Token  id = LT(1);
						match(10);
						match(7);
						List args = argumentList();
						match(8);
						if ( 0==inputState.guessing ) {
							fi = new FunctionInvocation(id.getText(), args);
						} else {
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return fi;
				}
				
				/**
				 * Requires at least one argument, so "f()" fails because ")" is not a primary.
				 */
				private final List  argumentList() throws RecognitionException, TokenStreamException {
					List args;
					
					args = new ArrayList();
					Expression pp, ppp;
					
					
					try {      // for error handling
						// Each argument is a primary, not a full expression, so "f(a + 1)" fails
						// at "+" but "f((a + 1))" parses through the parenthesised branch.
						pp = primaryExpression();
						if ( 0==inputState.guessing ) {
							args.add(pp);
						} else {
						}
						{
						_loop128:
						do {
							if ((LA(1)==5)) {
								match(5);
								ppp = primaryExpression();
								if ( 0==inputState.guessing ) {
									args.add(ppp);
								} else {
								}
							}
							else {
								break _loop128;
							}
							
						} while (true);
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_22);
						} else {
						  throw ex;
						}
					}
					return args;
				}
				
				/**
				 * Each item is one path plus an optional direction; the direction must be followed
				 * by a comma or end of input.
				 */
				private final OrderByItem  orderByItem() throws RecognitionException, TokenStreamException {
					OrderByItem ooi;
					
					ooi = null;
					
					
					try {      // for error handling
						PathExpression p = pathExpr();
						if ( 0==inputState.guessing ) {
							ooi = new OrderByItem(p);
						} else {
						}
						{
						switch ( LA(1)) {
						case 41:
						{
							// Only DESC changes the item, setting ascending to false.
							match(41);
							if ( 0==inputState.guessing ) {
								ooi.setAscending(false);
							} else {
							}
							break;
						}
						case 40:
						{
							// ASC is consumed without an action, so ASC and no direction both
							// leave the ascending value that OrderByItem starts with.
							match(40);
							break;
						}
						case 1:
						case 5:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_23);
						} else {
						  throw ex;
						}
					}
					return ooi;
				}
				
				/**
				 * Returns the shared BooleanValue instances rather than new objects, so each TRUE
				 * or FALSE in a query yields the same object.
				 */
				private final Value  booleanLiteral() throws RecognitionException, TokenStreamException {
					BooleanValue bl;
					
					bl = null;
					
					
					try {      // for error handling
						switch ( LA(1)) {
						case 44:
						{
							match(44);
							if ( 0==inputState.guessing ) {
								bl = BooleanValue.trueValue;
							} else {
							}
							break;
						}
						case 45:
						{
							match(45);
							if ( 0==inputState.guessing ) {
								bl = BooleanValue.falseValue;
							} else {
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
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return bl;
				}
				
				/**
				 * Every NULL literal yields the same shared NullValue instance.
				 */
				private final Value  nullLiteral() throws RecognitionException, TokenStreamException {
					NullValue nv;
					
					nv = null;
					
					
					try {      // for error handling
						match(22);
						if ( 0==inputState.guessing ) {
							nv = NullValue.nullValue;
						} else {
						}
					}
					catch (RecognitionException ex) {
						if (inputState.guessing==0) {
							reportError(ex);
							consume();
							consumeUntil(_tokenSet_15);
						} else {
						  throw ex;
						}
					}
					return nv;
				}
				
				
				/**
				 * The array index is the token type used by match and LA, e.g. index 15 is "where"
				 * and index 38 is "order". Entries must stay aligned with EjbqlTokenTypes.
				 */
				public static final String[] _tokenNames = {
					"<0>",
					"EOF",
					"<2>",
					"NULL_TREE_LOOKAHEAD",
					"\"from\"",
					"COMMA",
					"\"in\"",
					"LPAREN",
					"RPAREN",
					"\"as\"",
					"IDENT",
					"DOT",
					"\"select\"",
					"\"distinct\"",
					"\"object\"",
					"\"where\"",
					"\"or\"",
					"\"and\"",
					"\"not\"",
					"\"like\"",
					"\"escape\"",
					"\"is\"",
					"\"null\"",
					"\"empty\"",
					"INPUT_PARAM",
					"\"member\"",
					"\"of\"",
					"NOT_EQUAL",
					"EQUAL",
					"GT",
					"GE",
					"LT",
					"LE",
					"\"between\"",
					"PLUS",
					"MINUS",
					"STAR",
					"DIV",
					"\"order\"",
					"\"by\"",
					"\"asc\"",
					"\"desc\"",
					"NUM_INT",
					"NUM_APPROX",
					"\"true\"",
					"\"false\"",
					"STRING_LITERAL",
					"WS",
					"QUOTED_NAME",
					"EXPONENT",
					"HEX_DIGIT",
					"IDENT_START",
					"IDENT_PART"
				};
				
				/**
				 * Each BitSet holds token types as bits in its long words. The rules pass these
				 * sets to consumeUntil after reportError. _tokenSet_9 to _tokenSet_12 and
				 * _tokenSet_21 also serve as lookahead tests through member() in booleanExpression
				 * and primaryExpression, so they must stay consistent with the token type numbers.
				 */
				private static final long[] _tokenSet_0_data_ = { 2L, 0L };
				public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
				private static final long[] _tokenSet_1_data_ = { 16L, 0L };
				public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
				private static final long[] _tokenSet_2_data_ = { 274877939714L, 0L };
				public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
				private static final long[] _tokenSet_3_data_ = { 274877906946L, 0L };
				public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
				private static final long[] _tokenSet_4_data_ = { 274877939746L, 0L };
				public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
				private static final long[] _tokenSet_5_data_ = { 3848193114482L, 0L };
				public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
				private static final long[] _tokenSet_6_data_ = { 274877907202L, 0L };
				public static final BitSet _tokenSet_6 = new BitSet(_tokenSet_6_data_);
				private static final long[] _tokenSet_7_data_ = { 274877972738L, 0L };
				public static final BitSet _tokenSet_7 = new BitSet(_tokenSet_7_data_);
				private static final long[] _tokenSet_8_data_ = { 274878103810L, 0L };
				public static final BitSet _tokenSet_8 = new BitSet(_tokenSet_8_data_);
				private static final long[] _tokenSet_9_data_ = { 70368761480192L, 0L };
				public static final BitSet _tokenSet_9 = new BitSet(_tokenSet_9_data_);
				private static final long[] _tokenSet_10_data_ = { 136391002424448L, 0L };
				public static final BitSet _tokenSet_10 = new BitSet(_tokenSet_10_data_);
				private static final long[] _tokenSet_11_data_ = { 136889084874114L, 0L };
				public static final BitSet _tokenSet_11 = new BitSet(_tokenSet_11_data_);
				private static final long[] _tokenSet_12_data_ = { 137438876863970L, 0L };
				public static final BitSet _tokenSet_12 = new BitSet(_tokenSet_12_data_);
				private static final long[] _tokenSet_13_data_ = { 8636596288L, 0L };
				public static final BitSet _tokenSet_13 = new BitSet(_tokenSet_13_data_);
				private static final long[] _tokenSet_14_data_ = { 549623103778L, 0L };
				public static final BitSet _tokenSet_14 = new BitSet(_tokenSet_14_data_);
				private static final long[] _tokenSet_15_data_ = { 549622055202L, 0L };
				public static final BitSet _tokenSet_15 = new BitSet(_tokenSet_15_data_);
				private static final long[] _tokenSet_16_data_ = { 549625200930L, 0L };
				public static final BitSet _tokenSet_16 = new BitSet(_tokenSet_16_data_);
				private static final long[] _tokenSet_17_data_ = { 275280756994L, 0L };
				public static final BitSet _tokenSet_17 = new BitSet(_tokenSet_17_data_);
				private static final long[] _tokenSet_18_data_ = { 291924017410L, 0L };
				public static final BitSet _tokenSet_18 = new BitSet(_tokenSet_18_data_);
				private static final long[] _tokenSet_19_data_ = { 343463624962L, 0L };
				public static final BitSet _tokenSet_19 = new BitSet(_tokenSet_19_data_);
				private static final long[] _tokenSet_20_data_ = { 549622055170L, 0L };
				public static final BitSet _tokenSet_20 = new BitSet(_tokenSet_20_data_);
				private static final long[] _tokenSet_21_data_ = { 549622057250L, 0L };
				public static final BitSet _tokenSet_21 = new BitSet(_tokenSet_21_data_);
				private static final long[] _tokenSet_22_data_ = { 256L, 0L };
				public static final BitSet _tokenSet_22 = new BitSet(_tokenSet_22_data_);
				private static final long[] _tokenSet_23_data_ = { 34L, 0L };
				public static final BitSet _tokenSet_23 = new BitSet(_tokenSet_23_data_);
				
			}
