/*
 * Visitor over the EJB QL syntax tree, with one callback per node kind of the query grammar. An
 * implementation such as QueryTranslator builds its output by appending text as each node is
 * visited. Any callback may throw TranslationException, which ends the translation.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.cmp.a.a.BetweenExpression;
import com.obnefen.eas.cmp.a.a.IsNullExpression;
import com.obnefen.eas.cmp.a.a.LikeExpression;
import com.obnefen.eas.cmp.a.a.OrderByItem;
import com.obnefen.eas.cmp.a.a.Query;
import com.obnefen.eas.cmp.a.a.SelectClause;
import com.obnefen.eas.cmp.a.a.VarDeclaration;
import com.obnefen.eas.cmp.a.a.StringValue;
import com.obnefen.eas.cmp.a.a.UnaryExpression;

public interface ASTVisitor
{

    /**
     * QueryTranslator gives this an empty body, so the query node contributes no text of its own
     * there.
     */
    public abstract void visitASTQuery(com.obnefen.eas.cmp.a.a.Query node)
        throws TranslationException;

    public abstract void visitASTSelect(SelectClause node)
        throws TranslationException;

    public abstract void visitASTVarDeclaration(VarDeclaration node)
        throws TranslationException;

    public abstract void visitASTPathExpression(com.obnefen.eas.cmp.a.a.PathExpression node)
        throws TranslationException;

    public abstract void visitASTInputParameter(com.obnefen.eas.cmp.a.a.InputParameter node)
        throws TranslationException;

    /**
     * In QueryTranslator this writes only the operator, not the operands.
     */
    public abstract void visitASTBinaryExpression(com.obnefen.eas.cmp.a.a.BinaryExpression node)
        throws TranslationException;

    public abstract void visitASTInExpression(com.obnefen.eas.cmp.a.a.InExpression node)
        throws TranslationException;

    public abstract void visitASTLikeExpression(LikeExpression node)
        throws TranslationException;

    public abstract void visitASTBetweenExpression(BetweenExpression node)
        throws TranslationException;

    public abstract void visitASTIsNullExpression(IsNullExpression node)
        throws TranslationException;

    public abstract void visitASTUnaryExpression(UnaryExpression node)
        throws TranslationException;

    public abstract void visitASTValue(com.obnefen.eas.cmp.a.a.Value node)
        throws TranslationException;

    /**
     * String literals get their own callback so they can be quoted, unlike other values.
     */
    public abstract void visitASTStringValue(StringValue node)
        throws TranslationException;

    public abstract void visitASTIsEmptyExpression(com.obnefen.eas.cmp.a.a.IsEmptyExpression node)
        throws TranslationException;

    public abstract void visitASTIsMemberExpression(com.obnefen.eas.cmp.a.a.IsMemberExpression node)
        throws TranslationException;

    public abstract void visitASTFunctionInvocation(com.obnefen.eas.cmp.a.a.FunctionInvocation node)
        throws TranslationException;

    /**
     * Called once per ORDER BY item; QueryTranslator separates items with commas.
     */
    public abstract void visitASTOrderByItem(OrderByItem node)
        throws TranslationException;
}
