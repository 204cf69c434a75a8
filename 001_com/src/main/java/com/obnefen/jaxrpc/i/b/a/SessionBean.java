/*
 * Generates a session-bean class that implements both the given interface and
 * javax.ejb.SessionBean. It gains the EJB lifecycle methods before BaseGenerator adds the
 * interface's stubs.
 */
package com.obnefen.jaxrpc.i.b.a;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaMethod;

import java.util.ArrayList;
import java.util.List;

public class SessionBean extends BaseGenerator {
	public SessionBean(String name, String packageName, a_2 aInterface) {
		super(name, packageName, aInterface);
	}

	public SessionBean(String name, a_2 aInterface) {
		super(name, aInterface);
	}

	protected void addImplements(a_2 aInterface) {
		a_2 sessionBean = cFactory
				.createInterface("SessionBean", cFactory.createPackage("javax.ejb"));
		List imple = new ArrayList();
		imple.add(aInterface);
		imple.add(sessionBean);

		setImplements(imple);
	}

	/**
	 * These methods are added directly, outside BaseGenerator's loop, so none of them receives a
	 * generated return body. setSessionContext takes one parameter named sc of type
	 * javax.ejb.SessionContext.
	 */
	protected void addSpecificMethods(a_2 aInterface) {
		addMethod(cFactory.createMethod("ejbCreate"));
		addMethod(cFactory.createMethod("ejbActivate"));
		addMethod(cFactory.createMethod("ejbRemove"));
		addMethod(cFactory.createMethod("ejbPassivate"));
		JavaMethod method = cFactory.createMethod("setSessionContext");
		method.addParameter(cFactory.createParameter("sc", cFactory
				.createClassType("SessionContext", cFactory.createPackage("javax.ejb"), null)));

		addMethod(method);
	}

}
