package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;

import java.lang.reflect.Method;

public interface EjbCmpEntityComponent extends EjbEntityComponent, Namespace, ModelElement {
	public static final String CMP_VERSION_1 = "1.x";
	public static final String CMP_VERSION_2 = "2.x";

	public void addEjbRelationshipRole(EjbRelationshipRole ejbRelationshipRole);

	public String getAbstractSchemaName();

	public CMPField[] getCMPFields();

	public String getCMPVersion();

	public EjbRelationshipRole getEjbRelationshipRoleByFieldName(String name);

	public Method getIsModifiedMethod();

	public CMPField[] getPrimaryKey();

	public boolean getPrimaryKeyIsSimple();

	public TableLayout getTableLayout();

	public TableView getTableView();

	public void setAbstractSchemaName(String name);

	public void setCMPVersion(String name);

	public void setIsModifiedMethod(Method method);

	public void setOptimisticLockField(TableField tableField);

	public void setPrimaryKey(CMPField[] cMPFields);

	public void setPrimaryKeyIsSimple(boolean flag);

	public void setUpdateValidateFields(CMPField[] cMPFields);

	public void setUseFinderPrefetch(boolean flag);

	public void setUseSelectForUpdate(boolean flag);

	public void setUseTransactionLocalDataCache(boolean flag);

	public void setValidateReads(String name);
}
