/*
 * Turns an interface description into a class definition that implements it with stub bodies. Each
 * constructor sets the package, either created from a name or taken from the interface, then runs
 * process. process calls the two subclass hooks before copying the interface's methods.
 */
package com.obnefen.jaxrpc.i.b.a;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.c.ClassDefinition;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;

import java.util.Iterator;

public abstract class BaseGenerator extends ClassDefinition implements ClassType {
	public BaseGenerator(String name, String packageName, a_2 aInterface) {
		super(name);

		setPackage(cFactory.createPackage(packageName));
		process(aInterface);
	}

	public BaseGenerator(String name, a_2 aInterface) {
		super(name);

		setPackage(aInterface.getPackage());
		process(aInterface);
	}

	protected abstract void addImplements(a_2 aInterface);

	protected abstract void addSpecificMethods(a_2 aInterface);

	/**
	 * Runs from the constructors, so the hooks execute before any subclass field initializer. The
	 * implemented types and the specific methods are added ahead of the interface's own methods.
	 */
	private void process(a_2 aInterface) {
		addImplements(aInterface);
		addSpecificMethods(aInterface);

		Iterator methods = aInterface.getMethods().iterator();
		while (methods.hasNext()) {
			JavaMethod method = (JavaMethod) methods.next();

			JavaType returnType = method.getReturnType();
			// A null return type, as on a reflected constructor, or void leaves the body unset.
			// Otherwise a default of "0" gives "return 0;" and a missing default gives "return
			// null;".
			if (returnType != null && !"void".equals(returnType.getName())) {
				String defaultValue = returnType.getDefaultValue();
				if (defaultValue == null) {
					defaultValue = "null";
				}

				StringBuffer body = new StringBuffer();
				body.append("return ");
				body.append(defaultValue);
				body.append(";");
				method.setBody(body.toString());
			}

			addMethod(method);
		}
	}
}
