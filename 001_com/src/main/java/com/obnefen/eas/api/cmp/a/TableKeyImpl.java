package com.obnefen.eas.api.cmp.a;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of table keys. The key's fields stay owned by the
 * table; the key only refers to them.
 */
public class TableKeyImpl extends com.obnefen.eas.api.metamodel.a.a implements TableKey
{
	protected ArrayList fields = new ArrayList();
	protected TableLayout targetTable;
	protected Class compoundPrimaryKeyClass;
	protected Class simplePrimaryKeyClass;

	public TableLayout getTableLayout()
	{
		return (TableLayout) getOwner();
	}

	public TableView getTableView()
	{
		return getTableLayout().getTableView();
	}

	public void setTargetTable(TableLayout table)
	{
		this.targetTable = table;
	}

	public TableLayout getTargetTable()
	{
		return targetTable;
	}

	public void addField(TableField field)
	{
		fields.add(field);
	}

	public void removeField(TableField field)
	{
		fields.remove(field);
	}

	public void setFields(TableField[] fields)
	{
		this.fields = new ArrayList(Arrays.asList(fields));
	}

	public TableField[] getFields()
	{
		return (TableField[]) fields.toArray(new TableField[fields.size()]);
	}

	public void setCompoundPrimaryKeyClass(Class pkClass)
	{
		this.compoundPrimaryKeyClass = pkClass;
	}

	public Class getCompoundPrimaryKeyClass()
	{
		return compoundPrimaryKeyClass;
	}

	public void setSimplePrimaryKeyClass(Class pkClass)
	{
		this.simplePrimaryKeyClass = pkClass;
	}

	public Class getSimplePrimaryKeyClass()
	{
		return simplePrimaryKeyClass;
	}

	public int getFieldCount()
	{
		return fields.size();
	}

	/**
	 * Fields are matched by identity against the fields of the owning table; a
	 * field the table does not hold gives -1.
	 */
	public int[] getFieldIndices()
	{
		TableField[] tableFields = getTableLayout().getFields();
		int[] indices = new int[fields.size()];
		for (int i = 0; i < indices.length; i++)
		{
			indices[i] = -1;
			for (int j = 0; j < tableFields.length; j++)
				if (tableFields[j] == fields.get(i))
				{
					indices[i] = j;
					break;
				}
		}
		return indices;
	}

	public Object[] extractPKFields(Object[] state)
	{
		int[] indices = getFieldIndices();
		Object[] values = new Object[indices.length];
		for (int i = 0; i < indices.length; i++)
			values[i] = state[indices[i]];
		return values;
	}

	/**
	 * A simple primary key is the value of the single key field; the fields of a
	 * compound primary key class are read by the names of the key's fields.
	 */
	public KeyValue createKeyValue(Object primaryKey)
	{
		if (primaryKey instanceof KeyValue)
			return createKeyValue((KeyValue) primaryKey);
		if (primaryKey instanceof Object[])
			return createKeyValue((Object[]) primaryKey);
		if (compoundPrimaryKeyClass == null)
			return new Value(new Object[] { primaryKey });

		Object[] values = new Object[fields.size()];
		try
		{
			for (int i = 0; i < values.length; i++)
			{
				Field f = compoundPrimaryKeyClass.getField(((TableField) fields.get(i)).getName());
				values[i] = f.get(primaryKey);
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Can't read primary key fields of " + primaryKey + ": " + e);
		}
		return new Value(values);
	}

	public KeyValue createKeyValue(Object[] fieldValues)
	{
		return new Value(fieldValues);
	}

	public KeyValue createKeyValue(KeyValue keyValue)
	{
		return new Value(keyValue.getFieldValues());
	}

	public void accept(MetaModelVisitor visitor)
	{
		visitor.visit(this);
	}

	/**
	 * Key values are equal when they belong to the same key and hold equal values.
	 */
	protected class Value implements KeyValue
	{
		protected Object[] values;

		protected Value(Object[] values)
		{
			this.values = values;
		}

		public TableKey getKey()
		{
			return TableKeyImpl.this;
		}

		/**
		 * The single value of a simple key, or a new instance of the compound
		 * primary key class with its public fields set.
		 */
		public Object toPrimaryKey()
		{
			if (compoundPrimaryKeyClass == null)
				return values[0];
			try
			{
				Object pk = compoundPrimaryKeyClass.newInstance();
				for (int i = 0; i < values.length; i++)
					compoundPrimaryKeyClass.getField(((TableField) fields.get(i)).getName()).set(pk, values[i]);
				return pk;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Can't build primary key of class " + compoundPrimaryKeyClass.getName() + ": " + e);
			}
		}

		public Object getFieldValue(int fieldIndex)
		{
			return values[fieldIndex];
		}

		public Object[] getFieldValues()
		{
			return values;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof KeyValue))
				return false;
			KeyValue other = (KeyValue) o;
			return other.getKey() == getKey() && Arrays.equals(values, other.getFieldValues());
		}

		public int hashCode()
		{
			int h = 0;
			for (int i = 0; i < values.length; i++)
				h = 31 * h + (values[i] == null ? 0 : values[i].hashCode());
			return h;
		}

		public String toString()
		{
			return getKey().getName() + Arrays.asList(values);
		}
	}
}
