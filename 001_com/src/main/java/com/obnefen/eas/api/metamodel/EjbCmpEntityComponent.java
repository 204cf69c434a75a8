package com.obnefen.eas.api.metamodel;

public interface EjbCmpEntityComponent extends com.obnefen.eas.api.metamodel.EjbEntityComponent, com.obnefen.eas.api.metamodel.Namespace, com.obnefen.eas.api.metamodel.ModelElement {
	public static final java.lang.String CMP_VERSION_1 = "1.x";
	public static final java.lang.String CMP_VERSION_2 = "2.x";
	public void addEjbRelationshipRole(com.obnefen.eas.api.metamodel.EjbRelationshipRole ejbRelationshipRole);
	public java.lang.String getAbstractSchemaName();
	public com.obnefen.eas.api.metamodel.CMPField[] getCMPFields();
	public java.lang.String getCMPVersion();
	public com.obnefen.eas.api.metamodel.EjbRelationshipRole getEjbRelationshipRoleByFieldName(java.lang.String name);
	public java.lang.reflect.Method getIsModifiedMethod();
	public com.obnefen.eas.api.metamodel.CMPField[] getPrimaryKey();
	public boolean getPrimaryKeyIsSimple();
	public com.obnefen.eas.api.cmp.TableLayout getTableLayout();
	public com.obnefen.eas.api.cmp.TableView getTableView();
	public void setAbstractSchemaName(java.lang.String name);
	public void setCMPVersion(java.lang.String name);
	public void setOptimisticLockField(com.obnefen.eas.api.cmp.TableField tableField);
	public void setPrimaryKey(com.obnefen.eas.api.metamodel.CMPField[] cMPFields);
	public void setPrimaryKeyIsSimple(boolean flag);
	public void setUpdateValidateFields(com.obnefen.eas.api.metamodel.CMPField[] cMPFields);
	public void setUseFinderPrefetch(boolean flag);
	public void setUseSelectForUpdate(boolean flag);
	public void setUseTransactionLocalDataCache(boolean flag);
	public void setValidateReads(java.lang.String name);
}
