/*
 * Builds a class definition that implements exactly the given interface, with one stub per
 * interface method. The package is either created from a name or copied from the interface.
 * process then sets the implements list and adds each method, after giving non-void ones a body
 * that returns a default value.
 */
package com.obnefen.jaxrpc.i.b.a;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.c.ClassDefinition;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelegateGenerator extends ClassDefinition implements ClassType {
	public DelegateGenerator(String name, String packageName, a_2 aInterface) {
		super(name);

		setPackage(cFactory.createPackage(packageName));
		process(aInterface);
	}

	public DelegateGenerator(String name, a_2 aInterface) {
		super(name);

		setPackage(aInterface.getPackage());
		process(aInterface);
	}

	private void process(a_2 aInterface) {
		List implements_ = new ArrayList();
		implements_.add(aInterface);

		setImplements(implements_);

		// setBody is applied to the very objects getMethods() returns before they are added. With
		// a ReflectedClass source those objects are fresh on each call, and its constructors come
		// through too but get no body because their return type is null.
		Iterator methods = aInterface.getMethods().iterator();
		while (methods.hasNext()) {
			JavaMethod method = (JavaMethod) methods.next();

			JavaType returnType = method.getReturnType();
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
