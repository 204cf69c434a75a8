/*
 * Describes one table column as plain settable properties: name, mangled name, Java type, SQL type
 * and an auto-increment flag. The column takes part in metamodel traversal through accept.
 */
package com.obnefen.eas.api.cmp.a;

/**
 * Actual implementation of TableField instances.
 */
public class TableFieldImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.cmp.TableField
{
	protected String name;
	protected String mangledName;
	protected Class javaType;
	protected String sqlType;
	/**
	 * Defaults to false, so a field is auto-incremented only after setAutoIncrement(true).
	 */
	protected boolean autoIncrement = false;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setMangledName(String s)
	{
		this.mangledName = s;
	}

	public String getMangledName()
	{
		return this.mangledName;
	}

	public void setJavaType(Class type)
	{
		this.javaType = type;
	}

	public Class getJavaType()
	{
		return this.javaType;
	}

	public void setSQLType(String type)
	{
		this.sqlType = type;
	}

	public String getSQLType()
	{
		return this.sqlType;
	}

	public void setAutoIncrement(boolean b)
	{
		this.autoIncrement = b;
	}

	public boolean isAutoIncrement()
	{
		return this.autoIncrement;
	}

	public String toString()
	{
		// Produces text such as "id:java.lang.Integer(SQL: INTEGER)"; it throws
		// NullPointerException if javaType was never set.
		return
			new StringBuffer()
			.append(this.name)
			.append(":").append(this.javaType.getName())
			.append("(").append("SQL: ").append(this.sqlType).append(")")
			.toString();
	}

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor)
	{
		// Visits only this node; unlike the table layout, it walks no children.
		visitor.visit(this);
	}

}
