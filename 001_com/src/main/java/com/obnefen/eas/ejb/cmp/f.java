package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.ejb.metamodel.CMPEntityComponent;
import com.obnefen.eas.ejb.metamodel.FinderQuery;

import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Category;

/**
 * ejbSelect method returning a single value: runs the method's EJB QL query in the current
 * invocation and returns the first result, or throws ObjectNotFoundException when there is none.
 */
public class f extends d {

	private static final Category log = Category.getInstance(f.class.getName());

	final CMPEntityComponent component;
	final FinderQuery query;

	public f(CMPEntityComponent component, com.obnefen.util.b.a selectMethod, FinderQuery query) {
		super(selectMethod);
		this.component = component;
		this.query = query;
	}

	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {
		com.obnefen.eas.ejb.api.c invocation =
				(com.obnefen.eas.ejb.api.c) com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();

		if (invocation == null) {
			throw new EJBException("ejbSelect method " + method.getName() + " called outside an EJB invocation");
		}
		if (log.isDebugEnabled()) {
			log.debug("select " + method.getName() + " on " + component.getName());
		}
		return result(query.execute(args == null ? new Object[0] : args, invocation));
	}

	/**
	 * Turns the query's results into the method's return value.
	 */
	protected Object result(Iterator results) throws Exception {
		if (!results.hasNext()) {
			throw new ObjectNotFoundException("No result for " + method.getName() + " on " + component.getName());
		}
		return results.next();
	}
}
