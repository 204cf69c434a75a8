package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * The visitor sees only this property and no children.
 */
public class ConfigPropertyImpl extends a implements ConfigProperty {
    protected Class type;
    protected Object value;
    /**
     * New properties use the "value" binding until setBinding is called. The type and value stay
     * null until set.
     */
    protected String binding = "value";

    public void setType(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void accept(MetaModelVisitor v) {
        v.visit(this);
    }

    /**
       * Sets the indirect property injection/access mode for the 
       * property.
       * 				
       * @param binding The binding (i.e. injection or access mode)
       */

    public void setBinding(String binding) {
        this.binding = binding;
    }

    /**
       * Gets the indirect property injection/access mode for 
       * the property.
       * 
       */

    public String getBinding() {
        return binding;
    }

    protected String asStringValue() {
        return getBinding() == "none" ? "<NONE>" : getBinding() == "null" ? "<NULL>" : String.valueOf(getValue());
    }
}
