/*
 * Writes the SELECT target of a query path into the translator's select clause. A CMP field writes
 * its alias-qualified column, records the component and field on the translator, and clears
 * objectSelect. A terminal relationship writes its key through makeKeySelect and returns that
 * call's result. Earlier relationship steps return true.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.cmp.TableField;

final class SelectFieldVisitor extends QueryTranslator.PathVisitor {
    final QueryTranslator translator;
    
    SelectFieldVisitor(QueryTranslator _translator) {
        _translator.super();
        this.translator = _translator;
    }
    
    // Select field
    public void handleCMPField(TableField field, AliasNode source) {
        translator.selectedComp = source.getComponent();
        translator.selectedField = field;
        
        translator.selectClause.append(source.getAlias());
        translator.selectClause.append(".");
        translator.selectClause.append(field.getMangledName());
        
        translator.objectSelect = false;
    }
    
    public boolean handleCMRField(RelationNode relation, AliasNode source, boolean newJoin, boolean mustTerminate) {
        if (mustTerminate) {
            return translator.makeKeySelect(translator.selectClause, source, relation);
        } else {
            return true;
        }
    }
}
