/*
 * Builds the SQL for an IS EMPTY test on a relationship path as an EXISTS or NOT EXISTS subquery
 * and appends it to the translator's WHERE clause. Each relationship step reaches handleCMRField.
 * The first new join opens the subquery, and later new joins are added to the same from and where
 * buffers. On the terminal step the constant 1 is selected, and dumpResult joins the three buffers
 * and appends them. A CMP field on the path is rejected with a TranslationException.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

final class IsEmptyVisitor extends QueryTranslator.PathVisitor {
    /**
     * Set once the subquery has been opened, so later joins extend it instead of opening a second
     * one, and so dumpResult knows it must close the parenthesis.
     */
    boolean nestedSelect;
    StringBuffer select;
    StringBuffer from;
    StringBuffer where;
    final QueryTranslator translator;
    private final com.obnefen.eas.cmp.a.a.IsEmptyExpression expression;
    
    IsEmptyVisitor(QueryTranslator _translator, com.obnefen.eas.cmp.a.a.IsEmptyExpression _expression) {
        // This is a qualified superclass constructor call: PathVisitor is an inner class of
        // QueryTranslator, so it needs this translator as its enclosing instance.
        _translator.super();
        this.translator = _translator;
        this.expression = _expression;
        nestedSelect = false;
        select = new StringBuffer();
        from = new StringBuffer();
        where = new StringBuffer();
    }
    
    void dumpResult() {
        if (nestedSelect) {
            where.append(")");
        }
        
        // The parts must be joined in this order: the select prefix, then the FROM text, then the
        // WHERE text built by the translator helpers.
        String nestedSelectStr = select.toString() + from.toString() + where.toString();
        
        if (QueryTranslator.log.isDebugEnabled()) {
            QueryTranslator.log.debug("Nested select: \"" + nestedSelectStr + "\"");
        }
        
        translator.whereClause.append(nestedSelectStr);
    }

    public void handleCMPField(TableField field, AliasNode source) throws TranslationException {
        throw new TranslationException("CMP field " + field.getName() + " not a legal " + "collection for IS EMPTY expression");
    }
    
    public boolean handleCMRField(RelationNode relation, AliasNode source, boolean newJoin, boolean mustTerminate) {
        if (QueryTranslator.log.isDebugEnabled()) {
            QueryTranslator.log.debug("handleCMRField: " + source.getAlias() + "." + relation.getRole().getName()
                                      + ", new: " + newJoin
                                      + ", terminal: " + mustTerminate);
        }
        
        if (newJoin) {
            if (nestedSelect) {
                translator.createJoin(source, relation, from, where);
            } else {
                nestedSelect = true;
                
                // IS EMPTY holds when no related row exists, so the plain form uses NOT EXISTS and
                // the negated form uses EXISTS.
                if (expression.isNegated()) {
                    select.append("EXISTS (SELECT ");
                } else {
                    select.append("NOT EXISTS (SELECT ");
                }
                
                translator.createNestedSelect(source, relation, from, where);
            }
        }
        
        if (mustTerminate) {
            select.append("1 ");
            dumpResult();
        }
        
        return false;
    }
}
