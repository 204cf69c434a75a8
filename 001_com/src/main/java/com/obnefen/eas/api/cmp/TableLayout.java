/*
 * Describes a table as a namespace of model elements: its fields, primary key and data source,
 * whether it is created on deploy and deleted on undeploy, and the table view that prepares its
 * SQL.
 */
package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;

import java.util.Map;

/**
 * A table that CMP entities or relations are stored in.
 */
public interface TableLayout extends Namespace {

	public Map getCMPTypeMap();

	public boolean getCreateOnDeploy();

	public String getDataSourceJndiName();

	public String getDataSourcePassword();

	public String getDataSourcePrincipal();

	public boolean getDeleteOnUndeploy();

	/**
	 * Positions in this array are the field indices that TableKey and TableView work with.
	 */
	public TableField[] getFields();

	public TableKey getPrimaryKey();

	public TableView getTableView();

	public TableKey keyFor(TableLayout table);

	public void setAbstractSchemaName(String name);

	public void setCreateOnDeploy(boolean b);

	public void setDataSourceJndiName(String name);

	public void setDataSourcePassword(String password);

	public void setDataSourcePrincipal(String principal);

	public void setDeleteOnUndeploy(boolean b);

	public void setModelElements(ModelElement[] modelElements);

	public void setPrimaryKey(TableKey key);
}
