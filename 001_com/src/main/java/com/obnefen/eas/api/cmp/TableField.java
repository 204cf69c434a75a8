package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;

public interface TableField extends ModelElement {

	public Class getJavaType();

	public String getMangledName();

	public String getSQLType();

	public boolean isAutoIncrement();

	public void setAutoIncrement(boolean flag);

	public void setJavaType(Class aClass);

	public void setMangledName(String name);

	public void setSQLType(String name);
}
