/*
 * Declares a query of the deployment model, tied to a query method obtained through reflection. It
 * carries an EJB QL expression and an SQL expression, along with separate select, from, where and
 * order-by clauses. It also holds a distinct flag, an object-select flag, an array of result types
 * with a local flag, a signature string, and the CMP entity component and table field it selects.
 */
package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;

import java.lang.reflect.Method;

/**
 * The query element of the deployment model.
 */
public interface Query extends ModelElement {

	public String getEJBQLExpression();

	public Method getQueryMethod();

	public String getSQLExpression();

	public String getSignature();

	public boolean isDistinct();

	public void setDistinct(boolean distinct);

	public void setEJBQLExpression(String ejbqlExpression);

	public void setFromClause(String fromClause);

	public void setObjectSelect(boolean objectSelect);

	public void setOrderByClause(String orderByClause);

	public void setQueryMethod(Method queryMethod);

	public void setResultType(Class[] resultType);

	public void setResultTypeLocal(boolean resultTypeLocal);

	public void setSQLExpression(String sqlExpression);

	public void setSelectClause(String selectClause);

	public void setSelectedComponent(EjbCmpEntityComponent selectedComponent);

	public void setSelectedField(TableField selectedField);

	public void setSignature(String signature);

	public void setWhereClause(String whereClause);
}
