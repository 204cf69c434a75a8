/*
 * Handles the member side of a MEMBER OF test when that side is a path of relationships. It writes
 * into caller-owned select, from and where buffers and reads a shared BooleanHolder flag. A new
 * join opens the EXISTS or NOT EXISTS subquery unless the flag is already set; in that case the
 * step becomes a join into the existing from and where. It ignores mustTerminate and never selects
 * a value or emits the result, so the caller must finish the subquery. CMP fields are rejected.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

import org.omg.CORBA.BooleanHolder;

final class MemberOfVisitor extends QueryTranslator.PathVisitor {
    final QueryTranslator translator;
    private final BooleanHolder nestedSelect;
    private final StringBuffer from;
    private final StringBuffer where;
    /**
     * True for NOT MEMBER OF, which turns the opening keyword into NOT EXISTS.
     */
    private final boolean negated;
    private final StringBuffer select;
    
    MemberOfVisitor(QueryTranslator _translator, BooleanHolder _nestedSelect, StringBuffer _from, StringBuffer _where, boolean _negated, StringBuffer _select) {
        _translator.super();
        this.translator = _translator;
        this.nestedSelect = _nestedSelect;
        this.from = _from;
        this.where = _where;
        this.negated = _negated;
        this.select = _select;
    }

    public void handleCMPField(TableField field, AliasNode source) throws TranslationException {
        throw new TranslationException("CMP field " + field.getName() + " not a legal " + "member for MEMBER OF expression");
    }
    
    public boolean handleCMRField(RelationNode relation, AliasNode source, boolean newJoin, boolean mustTerminate) {
        if (QueryTranslator.log.isDebugEnabled()) {
            QueryTranslator.log.debug("handleCMRField: " + source.getAlias() + "." + relation.getRole().getName()
                                      + ", new: " + newJoin
                                      + ", terminal: " + mustTerminate);
        }
        
        if (newJoin) {
            if (nestedSelect.value) {
                translator.createJoin(source, relation, from, where);
            } else {
                nestedSelect.value = true;
                
                if (negated) {
                    select.append("NOT EXISTS (SELECT ");
                } else {
                    select.append("EXISTS (SELECT ");
                }
                
                translator.createNestedSelect(source, relation, from, where);
            }
        }
        
        return false;
    }
}
