/*
 * Adds a path's columns to the translator's ORDER BY clause and also appends them to the select
 * clause, after a comma, when that text is not already there. A CMP field contributes its
 * alias-qualified column. A terminal relationship contributes the key that makeKeySelect writes
 * into a scratch buffer, and that call's boolean is returned. Non-terminal relationship steps
 * return true.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

final class OrderByVisitor extends QueryTranslator.PathVisitor {
    final QueryTranslator translator;
    
    OrderByVisitor(QueryTranslator _translator) {
        _translator.super();
        this.translator = _translator;
    }
    
    public void handleCMPField(TableField field, AliasNode source) {
        String orderExpr = source.getAlias() + "." + field.getMangledName();
        
        translator.orderByClause.append(orderExpr);
        
        // Make sure the ordering column is also in the select list
        if (translator.selectClause.indexOf(orderExpr) == -1) {
            translator.selectClause.append(", ");
            translator.selectClause.append(orderExpr);
        }
    }
    
    public boolean handleCMRField(RelationNode relation, AliasNode source, boolean newJoin, boolean mustTerminate) {
        if (mustTerminate) {
            // The key is written into a scratch buffer so the same text can go into both the ORDER
            // BY and the select clause.
            StringBuffer buf = new StringBuffer();
            boolean createJoin = translator.makeKeySelect(buf, source, relation);
            String orderExpr = buf.toString();
            
            translator.orderByClause.append(orderExpr);
            
            // Make sure the ordering columns are also in the select list
            if (translator.selectClause.indexOf(orderExpr) == -1) {
                translator.selectClause.append(", ");
                translator.selectClause.append(orderExpr);
            }
            
            return createJoin;
        }
        
        return true;
    }
}
