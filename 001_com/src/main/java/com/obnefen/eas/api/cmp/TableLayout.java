package com.obnefen.eas.api.cmp;

public interface TableLayout extends com.obnefen.eas.api.metamodel.Namespace {
	public java.util.Map getCMPTypeMap();
	public boolean getCreateOnDeploy();
	public java.lang.String getDataSourceJndiName();
	public java.lang.String getDataSourcePassword();
	public java.lang.String getDataSourcePrincipal();
	public boolean getDeleteOnUndeploy();
	public com.obnefen.eas.api.cmp.TableField[] getFields();
	public com.obnefen.eas.api.cmp.TableKey getPrimaryKey();
	public com.obnefen.eas.api.cmp.TableView getTableView();
	public com.obnefen.eas.api.cmp.TableKey keyFor(com.obnefen.eas.api.cmp.TableLayout tableLayout);
	public void setAbstractSchemaName(java.lang.String name);
	public void setCreateOnDeploy(boolean flag);
	public void setDataSourceJndiName(java.lang.String name);
	public void setDataSourcePassword(java.lang.String name);
	public void setDataSourcePrincipal(java.lang.String name);
	public void setDeleteOnUndeploy(boolean flag);
	public void setModelElements(com.obnefen.eas.api.metamodel.ModelElement[] modelElements);
	public void setPrimaryKey(com.obnefen.eas.api.cmp.TableKey tableKey);
}
