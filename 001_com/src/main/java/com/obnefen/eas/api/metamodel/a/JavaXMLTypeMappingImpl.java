package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.VariableMapping;

/**
 * JavaTypeMapping
 */
public class JavaXMLTypeMappingImpl extends NamespaceAwareBase
    implements JavaXMLTypeMapping {

    /**
     * Visits this type mapping before its variable mappings and other children.
     */
    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }


    /**
     * Add a Variable Mapping instance to this element.
     * @param v <code>VariableMapping</code> Variable mapping instance.
     */
    public void addVariableMapping( VariableMapping v )
    {
        addModelElement( v );
    }

    private String javaType;
    private String qnameScope;
    private QNameWrapper rootTypeQName;

    /**
     * Get the Java Type as a string.
     **/
    public String getJavaType()
    {
        return javaType;
    }

    /**
     * Get the QName Scope as a string
     **/
    public String getQNameScope()
    {
        return qnameScope;
    }

    /**
     * Get the QName of the root type.
     **/
    public QNameWrapper getRootTypeQName()
    {
        return rootTypeQName;
    }

    /**
     * Retrieves all the Variable Mappings for this element.
     */
    static Class variableMappingClass;
    /**
     * Looked up once and cached. Returns every VariableMapping child of this element.
     */
    public VariableMapping[] getVariableMappings()
    {
        Class cls = variableMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.VariableMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            variableMappingClass = cls;
        }
        return (VariableMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new VariableMapping[ 0 ] );
    }

    /**
     * Sets the Java Type of type name.
     **/
    public void setJavaType( String name )
    {
        javaType = name;
    }

    /**
     * Sets the QName scope.
     */
    public void setQNameScope( String scope )
    {
        qnameScope = scope;
    }

    /**
     * Sets the QName of the root type.
     **/
    public void setRootTypeQName( QNameWrapper n )
    {
        // The old root QName is removed as a child before the new one is added, so at most one
        // root QName child is kept. Passing the same instance removes it and adds it again.
        if( rootTypeQName != null )
        {
            removeModelElement( rootTypeQName );
        }
        // Null clears the root QName without adding a child.
        if( n != null )
        {
            addModelElement( n );
        }
        rootTypeQName = n;
    }
}
