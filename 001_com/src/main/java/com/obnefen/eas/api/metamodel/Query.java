package com.obnefen.eas.api.metamodel;

public interface Query extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getEJBQLExpression();
	public java.lang.reflect.Method getQueryMethod();
	public java.lang.String getSQLExpression();
	public java.lang.String getSignature();
	public boolean isDistinct();
	public void setDistinct(boolean flag);
	public void setEJBQLExpression(java.lang.String name);
	public void setFromClause(java.lang.String name);
	public void setObjectSelect(boolean flag);
	public void setOrderByClause(java.lang.String name);
	public void setQueryMethod(java.lang.reflect.Method method);
	public void setResultType(java.lang.Class[] classs);
	public void setResultTypeLocal(boolean flag);
	public void setSQLExpression(java.lang.String name);
	public void setSelectClause(java.lang.String name);
	public void setSelectedComponent(com.obnefen.eas.api.metamodel.EjbCmpEntityComponent ejbCmpEntityComponent);
	public void setSelectedField(com.obnefen.eas.api.cmp.TableField tableField);
	public void setSignature(java.lang.String name);
	public void setWhereClause(java.lang.String name);
}
