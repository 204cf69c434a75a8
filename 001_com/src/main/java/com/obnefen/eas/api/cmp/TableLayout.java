package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;

import java.util.Map;

public interface TableLayout extends Namespace {

	public Map getCMPTypeMap();

	public boolean getCreateOnDeploy();

	public String getDataSourceJndiName();

	public String getDataSourcePassword();

	public String getDataSourcePrincipal();

	public boolean getDeleteOnUndeploy();

	public TableField[] getFields();

	public TableKey getPrimaryKey();

	public TableView getTableView();

	public TableKey keyFor(TableLayout tableLayout);

	public void setAbstractSchemaName(String abstractSchemaName);

	public void setCreateOnDeploy(boolean createOnDeploy);

	public void setDataSourceJndiName(String dataSourceJndiName);

	public void setDataSourcePassword(String dataSourcePassword);

	public void setDataSourcePrincipal(String dataSourcePrincipal);

	public void setDeleteOnUndeploy(boolean deleteOnUndeploy);

	public void setModelElements(ModelElement[] modelElements);

	public void setPrimaryKey(TableKey primaryKey);
}
