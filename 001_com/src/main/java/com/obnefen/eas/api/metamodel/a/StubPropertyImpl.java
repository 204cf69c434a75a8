/*
 * Models one stub property of a WSDL port with its value held in a plain field; accept visits the
 * property, then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.StubProperty;

/** A stub property of a WSDL port.
 */
public class StubPropertyImpl extends NamespaceAwareBase
    implements StubProperty
{
    /**
     * Set and returned as given, null included.
     */
    protected String value;
    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }

//  value
    public void setValue( String value )
    {
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }
}
