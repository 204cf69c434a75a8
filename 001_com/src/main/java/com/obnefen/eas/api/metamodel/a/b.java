package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Predicate;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base implementation of <CODE>Namespace</CODE>: keeps the owned elements in
 * the order they were added.
 */
public abstract class b extends a implements Namespace {

	protected ArrayList modelElements = new ArrayList();

	/**
	 * Called before an element is added. Subclasses restrict the element types
	 * they accept; this one only rejects null.
	 */
	protected void checkElement(ModelElement element) {
		if (element == null)
			throw new IllegalArgumentException(getClass().getName() + " null element inserted");
	}

	public void addModelElement(ModelElement element) {
		checkElement(element);
		modelElements.add(element);
		element.setOwner(this);
	}

	public void removeModelElement(ModelElement element) {
		if (modelElements.remove(element) && element.getOwner() == this)
			element.setOwner(null);
	}

	/**
	 * Replaces all owned elements by the given ones.
	 */
	public void setModelElements(ModelElement[] elements) {
		Object[] old = modelElements.toArray();
		for (int i = 0; i < old.length; i++)
			removeModelElement((ModelElement) old[i]);
		for (int i = 0; i < elements.length; i++)
			addModelElement(elements[i]);
	}

	public ModelElement[] getModelElements() {
		return (ModelElement[]) modelElements.toArray(new ModelElement[modelElements.size()]);
	}

	public ModelElement selectModelElement(Predicate predicate) {
		Class type = predicate.baseType();
		for (Iterator i = modelElements.iterator(); i.hasNext();) {
			Object element = i.next();
			if ((type == null || type.isInstance(element)) && predicate.eval(element))
				return (ModelElement) element;
		}
		return null;
	}

	/**
	 * The array returned has the predicate's base type as component type when
	 * that is a model element type, so callers may cast it to that array type.
	 */
	public ModelElement[] selectModelElements(Predicate predicate) {
		Class type = predicate.baseType();
		ModelElement[] array;
		if (type != null && ModelElement.class.isAssignableFrom(type))
			array = (ModelElement[]) Array.newInstance(type, 0);
		else
			array = new ModelElement[0];
		return (ModelElement[]) selectModelElements(predicate, array);
	}

	public Object[] selectModelElements(Predicate predicate, Object[] array) {
		Class type = predicate.baseType();
		ArrayList result = new ArrayList();
		for (Iterator i = modelElements.iterator(); i.hasNext();) {
			Object element = i.next();
			if ((type == null || type.isInstance(element)) && predicate.eval(element))
				result.add(element);
		}
		return result.toArray(array);
	}

	/**
	 * Works on a copy, so visitors may add or remove elements meanwhile.
	 */
	public void visitChildren(MetaModelVisitor visitor) {
		Object[] elements = modelElements.toArray();
		for (int i = 0; i < elements.length; i++)
			((ModelElement) elements[i]).accept(visitor);
	}
}
