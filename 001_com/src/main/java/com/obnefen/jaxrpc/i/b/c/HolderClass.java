/*
 * Builds a holder class for a base type. The name is the base name plus Holder with the first
 * letter upper-cased, and the package is the base package plus .holders. addBody then adds the
 * Holder interface, a public value field and two constructors. Both constructors end in addBody,
 * which needs the name and baseType already set.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

public class HolderClass extends ClassDefinition implements com.obnefen.jaxrpc.i.b.JavaHolder {

	public HolderClass(ClassType baseType) {
       super(new StringBuffer(String.valueOf(baseType.getName())).append("Holder").toString());

        /*
         * Capitalize first letter
         */
		String capitalizedName = name.substring(0, 1).toUpperCase()
				+ name.substring(1);
		if (!capitalizedName.equals(name)) {

			setName(capitalizedName);
		}

		this.baseType = baseType;

		// The package text comes from toString of the base package, so base package com.acme gives
		// com.acme.holders.
		String basePackage = baseType.getPackage().toString();

		setPackage(cFactory.createPackage(new StringBuffer(String.valueOf(basePackage)).append(".holders").toString()));

		addBody();
	}

	public HolderClass(com.obnefen.jaxrpc.i.b.ArrayType complexBaseType, String baseName,
			String basePackageName) {
		super(new StringBuffer(String.valueOf(baseName)).append("Holder").toString());

		/*
		 * Capitalize first letter
		 */
		String capitalizedName = name.substring(0, 1).toUpperCase()
				+ name.substring(1);
		if (!capitalizedName.equals(name)) {

			setName(capitalizedName);
		}

		this.baseType = complexBaseType;

		setPackage(cFactory.createPackage(new StringBuffer(String.valueOf(basePackageName)).append(".holders").toString()));

		addBody();
	}

	protected void addBody() {
		addImplement(cFactory.createInterface("Holder", cFactory.createPackage("javax.xml.rpc.holders")));

		setModifier(cFactory.createModifier("public"));

		setFinal(true);

		// The field is typed by baseType and starts at null.
		com.obnefen.jaxrpc.i.b.JavaField field = cFactory.createField("value", baseType, "null");
		field.setModifier(cFactory.createModifier("public"));

		addField(field);

		// Constructors are named by getName, so the capitalized name must be set before addBody
		// runs.
		com.obnefen.jaxrpc.i.b.JavaMethod constructor = cFactory.createConstructor(getName());
		constructor.setBody("this.value = null;");

		addMethod(constructor);

		constructor = cFactory.createConstructor(getName());
		constructor.addParameter(cFactory.createParameter("value", baseType));
		constructor.setBody("this.value = value;");

		addMethod(constructor);
	}

	public JavaType getBaseType() {
		return this.baseType;
	}

	protected JavaType baseType;

	/**
	 * Ignored; the constructors fix the package.
	 */
	public void setBasePackage(com.obnefen.jaxrpc.i.b.JavaPackage basePackage) {
	}
}
