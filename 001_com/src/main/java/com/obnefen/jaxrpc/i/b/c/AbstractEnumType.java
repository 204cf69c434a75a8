/*
 * Builds the model of a generated enumeration class whose instances wrap one value of a base type.
 * The constructor names the class and calls createBase. createBase adds, as source text, the
 * enumValue field, a static enumMap, a constructor that registers each instance, and the getValue,
 * fromValue, fromString, equals, hashCode and toString methods. Each addLabel call then adds a
 * static constant holding the raw value and a static instance built from it. Subclasses supply the
 * abstract hooks that wrap, decorate, cast and stringify values inside that text.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.JavaEnumeration;
import com.obnefen.jaxrpc.i.b.JavaField;

import java.io.File;

import javax.xml.namespace.QName;

/**
 * Represents Enumeration class in generated code
 */
public abstract class AbstractEnumType extends ClassDefinition implements JavaEnumeration {

    /**
     * Base type of the enumeration values; it types the enumValue field, the constructor and
     * fromValue parameters, and each label constant.
     */
    protected JavaType type;

    public AbstractEnumType(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package,
                            JavaType baseType, QName xmlType) {
        super(name);

        // - because this is a class name it should always start with uppercase
        String firstLetter = name.substring(0, 1);
        String restLetters = name.substring(1);
        firstLetter = firstLetter.toUpperCase();
        String result = firstLetter + restLetters;
        if (!result.equals(name)) {
            setName(result);
        }
        setPackage(_package);
        this.type = baseType;
        setXmlType(xmlType);

        // Runs last, because the generated members use the name and base type set above; the
        // abstract hooks it calls run before any subclass constructor body, so they must not rely
        // on subclass fields.
        createBase();
    }


    public void addLabel(com.obnefen.jaxrpc.f.e.XSDEnumeration label) {

        // The label's value names both generated fields, while the literal comes from the original
        // value when the label's value was overwritten.
        String constantName = label.getValue();

        String constantValue;

        if (label.isValueOverwritten()) {
        	constantValue = label.getOriginalValue();
        }
        else {
        	constantValue = label.getValue();
        }

        constantValue = decorateValue(constantValue);

        JavaField constant = null;

        // Only a java.lang.String base type gets its value wrapped in double quotes; e.g. label
        // RED yields _RED = "RED", while other types use the decorated value as a bare literal.
        if ("java.lang.String".equals(type.asFullyQualifiedName())) {
            constant = cFactory.createField("_" + constantName, type, "\"" + constantValue + "\"");
        } else {
            constant = cFactory.createField("_" + constantName, type, constantValue);
        }
        constant.setModifier(cFactory.createModifier("public"));
		constant.setStatic(true);
		constant.setFinal(true);
        addField(constant);

        // Its initializer calls the generated constructor, which puts the instance into enumMap so
        // fromValue can find it later; e.g. RED is built as new <class>(_RED).
        JavaField valueInstance = cFactory.createField(constantName, this, " new " + asFullyQualifiedName() + "(" + "_" + constantName + ")");
        valueInstance.setModifier(cFactory.createModifier("public"));
		valueInstance.setStatic(true);
		valueInstance.setFinal(true);
        addField(valueInstance);
    }

    protected void createBase() {
        JavaField field = cFactory.createField("enumValue", type, type.getDefaultValue());
        field.setModifier(cFactory.createModifier("protected"));
        addField(field);

        // The Map type's default value is the expression new java.util.HashMap(), so the static
        // enumMap starts empty in the generated class.
        ClassType map = cFactory.createClassType("Map", com.obnefen.jaxrpc.i.c.b.GeneratorConstants.javaUtilPackage, "new java.util.HashMap()", null);
        JavaField stat = cFactory.createField("enumMap", map, map.getDefaultValue());
        stat.setModifier(cFactory.createModifier("protected"));
        stat.setStatic(true);
        addField(stat);

        // Each generated instance registers itself in enumMap under getNewWrappedValue of its
        // value, which is the key that fromValue and fromString look up again.
        JavaMethod constructor = cFactory.createConstructor(name);
        constructor.setModifier(cFactory.createModifier("public"));
        constructor.addParameter(cFactory.createParameter("enumValue", type));
		constructor.setConstructor(true);
        StringBuffer body = new StringBuffer();
        body.append("this.enumValue = enumValue;");
        body.append("\n");
        body.append("enumMap.put(");
        body.append(getNewWrappedValue("enumValue"));
        body.append(", this);");
        constructor.setBody(body.toString());
        addMethod(constructor);

        JavaMethod getValue = cFactory.createMethod("getValue");
        getValue.setModifier(cFactory.createModifier("public"));
        getValue.setReturnType(type);
        getValue.setBody("return enumValue;");
        addMethod(getValue);

        // Generated fromValue returns the instance registered for the wrapped value, and throws
        // IllegalStateException for a value no label created.
        JavaMethod fromValue = cFactory.createMethod("fromValue");
        fromValue.setModifier(cFactory.createModifier("public"));
        fromValue.setStatic(true);
        fromValue.setReturnType(this);
        fromValue.addParameter(cFactory.createParameter("value", type));
        body = new StringBuffer();
        body.append(asFullyQualifiedName());
        body.append(" enumInstance = (");
        body.append(asFullyQualifiedName());
        body.append(") enumMap.get(");
        body.append(getNewWrappedValue("value"));
        body.append(");");
        body.append("\n");
        body.append("if (enumInstance == null) throw new java.lang.IllegalStateException();");
        body.append("\n");
        body.append("return enumInstance;");
        fromValue.setBody(body.toString());
        addMethod(fromValue);
        
        JavaMethod fromString = cFactory.createMethod("fromString");
        fromString.setModifier(cFactory.createModifier("public"));
        fromString.setStatic(true);
        fromString.setReturnType(this);
        fromString.addParameter(cFactory.createParameter("value", com.obnefen.jaxrpc.i.c.b.GeneratorConstants.javaLangString));
        body = new StringBuffer();
        // Generated fromString compares each map key's toString with the argument, casts the
        // matching key through getCast and resolves it with fromValue; if nothing matches, it
        // throws IllegalStateException.
        body.append("java.util.Iterator iter = enumMap.keySet().iterator();");
        body.append("\n");
        body.append("while (iter.hasNext()) {");
        body.append("\n");
        body.append("Object");
        body.append(" element = (");
        body.append("Object");
        body.append(") iter.next();");
        body.append("\n");
        body.append("if(element.toString().equals(value)) {");
        body.append("\n");
        body.append(getCast("element"));
        body.append("return fromValue(");
        body.append(getWrappedValue());
        body.append(");");
        body.append("\n");
        body.append("}");
        body.append("\n");
        body.append("}");
        body.append("\n");
        body.append("throw new java.lang.IllegalStateException();");
        fromString.setBody(body.toString());
        addMethod(fromString);
        

        JavaMethod equals = cFactory.createMethod("equals");
        equals.setModifier(cFactory.createModifier("public"));
        equals.setReturnType(cFactory.createPrimitiveType("boolean", "true", null));
        equals.addParameter(cFactory.createParameter("obj", com.obnefen.jaxrpc.i.c.b.GeneratorConstants.javaLangObject));
        // Generated equals is plain identity, matching the one static instance created per label.
        equals.setBody("return (obj == this);");
        addMethod(equals);

        JavaMethod hashCode = cFactory.createMethod("hashCode");
        hashCode.setModifier(cFactory.createModifier("public"));
        hashCode.setReturnType(cFactory.createPrimitiveType("int", "0", null));
        // Generated hashCode derives from toString, which is asString of enumValue.
        hashCode.setBody("return toString().hashCode();");
        addMethod(hashCode);

        JavaMethod toString = cFactory.createMethod("toString");
        toString.setModifier(cFactory.createModifier("public"));
        toString.setReturnType(com.obnefen.jaxrpc.i.c.b.GeneratorConstants.javaLangString);
        toString.setBody("return " + asString("enumValue") + ";");
        addMethod(toString);
    }

    /**
     * Hooks filled in by subclasses: wrapping a value as a map key, formatting a literal,
     * declaring the cast local and naming it, and rendering enumValue as a String.
     */
    protected abstract String getNewWrappedValue(String newValue);
    protected abstract String decorateValue(String value);
    protected abstract String getCast(String cast);
    protected abstract String getWrappedValue();
    protected abstract String asString(String value);
  
    
    public JavaType getType() {
    	return type;
    }
    
    public String asFileSystemPath() {
    	// Relative source path: the package's directory structure, the platform separator, then
    	// the class name plus .java.
    	return this._package.asDirStructure() + File.separator + this.getName() + ".java";
    }
    
}
