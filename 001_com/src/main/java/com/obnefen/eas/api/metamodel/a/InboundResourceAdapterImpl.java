/*
 * Models an inbound resource adapter whose message listeners are kept as child model elements and
 * read back by type. accept visits this element first and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.InboundResourceAdapter;
import com.obnefen.eas.api.metamodel.MessageListener;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

public class InboundResourceAdapterImpl extends b
        implements InboundResourceAdapter {
    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }

//  message-listener
    static Class __messageListenerClass;
    public MessageListener[] getMessageListeners()
    {
        // The MessageListener class is looked up by name once and cached in a static field. A
        // failed lookup surfaces as NoClassDefFoundError.
        Class cls = __messageListenerClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.MessageListener" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            __messageListenerClass = cls;
        }
        return (MessageListener[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new MessageListener[ 0 ] );
    }
}
