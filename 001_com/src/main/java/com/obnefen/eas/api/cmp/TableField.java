package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;

public interface TableField extends ModelElement {

	public Class getJavaType();

	public String getMangledName();

	public String getSQLType();

	public boolean isAutoIncrement();

	public void setAutoIncrement(boolean autoIncrement);

	public void setJavaType(Class javaType);

	public void setMangledName(String mangledName);

	public void setSQLType(String sQLType);
}
