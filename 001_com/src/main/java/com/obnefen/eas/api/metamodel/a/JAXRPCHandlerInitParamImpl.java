/*
 * Models one handler init param that keeps its value in a plain field; accept visits the param and
 * then any children it has.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/** Implementation of the JAXRPCHandlerInitParam class.
 **/

public class JAXRPCHandlerInitParamImpl extends NamespaceAwareBase
    implements JAXRPCHandlerInitParam
{

    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }

    /**
     * Stored and returned as given, null included.
     */
    protected String value;

    public void setValue( String value )
    {
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }
}
