/*
 * Keeps an ordered, lazily created list of model elements and hands it out as arrays, either whole
 * or filtered by a predicate. Until the list exists, each read returns an empty result, and every
 * write except remove creates it first. Duplicates are kept, and returned arrays follow the order
 * in which elements were added.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.PolyReference;
import com.obnefen.eas.api.metamodel.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PolyReferenceImpl
	 implements PolyReference
{
	/**
	 * Stays null until the first add; clearing empties it but never sets it back to null.
	 */
	protected List				referees;
	
	
	public void addReferee(ModelElement e) {
		if (referees == null) {
			referees = new ArrayList();
		}
		referees.add(e);		
	}
		
	
	/**
	 * Drops only the first element equal to e; an absent element leaves the list unchanged.
	 */
	public void removeReferee(ModelElement e) {
		if (referees != null) {
			referees.remove(e);
		}
	}


	/**
	 * Replaces the contents with e in array order; e must not be null, since its length is read.
	 */
	public void setReferees(ModelElement[] e) {
		unsetReferees();
		int sz = e.length;
		for (int i=0 ; i < sz ; i++) {
			addReferee(e[i]);
		}
	}


	public ModelElement[] getReferees() {
		if (referees != null) {
			ModelElement[] m = new ModelElement[referees.size()];
			referees.toArray(m);
			return m;
		} else {
			return new ModelElement[0];
		}
	}


	/**
	 * Follows List.toArray: if m is long enough it is filled and the slot after the last element
	 * is nulled, otherwise a new array of m's runtime type is returned, so the cast holds. Before
	 * any add, m is nulled out and returned.
	 */
	public ModelElement[] getReferees(ModelElement[] m) {
		if (referees != null) {
			return (ModelElement[]) referees.toArray(m);
		} else {
			int sz = m.length;
			for (int i=0 ; i < sz ; i++) {
				m[i] = null;
			}
			return m;
		}
	}


	public void unsetReferees() {
		if (referees != null) {
			int sz = referees.size();
			for (int i=0 ; i < sz ; i++) {
				ModelElement me = (ModelElement) referees.get(i);
			}
			referees.clear();
		}
	}


	public ModelElement[] selectReferees(Predicate p) {
		if (referees != null) {
			ArrayList arr = new ArrayList();
			for (Iterator i=referees.iterator() ; i.hasNext() ; ) {
				Object obj = i.next();
				if (p.eval(obj)) {
					arr.add(obj);
				}
			}			
			ModelElement[] m = new ModelElement[arr.size()];			
			arr.toArray(m);
			return m;
		} else {
			return new ModelElement[0];
		} 		
	}


	/**
	 * Matches are gathered first, so m only needs to fit the filtered count to be reused.
	 */
	public ModelElement[] selectReferees(Predicate p, ModelElement[] m) {
		if (referees != null) {
			ArrayList arr = new ArrayList();
			for (Iterator i=referees.iterator() ; i.hasNext() ; ) {
				Object obj = i.next();
				if (p.eval(obj)) {
					arr.add(obj);
				}
			}			
			return (ModelElement[]) arr.toArray(m);
		} else {
			int sz = m.length;
			for (int i=0 ; i < sz ; i++) {
				m[i] = null;
			}
			return m;
		} 		
	}


	/**
	 * Returns the first element in list order that p accepts, or null when none does.
	 */
	public ModelElement selectReferee(Predicate p) {
		if (referees != null) {
			for (Iterator i=referees.iterator() ; i.hasNext() ; ) {
				Object obj = i.next();
				if (p.eval(obj)) {
					return (ModelElement) obj;
				}
			}			
			return null;
		} else {
			return null;
		} 		
	}

}
