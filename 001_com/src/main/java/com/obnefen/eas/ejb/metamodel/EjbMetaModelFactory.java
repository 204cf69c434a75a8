/*
 * Supplies the concrete objects behind the metamodel's create operations. Each create method
 * returns a new instance of a fixed implementation class and keeps no state between calls. The
 * factory passed to the constructor is only stored and handed back through getMetaModelFactory.
 * createTableLayout is the one method that picks its class at run time: it reads a system property
 * and instantiates that class by reflection.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbBmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbStatefulSessionComponent;
import com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.api.metamodel.SecurityRole;

import org.apache.log4j.Category;

public class EjbMetaModelFactory
	extends com.obnefen.eas.api.metamodel.a.MetaModelFactoryCreateOperationsBase
{
	private static final Category log = Category.getInstance(EjbMetaModelFactory.class);

	MetaModelFactory factory;

	/**
	 * Stores the argument as given, with no null check, so getMetaModelFactory returns exactly
	 * what was passed in.
	 */
	public EjbMetaModelFactory(MetaModelFactory metaModelFactory)
	{
		factory = metaModelFactory;
	}

	protected MetaModelFactory getMetaModelFactory()
	{
		return factory;
	}

	public EjbStatelessSessionComponent createEjbStatelessSessionComponent()
	{
		return new StatelessSessionComponent();
	}
	public EjbStatefulSessionComponent createEjbStatefulSessionComponent()
	{
		return new StatefulSessionComponent();
	}
	public EjbBmpEntityComponent createEjbBmpEntityComponent()
	{
        return new i();
	}

    public EjbCmpEntityComponent createEjbCmpEntityComponent() {
        return new CMPEntityComponent();
    }
    
	public EjbMessageDrivenComponent createEjbMessageDrivenComponent()
	{
		return new ib();
	}


	public CMPField createCMPField()
	{
		return new e();
	}
	public SecurityRole createSecurityRole()
	{
		return new b();
	}

	public TableLayout createTableLayout()
	{
		TableLayout tableHandler;

		// When the property is unset, the fixed SQL table handler class name below is used
		// instead.
		String className = System.getProperty("obnefen.cmp.TableManagerClass");

		if(className == null)
		{
			className = "com.obnefen.cmp.tablehandler.SQLTableHandler";
		}

		try
		{
			// The named class needs a public no-argument constructor and must implement
			// TableLayout. Each call loads it and builds a new instance.
			tableHandler = (TableLayout) Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
			// Any failure lands here: an unknown class, a failed instantiation, or a
			// ClassCastException when the class is not a TableLayout. Only the class name is
			// logged, not the exception, and the method returns null, so callers must handle a
			// null layout.
			log.error("Error loading table manager class \"" + className + "\"");
			tableHandler = null;
		}
		return tableHandler;
	}

    public TableField createTableField() {
        return new d();
    }
	public Query createQuery()
	{
		return new FinderQuery();
	}
	public ForeignKeyRelationRep createForeignKeyRelationRep()
	{
		return new com.obnefen.eas.ejb.cmp.RelationManagerImpl();
	}

    public JXTableRelationRep createJXTableRelationRep()
	{
		return new com.obnefen.eas.ejb.cmp.x();
	}

}
