/*
 * Model of a container-managed persistence entity bean: abstract schema name, CMP version, fields
 * and primary key, relationship roles found by field name, the table layout and view it maps to,
 * and flags for how it reads, locks and caches rows.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;

import java.lang.reflect.Method;

/**
 * The ejb cmp entity component element of the deployment model.
 */
public interface EjbCmpEntityComponent extends EjbEntityComponent, Namespace, ModelElement {
	/**
	 * The two version values on offer; setCMPVersion takes a plain String, so the interface does
	 * not hold it to these two.
	 */
	public static final String CMP_VERSION_1 = "1.x";
	public static final String CMP_VERSION_2 = "2.x";

	public void addEjbRelationshipRole(EjbRelationshipRole role);

	public String getAbstractSchemaName();

	public CMPField[] getCMPFields();

	public String getCMPVersion();

	public EjbRelationshipRole getEjbRelationshipRoleByFieldName(String name);

	public Method getIsModifiedMethod();

	public CMPField[] getPrimaryKey();

	public boolean getPrimaryKeyIsSimple();

	public TableLayout getTableLayout();

	public TableView getTableView();

	public void setAbstractSchemaName(String abstractSchemaName);

	public void setCMPVersion(String cmpVersion);

	public void setIsModifiedMethod(Method isModifiedMethod);

	public void setOptimisticLockField(TableField optimisticLockField);

	public void setPrimaryKey(CMPField[] primaryKey);

	public void setPrimaryKeyIsSimple(boolean primaryKeyIsSimple);

	public void setUpdateValidateFields(CMPField[] updateValidateFields);

	public void setUseFinderPrefetch(boolean useFinderPrefetch);

	public void setUseSelectForUpdate(boolean useSelectForUpdate);

	public void setUseTransactionLocalDataCache(boolean useTransactionLocalCache);

	public void setValidateReads(String mode);
}
