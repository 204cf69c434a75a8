/*
 * Models an all compositor whose occurrence bounds are checked when set. Values outside the
 * allowed range are rejected with a WsdlGenerationException instead of being stored.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

public class AllElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDAll {

    protected int maxOccurs;
    protected int minOccurs;

    public AllElement() {
        schemaElementType = v.ALL_TYPE;
    }

    /**
     * The check runs before assignment, so a rejected call leaves the old value. For example,
     * setMaxOccurs(2) throws and the field stays at its prior value, which is 0 if it was never
     * set.
     */
    public void setMaxOccurs(int maxOccurs) {
        // MaxOccurs should be 1 according to the specification
        if (maxOccurs != 1) {
            throw new com.obnefen.jaxrpc.f.WsdlGenerationException("The xsd:all element can only have a maxOccurs value of 1, not: " + maxOccurs);
        } else {
            this.maxOccurs = maxOccurs;
        }
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    /**
     * Both 0 and 1 pass. A value such as -1 or 2 throws and leaves minOccurs unchanged.
     */
    public void setMinOccurs(int minOccurs) {
        // MinOccurs should be 0 or 1 according to the specification
        if (minOccurs != 0 && minOccurs != 1) {
            throw new com.obnefen.jaxrpc.f.WsdlGenerationException("The xsd:all element can only have a minOccurs value of 0 or 1, not: " + minOccurs);
        } else {
            this.minOccurs = minOccurs;
        }
    }

    public int getMinOccurs() {
        return minOccurs;
    }

}
