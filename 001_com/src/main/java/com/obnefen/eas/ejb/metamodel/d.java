package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.a.TableFieldImpl;

import java.lang.reflect.Field;

/**
 * Table field of a container-managed entity with its run-time data: its index in the entity's CMP
 * state, and for a field inside an aggregate cmp-field, the field of the aggregate type it maps
 * to.
 */
public class d extends TableFieldImpl
{
	protected int index;
	protected Field cmpSubField;

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Position of this field's value in the CMP state array.
	 */
	public int getIndex() {
		return index;
	}

	public void setCMPSubField(Field field) {
		this.cmpSubField = field;
	}

	/**
	 * The field of the aggregate type holding this column's value; null outside aggregates.
	 */
	public Field getCMPSubField() {
		return cmpSubField;
	}
}
