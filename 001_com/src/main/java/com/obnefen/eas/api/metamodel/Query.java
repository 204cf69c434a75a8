package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.cmp.TableField;

import java.lang.reflect.Method;

public interface Query extends ModelElement {

	public String getEJBQLExpression();

	public Method getQueryMethod();

	public String getSQLExpression();

	public String getSignature();

	public boolean isDistinct();

	public void setDistinct(boolean flag);

	public void setEJBQLExpression(String name);

	public void setFromClause(String name);

	public void setObjectSelect(boolean flag);

	public void setOrderByClause(String name);

	public void setQueryMethod(Method method);

	public void setResultType(Class[] classs);

	public void setResultTypeLocal(boolean flag);

	public void setSQLExpression(String name);

	public void setSelectClause(String name);

	public void setSelectedComponent(EjbCmpEntityComponent ejbCmpEntityComponent);

	public void setSelectedField(TableField tableField);

	public void setSignature(String name);

	public void setWhereClause(String name);
}
