package com.obnefen.eas.api.cmp;

public interface TableField extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.Class getJavaType();
	public java.lang.String getMangledName();
	public java.lang.String getSQLType();
	public boolean isAutoIncrement();
	public void setAutoIncrement(boolean flag);
	public void setJavaType(java.lang.Class aClass);
	public void setMangledName(java.lang.String name);
	public void setSQLType(java.lang.String name);
}
