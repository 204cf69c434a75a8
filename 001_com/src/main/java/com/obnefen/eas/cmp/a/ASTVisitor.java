package com.obnefen.eas.cmp.a;

import com.obnefen.eas.cmp.a.a.a;
import com.obnefen.eas.cmp.a.a.n;
import com.obnefen.eas.cmp.a.a.o;
import com.obnefen.eas.cmp.a.a.r;
import com.obnefen.eas.cmp.a.a.s;
import com.obnefen.eas.cmp.a.a.t;
import com.obnefen.eas.cmp.a.a.u;
import com.obnefen.eas.cmp.a.a.v;
import com.obnefen.eas.cmp.a.a.w;

/**
 * One callback per node kind of a parsed EJB QL query.
 */
public interface ASTVisitor
{

    /**
     * Each visit may stop translation by throwing the checked TranslationException, which every
     * caller must handle.
     */
    public abstract void visitASTQuery(s node)
        throws TranslationException;

    public abstract void visitASTSelect(t node)
        throws TranslationException;

    public abstract void visitASTVarDeclaration(u node)
        throws TranslationException;

    public abstract void visitASTPathExpression(com.obnefen.eas.cmp.a.a.j node)
        throws TranslationException;

    public abstract void visitASTInputParameter(com.obnefen.eas.cmp.a.a.k node)
        throws TranslationException;

    public abstract void visitASTBinaryExpression(com.obnefen.eas.cmp.a.a.c node)
        throws TranslationException;

    public abstract void visitASTInExpression(com.obnefen.eas.cmp.a.a.i node)
        throws TranslationException;

    public abstract void visitASTLikeExpression(o node)
        throws TranslationException;

    public abstract void visitASTBetweenExpression(a node)
        throws TranslationException;

    public abstract void visitASTIsNullExpression(n node)
        throws TranslationException;

    public abstract void visitASTUnaryExpression(w node)
        throws TranslationException;

    /**
     * Value and string value have separate callbacks, so an implementation handles each kind on
     * its own.
     */
    public abstract void visitASTValue(com.obnefen.eas.cmp.a.a.e node)
        throws TranslationException;

    public abstract void visitASTStringValue(v node)
        throws TranslationException;

    public abstract void visitASTIsEmptyExpression(com.obnefen.eas.cmp.a.a.l node)
        throws TranslationException;

    public abstract void visitASTIsMemberExpression(com.obnefen.eas.cmp.a.a.m node)
        throws TranslationException;

    public abstract void visitASTFunctionInvocation(com.obnefen.eas.cmp.a.a.h node)
        throws TranslationException;

    public abstract void visitASTOrderByItem(r node)
        throws TranslationException;
}
