/*
 * Handles the collection side of a MEMBER OF test by writing an EXISTS or NOT EXISTS subquery into
 * select, from and where buffers owned by the caller. The nested-select flag is held in a mutable
 * BooleanHolder, so the value set here is visible to the caller and to any other visitor given the
 * same holder. Once the flag is set, later relationship steps become joins inside the open
 * subquery. On the terminal step the visitor selects 1 and stores the collection's destination
 * alias for the caller. It appends nothing to the translator's WHERE clause itself. CMP fields are
 * rejected.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

import org.omg.CORBA.BooleanHolder;

final class MemberOfCollectionVisitor extends QueryTranslator.PathVisitor {
    final QueryTranslator translator;
    private final BooleanHolder nestedSelect;
    private final StringBuffer from;
    private final StringBuffer where;
    private final com.obnefen.eas.cmp.a.a.IsMemberExpression expression;
    private final StringBuffer select;
    /**
     * This is an output slot: index 0 receives the terminal relationship's destination, so the
     * array needs at least one element.
     */
    private final AliasNode[] collectionDestination;
    
    MemberOfCollectionVisitor(QueryTranslator _translator, BooleanHolder _nestedSelect, StringBuffer _from, StringBuffer _where, com.obnefen.eas.cmp.a.a.IsMemberExpression _expression, StringBuffer _select, AliasNode[] _collectionDestination) {
        _translator.super();
        this.translator = _translator;
        this.nestedSelect = _nestedSelect;
        this.from = _from;
        this.where = _where;
        this.expression = _expression;
        this.select = _select;
        this.collectionDestination = _collectionDestination;
    }

    public void handleCMPField(TableField field, AliasNode source) throws TranslationException {
        throw new TranslationException("CMP field " + field.getName() + " not a legal " + "collection for MEMBER OF expression");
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
                
                // MEMBER OF holds when a matching related row exists, so only the negated form
                // uses NOT EXISTS.
                if (expression.isNegated()) {
                    select.append("NOT EXISTS (SELECT ");
                } else {
                    select.append("EXISTS (SELECT ");
                }
                
                translator.createNestedSelect(source, relation, from, where);
            }
        }
        
        if (mustTerminate) {
            select.append("1 ");
            collectionDestination[0] = relation.getDestination();
        }
        
        return false;
    }
}
