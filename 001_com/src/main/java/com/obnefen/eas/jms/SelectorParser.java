/*
 * Parses a JMS message selector, an SQL-like condition, from an ANTLR token stream into a tree of
 * i nodes by recursive descent, with one method per precedence level. The levels run from OR and
 * AND through an optional NOT and the IN, LIKE and IS NULL forms. After those come equality,
 * comparison and BETWEEN, and finally addition, multiplication, sign and primary operands. Each
 * method calls the next tighter level for its operands and folds repeated operators to the left,
 * so nodes are built bottom-up as tokens are matched. Arithmetic and comparison operators are
 * taken only while the left operand answers maybeNumber(). Parsing starts at selectorExpression,
 * which requires the whole input to be consumed.
 */
package com.obnefen.eas.jms;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements SelectorParserTokenTypes to share its constants; the rule methods compare LA(n)
 * against their numeric values.
 */
public class SelectorParser extends LLkParser
   implements SelectorParserTokenTypes {

   /**
    * Throws instead of reporting, so a recognition error leaves the catch block of the rule it
    * occurred in and propagates out of the parse instead of being recovered from.
    */
   public void reportError(RecognitionException ex) {
      throw new tb(ex);
   }

   /**
    * Every constructor sets tokenNames so ANTLR can print token names in its error messages.
    */
   protected SelectorParser(TokenBuffer tokenBuffer, int lookahead) {
      super(tokenBuffer, lookahead);
      this.tokenNames = _tokenNames;
   }

   /**
    * Lookahead defaults to 3 because booleanExpression inspects LA(3) to tell the IN and LIKE
    * forms apart from other expressions that start with an identifier.
    */
   public SelectorParser(TokenBuffer tokenBuffer) {
      this(tokenBuffer, 3);
   }

   protected SelectorParser(TokenStream lexer, int lookahead) {
      super(lexer, lookahead);
      this.tokenNames = _tokenNames;
   }

   public SelectorParser(TokenStream lexer) {
      this(lexer, 3);
   }

   public SelectorParser(ParserSharedInputState state) {
      super(state, 3);
      this.tokenNames = _tokenNames;
   }

   /**
    * After one full expression the next token must be EOF (type 1), so trailing input such as the
    * b in "a = 1 b" is an error rather than ignored.
    */
   public final i selectorExpression() throws RecognitionException, TokenStreamException {
      i result = null;
      try {      // for error handling
         result = this.expression();
         this.match(1);
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_0);
      }
      return result;
   }

   /**
    * OR level: folds to the left, so "a or b or c" becomes o(o(a, b, 7), c, 7); operands come from
    * logicalAndExpression, which makes AND bind tighter than OR.
    */
   public final i expression() throws RecognitionException, TokenStreamException {
      Object unusedNode = null;
      i left = null;
      try {      // for error handling
         left = this.logicalAndExpression();
         while(true) {
            if(this.LA(1)!=4) {
               break;
            }
            this.match(4);
            i right = this.logicalAndExpression();
            left = new o(left, right, 7);
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_1);
      }
      return left;
   }

   /**
    * AND level, built the same way with code 6; a BETWEEN's own and is matched inside
    * relationalExpression before this loop sees it, so "x between 1 and 5 and y" splits only at
    * the second and.
    */
   private final i logicalAndExpression() throws RecognitionException, TokenStreamException {
      Object unusedNode = null;
      i left = null;
      try {      // for error handling
         left = this.negationExpression();
         while(true) {
            if(this.LA(1)!=5) {
               break;
            }
            this.match(5);
            i right = this.negationExpression();
            left = new o(left, right, 6);
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_2);
      }
      return left;
   }

   /**
    * Reads at most one leading not and wraps the operand in a wb with code 2 when it was present;
    * since this sits below AND and OR, "not a and b" negates only a.
    */
   private final i negationExpression() throws RecognitionException, TokenStreamException {
      i result = null;
      try {      // for error handling
         boolean negated = this.optional_not();
         result = this.booleanExpression();
         if(negated) {
            result = new wb(result, 2);
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_3);
      }
      return result;
   }

   /**
    * Consumes not and returns true, or returns false without consuming when the next token may
    * start or continue the following form (an operand, IN, LIKE, NULL or BETWEEN); any other token
    * is a parse error.
    */
   private final boolean optional_not() throws RecognitionException, TokenStreamException {
      boolean negated = false;
      try {      // for error handling
         switch(this.LA(1)) {
            case 15:
               this.match(15);
               negated = true;
               break;
            case 6:
            case 7:
            case 8:
            case 11:
            case 14:
            case 22:
            case 23:
            case 24:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
               negated = false;
               break;
            default:
               throw new NoViableAltException(this.LT(1), this.getFilename());
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_4);
      }
      return negated;
   }

   private final i booleanExpression() throws RecognitionException, TokenStreamException {
      Object unused1 = null;
      Object unused2 = null;
      int unusedCount = 0;
      Object unused3 = null;
      String escape = null;
      i result = null;
      Object unused4 = null;
      Object unused5 = null;
      try {      // for error handling
         // An identifier followed by IN, LIKE or NOT, with the third token in _tokenSet_5, selects
         // the [NOT] IN and [NOT] LIKE forms; other identifier starts fall through to the later
         // branches.
         if(this.LA(1) == 6 && (this.LA(2) == 7 || this.LA(2) == 11 || this.LA(2) == 15) && _tokenSet_5.member(this.LA(3))) {
            // A HashSet keeps only distinct values, so "x in ('a', 'a')" gives a one-element set;
            // "x in ()" is accepted and gives an empty set.
            Set values = new HashSet();
            Token ident = this.LT(1);
            this.match(6);
            boolean negated = this.optional_not();
            // Only IN or LIKE may follow here, with or without the not just read.
            switch(this.LA(1)) {
               case 7:
                  this.match(7);
                  this.match(8);
                  switch(this.LA(1)) {
                     case 31:
                        values.add(this.string());
                        while(this.LA(1) == 9) {
                           this.match(9);
                           values.add(this.string());
                        }
                        break;
                     case 10:
                        break;
                     default:
                        throw new NoViableAltException(this.LT(1), this.getFilename());
                  }
                  this.match(10);
                  result = new M(ident.getText(), values, negated);
                  break;
               case 11:
                  this.match(11);
                  String pattern = this.string();
                  // ESCAPE is optional; without it escape stays null, and the pattern may then be
                  // followed only by EOF, or, and, or a closing parenthesis.
                  switch(this.LA(1)) {
                     case 12:
                        this.match(12);
                        escape = this.string();
                        break;
                     case 1:
                     case 4:
                     case 5:
                     case 10:
                        break;
                     default:
                        throw new NoViableAltException(this.LT(1), this.getFilename());
                  }
                  result = new lb(ident.getText(), pattern, escape, negated);
                  break;
               default:
                  throw new NoViableAltException(this.LT(1), this.getFilename());
            }
         } else if(this.LA(1) == 6 && this.LA(2) == 13) {
            Token ident = this.LT(1);
            this.match(6);
            this.match(13);
            boolean negated = this.optional_not();
            this.match(14);
            result = new N(ident.getText(), negated);
         } else {
            // Any other start must fit sets 6, 7 and 8 at lookahead positions one to three before
            // the equality and arithmetic rules are tried.
            if(!_tokenSet_6.member(this.LA(1)) || !_tokenSet_7.member(this.LA(2)) || !_tokenSet_8.member(this.LA(3))) {
               throw new NoViableAltException(this.LT(1), this.getFilename());
            }
            result = this.equalityExpression();
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_3);
      }
      return result;
   }

   /**
    * Matches one STRING_LITERAL and returns its token text after K.decodeString; it supplies IN
    * list items, LIKE patterns and escapes, and string literal operands.
    */
   private final String string() throws RecognitionException, TokenStreamException {
      Object unusedNode = null;
      String value = null;
      try {      // for error handling
         Token literalToken = this.LT(1);
         this.match(31);
         value = K.decodeString(literalToken.getText());
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_9);
      }
      return value;
   }

   /**
    * Allows at most one equality operator, because after the right operand only EOF, or, and, or a
    * closing parenthesis may follow, so "a = b = c" fails; NOT_EQUAL becomes code 1 and EQUAL code
    * 0.
    */
   private final i equalityExpression() throws RecognitionException, TokenStreamException {
      Object unusedNode = null;
      int unusedOperator = 0;
      i left = null;
      try {      // for error handling
         left = this.relationalExpression();
         switch(this.LA(1)) {
            case 16:
            case 17:
               int operator;
               switch(this.LA(1)) {
                  case 16:
                     this.match(16);
                     operator = 1;
                     break;
                  case 17:
                     this.match(17);
                     operator = 0;
                     break;
                  default:
                     throw new NoViableAltException(this.LT(1), this.getFilename());
               }
               i right = this.relationalExpression();
               left = new o(left, right, operator);
               break;
            case 1:
            case 4:
            case 5:
            case 10:
               break;
            default:
               throw new NoViableAltException(this.LT(1), this.getFilename());
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_3);
      }
      return left;
   }

   private final i relationalExpression() throws RecognitionException, TokenStreamException {
      int unusedOperator = 0;
      int unusedFlag = 0;
      Object unusedNode = null;
      i left = null;
      try {      // for error handling
         left = this.additiveExpression();
         // Comparison and BETWEEN are tried only when the next token is in _tokenSet_10 and the
         // left operand answers maybeNumber(); otherwise the next token has to be in _tokenSet_11
         // or parsing fails.
         if(_tokenSet_10.member(this.LA(1)) && left.maybeNumber()) {
            switch(this.LA(1)) {
               case 18:
               case 19:
               case 20:
               case 21:
                  int operator;
                  // GT maps to 4, GE to 5, LT to 2 and LE to 3; only one comparison is taken, and
                  // equalityExpression rejects a following operator, so "a < b < c" fails.
                  switch(this.LA(1)) {
                     case 18:
                        this.match(18);
                        operator = 4;
                        break;
                     case 19:
                        this.match(19);
                        operator = 5;
                        break;
                     case 20:
                        this.match(20);
                        operator = 2;
                        break;
                     case 21:
                        this.match(21);
                        operator = 3;
                        break;
                     default:
                        throw new NoViableAltException(this.LT(1), this.getFilename());
                  }
                  i right = this.additiveExpression();
                  left = new o(left, right, operator);
                  break;
               case 15:
               case 22:
                  // The and between the bounds is matched here, so it is never read as a logical
                  // AND; "x not between 1 and 5" gives h(x, 1, 5, true).
                  boolean negated = this.optional_not();
                  this.match(22);
                  i lower = this.additiveExpression();
                  this.match(5);
                  i upper = this.additiveExpression();
                  left = new h(left, lower, upper, negated);
                  break;
               default:
                  throw new NoViableAltException(this.LT(1), this.getFilename());
            }
         } else if(!_tokenSet_11.member(this.LA(1))) {
            throw new NoViableAltException(this.LT(1), this.getFilename());
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_11);
      }
      return left;
   }

   private final i additiveExpression() throws RecognitionException, TokenStreamException {
      i left = null;
      int unusedOperator = 0;
      Object unusedNode = null;
      try {      // for error handling
         left = this.multiplicativeExpression();
         while(true) {
            // Folds to the left, with PLUS as code 8 and MINUS as code 9, so "a + b - c" becomes
            // o(o(a, b, 8), c, 9); the loop stops once the accumulated left operand does not
            // answer maybeNumber().
            if((this.LA(1) == 23 || this.LA(1) == 24) && left.maybeNumber()) {
               int operator;
               switch(this.LA(1)) {
                  case 23:
                     this.match(23);
                     operator = 8;
                     break;
                  case 24:
                     this.match(24);
                     operator = 9;
                     break;
                  default:
                     throw new NoViableAltException(this.LT(1), this.getFilename());
               }
               i right = this.multiplicativeExpression();
               left = new o(left, right, operator);
            } else {
               break;
            }
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_12);
      }
      return left;
   }

   private final i multiplicativeExpression() throws RecognitionException, TokenStreamException {
      i left = null;
      int unusedOperator = 0;
      Object unusedNode = null;
      try {      // for error handling
         left = this.unaryExpression();
         while(true) {
            // Same pattern one level tighter, with STAR as code 10 and DIV as code 11, so in "a +
            // b * c" the product b * c is built first.
            if((this.LA(1) == 25 || this.LA(1) == 26) && left.maybeNumber()) {
               int operator;
               switch(this.LA(1)) {
                  case 25:
                     this.match(25);
                     operator = 10;
                     break;
                  case 26:
                     this.match(26);
                     operator = 11;
                     break;
                  default:
                     throw new NoViableAltException(this.LT(1), this.getFilename());
               }
               i right = this.unaryExpression();
               left = new o(left, right, operator);
            } else {
               break;
            }
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_13);
      }
      return left;
   }

   /**
    * A leading plus is consumed and dropped and a leading minus is passed down as negative; only
    * one sign is accepted, so "--1" fails because primaryExpression cannot start with MINUS.
    */
   private final i unaryExpression() throws RecognitionException, TokenStreamException {
      i result = null;
      try {      // for error handling
         switch(this.LA(1)) {
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 6:
            case 8:
               result = this.primaryExpression(false);
               break;
            case 23:
               this.match(23);
               result = this.primaryExpression(false);
               break;
            case 24:
               this.match(24);
               result = this.primaryExpression(true);
               break;
            default:
               throw new NoViableAltException(this.LT(1), this.getFilename());
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_14);
      }
      return result;
   }

   /**
    * A negated identifier or parenthesised expression is wrapped in a wb with code 0, while a
    * negated number is folded into the literal by literal().
    */
   private final i primaryExpression(boolean negative) throws RecognitionException, TokenStreamException {
      Object unusedNode = null;
      i result = null;
      try {      // for error handling
         switch(this.LA(1)) {
            case 6:
               Token ident = this.LT(1);
               this.match(6);
               result = new J(ident.getText());
               if(negative) {
                  result = new wb(result, 0);
               }
               break;
            case 8:
               this.match(8);
               // Parentheses restart at the OR level, so any full expression may appear inside
               // them.
               result = this.expression();
               this.match(10);
               if(negative) {
                  result = new wb(result, 0);
               }
               break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
               result = this.literal(negative);
               break;
            default:
               throw new NoViableAltException(this.LT(1), this.getFilename());
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_14);
      }
      return result;
   }

   /**
    * Numeric literals carry the sign in their text: "-5" yields L("-5") and "-2.5" yields
    * I("-2.5"), with no wb wrapper.
    */
   private final i literal(boolean negative) throws RecognitionException, TokenStreamException {
      Object unusedNode1 = null;
      Object unusedNode2 = null;
      k result = null;
      try {      // for error handling
         switch(this.LA(1)) {
            case 27:
               Token intToken = this.LT(1);
               this.match(27);
               result = new L((negative?"-":"") + intToken.getText());
               break;
            case 28:
               Token approxToken = this.LT(1);
               this.match(28);
               result = new I((negative?"-":"") + approxToken.getText());
               break;
            default:
               // boolean and string literals cannot be negated
               if(this.LA(1) >= 29 && this.LA(1) <= 31 && !negative) {
                  switch(this.LA(1)) {
                     case 29:
                        this.match(29);
                        result = n.TRUE;
                        break;
                     case 30:
                        this.match(30);
                        result = n.FALSE;
                        break;
                     case 31:
                        String value = this.string();
                        result = new K(value);
                        break;
                     default:
                        throw new NoViableAltException(this.LT(1), this.getFilename());
                  }
               } else {
                  throw new NoViableAltException(this.LT(1), this.getFilename());
               }
         }
      }
      catch(RecognitionException ex) {
         this.reportError(ex);
         this.consume();
         this.consumeUntil(_tokenSet_14);
      }
      return result;
   }

   /**
    * Indexed by token type, so each position must match the constant of the same value in
    * SelectorParserTokenTypes; for example, index 17 is "EQUAL".
    */
   public static final String[] _tokenNames = new String[]{"<0>","EOF","<2>","NULL_TREE_LOOKAHEAD","\"or\"","\"and\"","IDENT","\"in\"","LPAREN","COMMA","RPAREN","\"like\"","\"escape\"","\"is\"","\"null\"","\"not\"","NOT_EQUAL","EQUAL","GT","GE","LT","LE","\"between\"","PLUS","MINUS","STAR","DIV","NUM_INT","NUM_APPROX","\"true\"","\"false\"","STRING_LITERAL","WS","EXPONENT","HEX_DIGIT","IDENT_START","IDENT_PART"};


   /**
    * Each long array packs a set of token types as bits for BitSet.member; the sets serve as
    * lookahead checks in booleanExpression and relationalExpression and as the token sets passed
    * to consumeUntil.
    */
   private static final long[] _tokenSet_0_data_ = new long[]{2L, 0L};
   public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
   private static final long[] _tokenSet_1_data_ = new long[]{1026L, 0L};
   public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
   private static final long[] _tokenSet_2_data_ = new long[]{1042L, 0L};
   public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
   private static final long[] _tokenSet_3_data_ = new long[]{1074L, 0L};
   public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
   private static final long[] _tokenSet_4_data_ = new long[]{4190128576L, 0L};
   public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
   private static final long[] _tokenSet_5_data_ = new long[]{2147486080L, 0L};
   public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
   private static final long[] _tokenSet_6_data_ = new long[]{4185915712L, 0L};
   public static final BitSet _tokenSet_6 = new BitSet(_tokenSet_6_data_);
   private static final long[] _tokenSet_7_data_ = new long[]{4294935922L, 0L};
   public static final BitSet _tokenSet_7 = new BitSet(_tokenSet_7_data_);
   private static final long[] _tokenSet_8_data_ = new long[]{4294946290L, 0L};
   public static final BitSet _tokenSet_8 = new BitSet(_tokenSet_8_data_);
   private static final long[] _tokenSet_9_data_ = new long[]{134190642L, 0L};
   public static final BitSet _tokenSet_9 = new BitSet(_tokenSet_9_data_);
   private static final long[] _tokenSet_10_data_ = new long[]{8159232L, 0L};
   public static final BitSet _tokenSet_10 = new BitSet(_tokenSet_10_data_);
   private static final long[] _tokenSet_11_data_ = new long[]{197682L, 0L};
   public static final BitSet _tokenSet_11 = new BitSet(_tokenSet_11_data_);
   private static final long[] _tokenSet_12_data_ = new long[]{8356914L, 0L};
   public static final BitSet _tokenSet_12 = new BitSet(_tokenSet_12_data_);
   private static final long[] _tokenSet_13_data_ = new long[]{33522738L, 0L};
   public static final BitSet _tokenSet_13 = new BitSet(_tokenSet_13_data_);
   private static final long[] _tokenSet_14_data_ = new long[]{134186034L, 0L};
   public static final BitSet _tokenSet_14 = new BitSet(_tokenSet_14_data_);


}
