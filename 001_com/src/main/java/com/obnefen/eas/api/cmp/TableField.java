package com.obnefen.eas.api.cmp;

import com.obnefen.eas.api.metamodel.ModelElement;

/**
 * A column of a table that CMP entities are stored in.
 */
public interface TableField extends ModelElement {

	public Class getJavaType();

	public String getMangledName();

	public String getSQLType();

	public boolean isAutoIncrement();

	public void setAutoIncrement(boolean b);

	public void setJavaType(Class type);

	public void setMangledName(String s);

	public void setSQLType(String type);
}
