/*
 * Builds an IS NULL or IS NOT NULL test for a path and appends it to the translator's WHERE
 * clause. When the path crosses a relationship, the first new join opens a parenthesised scalar
 * subquery and later joins go into the same from and where buffers. The path ends either in a CMP
 * field, whose alias-qualified column becomes the tested value, or in a terminal relationship,
 * whose key is written by makeKeySelect. In both cases the subquery is closed, the null test is
 * added, and dumpResult emits select, from and where in that order.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

final class IsNullVisitor extends QueryTranslator.PathVisitor {
    boolean nestedSelect;
    StringBuffer select;
    StringBuffer from;
    StringBuffer where;
    final QueryTranslator translator;
    /**
     * True for the IS NOT NULL form.
     */
    private final boolean negated;
    
    IsNullVisitor(QueryTranslator _translator, boolean _negated) {
        _translator.super();
        this.translator = _translator;
        this.negated = _negated;
        
        nestedSelect = false;
        select = new StringBuffer();
        from = new StringBuffer();
        where = new StringBuffer();
    }
    
    void dumpResult() {
        String nestedSelectStr = select.toString() + from.toString() + where.toString();
        
        if (QueryTranslator.log.isDebugEnabled()) {
            QueryTranslator.log.debug("Nested select: \"" + nestedSelectStr + "\"");
        }
        
        translator.whereClause.append(nestedSelectStr);
    }
    
    public void handleCMPField(TableField field, AliasNode source) {
        
        if (QueryTranslator.log.isDebugEnabled()) {
            QueryTranslator.log.debug("handleCMPField: " + source.getAlias() + "." + field.getMangledName());
        }
        
        // Example: with alias t1, mangled name NAME and no relationship step, from stays empty and
        // the emitted text is "t1.NAME IS NULL ".
        select.append(source.getAlias());
        select.append(".");
        select.append(field.getMangledName());
        
        // The closing parenthesis follows the subquery's own conditions in where, so the null test
        // applies to the subquery's result.
        if (nestedSelect) {
            where.append(")");
        }
        
        if (negated) {
            where.append(" IS NOT NULL ");
        } else {
            where.append(" IS NULL ");
        }
        
        dumpResult();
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
                
                select.append("(SELECT ");
                translator.createNestedSelect(source, relation, from, where);
            }
        }
        
        if (mustTerminate) {
            // The tested value is the relationship key written by makeKeySelect; that call's
            // boolean result is not used here.
            translator.makeKeySelect(select, source, relation);
            
            if (nestedSelect) {
                where.append(") ");
            }
            
            if (negated) {
                where.append("IS NOT NULL ");
            } else {
                where.append("IS NULL ");
            }
            
            dumpResult();
        }
        
        return false;
    }
}
