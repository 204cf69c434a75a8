/*
 * Describes one database table. Fields and keys live as child model elements in the inherited
 * container and are fetched by filtering on type, while the primary key is also held in its own
 * field. Foreign keys are all keys except the primary one, and keyFor searches them by target
 * table. Deployment flags and data-source settings are plain properties, and accept visits the
 * table before its children.
 */
package com.obnefen.eas.api.cmp.a;

import org.apache.log4j.Category;

/**
 * Default actual implementation of table descriptors.
 */
public class TableLayoutImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.cmp.TableLayout
{
	private static final Category log = Category.getInstance(TableLayoutImpl.class);

	protected String abstractSchemaName;
	protected com.obnefen.eas.api.cmp.TableKey primaryKey;

	/**
	 * Defaults: create the table on deploy and keep it on undeploy.
	 */
	protected boolean createOnDeploy = true;
	protected boolean deleteOnUndeploy = false;
	protected String dataSourceJndiName;
	protected String dataSourcePrincipal;
	protected String dataSourcePassword;

	public com.obnefen.eas.api.cmp.TableView getTableView()
	{
		throw new UnsupportedOperationException();
	}

	public void setAbstractSchemaName(String name)
	{
		this.abstractSchemaName = name;
	}

	public String getAbstractSchemaName()
	{
		return this.abstractSchemaName;
	}

	public com.obnefen.eas.api.cmp.TableField[] getFields()
	{
		// Keeps only the TableField children; the empty typed array is passed along and the result
		// is cast to TableField[].
		return (com.obnefen.eas.api.cmp.TableField[])
			selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate
				(com.obnefen.eas.api.cmp.TableField.class),
				new com.obnefen.eas.api.cmp.TableField[0]);
	}

	public void setPrimaryKey(com.obnefen.eas.api.cmp.TableKey key)
	{
		// Removes the old primary key from the children before replacing it, so getKeys never
		// lists both. Passing null just clears it.
		if (this.primaryKey != null) removeModelElement(this.primaryKey);
		this.primaryKey = key;
		if (key != null) addModelElement(key);
	}

	public com.obnefen.eas.api.cmp.TableKey getPrimaryKey()
	{
		return this.primaryKey;
	}

	public com.obnefen.eas.api.cmp.TableKey[] getKeys()
	{
		return (com.obnefen.eas.api.cmp.TableKey[])
			selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate
				(com.obnefen.eas.api.cmp.TableKey.class),
				new com.obnefen.eas.api.cmp.TableKey[0]);
	}

	public com.obnefen.eas.api.cmp.TableKey[] getForeignKeys()
	{
		com.obnefen.eas.api.cmp.TableKey[] allKeys = this.getKeys();

		if (this.primaryKey == null) return allKeys;
		// setPrimaryKey adds the primary key as a child, so getKeys includes it and one slot is
		// dropped: 3 keys including the primary give 2 foreign keys.
		com.obnefen.eas.api.cmp.TableKey[] result = new com.obnefen.eas.api.cmp.TableKey[allKeys.length - 1];
		int j = 0;
		for (int i = 0; i < allKeys.length; i++)
			if (allKeys[i] != this.primaryKey)
				result[j++] = allKeys[i];
		return result;
	}

	public com.obnefen.eas.api.cmp.TableKey keyFor(com.obnefen.eas.api.cmp.TableLayout table)
	{
		com.obnefen.eas.api.cmp.TableKey[] foreignKeys = this.getForeignKeys();

		if (log.isDebugEnabled())
		{
			log.debug("Looking for key for "+table+", have "+foreignKeys.length+" foreign keys");
		}
		for (int i = 0; i < foreignKeys.length; i++)
		{
			// Matches the target table by reference; the first matching foreign key wins, and null
			// is returned when none matches.
			if (foreignKeys[i].getTargetTable() == table)
			{
				return foreignKeys[i];
			}
		}
		return null;
	}

	public java.util.Map getCMPTypeMap()
	{
		throw new UnsupportedOperationException();
	}

	public void setCreateOnDeploy(boolean b)
	{
		this.createOnDeploy = b;
	}

	public boolean getCreateOnDeploy()
	{
		return this.createOnDeploy;
	}

	public void setDeleteOnUndeploy(boolean b)
	{
		this.deleteOnUndeploy = b;
	}

	public boolean getDeleteOnUndeploy()
	{
		return this.deleteOnUndeploy;
	}

	public void setDataSourceJndiName(String name)
	{
		this.dataSourceJndiName = name;
	}

	public String getDataSourceJndiName()
	{
		return this.dataSourceJndiName;
	}

	public void setDataSourcePrincipal(String principal)
	{
		this.dataSourcePrincipal = principal;
	}

	public String getDataSourcePrincipal()
	{
		return this.dataSourcePrincipal;
	}

	public void setDataSourcePassword(String password)
	{
		this.dataSourcePassword = password;
	}

	public String getDataSourcePassword()
	{
		return this.dataSourcePassword;
	}

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor)
	{
		visitor.visit( this);
		// Visits this table first, then its children through the inherited walker.
		this.visitChildren(visitor);
	}

}
