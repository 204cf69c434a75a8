/*
 * Models a generated JavaBean class in which each added field becomes a protected property with
 * accessors, recorded in propertyMap and in the list of getter names. Bean, attribute and
 * extension fields differ only in bookkeeping: a counter, the attributeFields list and the
 * extensionField reference. Lookups of properties, bean-field counts and the extension field also
 * consult supertypes from getExtends that are beans. Two maps, filled by initializeNameMappings,
 * translate between XML element names and Java variable names.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.eas.api.metamodel.VariableMapping;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaBean;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.JavaField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class BeanType extends ClassDefinition implements JavaBean {
	
	protected LinkedList getterMethodNames;
	protected LinkedList attributeFields;
	protected Map propertyMap;
	protected Map xmlName2JavaNameMap;
	protected Map javaName2XmlNameMap;
	
	private int numberOfBeanFields;
	private com.obnefen.jaxrpc.i.b.Parameter extensionField;
	
	/**
	 * Copies by reference: the new bean shares its maps, lists, methods and fields with _old, so
	 * later changes made through either bean show in both.
	 */
	public BeanType(BeanType _old) {
		super(_old.name);
		setXmlType(_old.xmlType);
		
		this.propertyMap = _old.propertyMap;
		this.xmlName2JavaNameMap = _old.xmlName2JavaNameMap;
		this.javaName2XmlNameMap = _old.javaName2XmlNameMap;
		
		this.getterMethodNames = _old.getterMethodNames;
		this.attributeFields = _old.attributeFields;
		this.numberOfBeanFields = _old.numberOfBeanFields;
		this.extensionField = _old.extensionField;
		
		this._package = _old._package;
		this._extends = _old._extends;
		this.methods = _old.methods;
		this.modifier = _old.modifier;
		this.defaultValue = _old.defaultValue;
		this.fields = _old.fields;
		this._implements =_old._implements;
	}
	
	public BeanType(String name, QName xmlType) {
		super(name);
		// Capitalizes the first letter of a non-empty name; e.g. "person" becomes "Person".
		String firstLetter = name.substring(0,1);
		String restLetters = name.substring(1);
		firstLetter = firstLetter.toUpperCase();
		String result = firstLetter + restLetters;
		if(!result.equals(name)) {
			setName(result);
		}
		setXmlType(xmlType);
		this.getterMethodNames = new LinkedList();
		this.attributeFields = new LinkedList();
		this.numberOfBeanFields = 0;
		this.extensionField = null;
		
		this.propertyMap = new HashMap();
		this.xmlName2JavaNameMap = new HashMap();
		this.javaName2XmlNameMap = new HashMap();
	}
	
	public BeanType(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package, QName xmlType) {
		this(name, xmlType);
		setPackage(_package);
	}
	
	/**
	 * Only bean fields increase numberOfBeanFields; attribute fields go through addField without
	 * being counted.
	 */
	public void addBeanField(com.obnefen.jaxrpc.i.b.Parameter field) {
		addField(field);
		this.numberOfBeanFields++;
	}
	
	/**
	 * Adds the property first, then the setter and getter; FaultType overrides this to leave out
	 * the setter.
	 */
	protected void addField(com.obnefen.jaxrpc.i.b.Parameter field) {
		addProperty(field);
		addSetterMethod(field);
		addGetterMethod(field);
	}
	
	protected void addProperty(com.obnefen.jaxrpc.i.b.Parameter field) {
		// The field starts at its type's default value and keeps the parameter's nilable flag; a
		// later field with the same name replaces the earlier type in propertyMap.
		JavaField pr = cFactory.createField(field.getName(), field.getType(), field.getType().getDefaultValue());
		pr.setNilable(field.isNilable());
		pr.setModifier(cFactory.createModifier("protected"));
		addField(pr);
		propertyMap.put(field.getName(), field.getType());
	}
	
	protected void addGetterMethod(com.obnefen.jaxrpc.i.b.Parameter field) {
		String prefix;
		// Only a type named exactly boolean gets the is prefix; e.g. field active yields isActive,
		// and both isActive and getActive are recorded as getter names, though only isActive is
		// generated.
		if(field.getType().getName().equals("boolean")) prefix = "is";
		else prefix = "get";
		
		JavaMethod method = cFactory.createMethod(prefix + this.convertToMethodPartName(field.getName()),field);
		method.setModifier(cFactory.createModifier("public"));
		StringBuffer body = new StringBuffer();
		body.append("return ");
		body.append(field.getName());
		body.append(";");
		method.setBody(body.toString());
		addMethod(method);
		
		this.getterMethodNames.addLast(prefix + this.convertToMethodPartName(field.getName()));
		
		//if prefix is "is" get method should also accept "get" prefix
		if("is".equals(prefix)) {
			this.getterMethodNames.addLast("get" + this.convertToMethodPartName(field.getName()));
		}
		
	}

	protected void addSetterMethod(com.obnefen.jaxrpc.i.b.Parameter field) {
		// The return type comes from a nameless void parameter, so the setter returns nothing;
		// e.g. field name yields setName, whose body is this.name = name.
		com.obnefen.jaxrpc.i.b.Parameter param = cFactory.createParameter("", cFactory.createPrimitiveType("void", "", null));

		JavaMethod method = cFactory.createMethod("set" + convertToMethodPartName(field.getName()), param);
		method.addParameter(field);
		method.setModifier(cFactory.createModifier("public"));

		StringBuffer body = new StringBuffer();
		body.append("this.");
		body.append(field.getName());
		body.append(" = ");
		body.append(field.getName());
		body.append(";");

		method.setBody(body.toString());
		addMethod(method);
	} 
	
	protected String convertToMethodPartName(String fieldName) {
		// Throws on an empty field name.
		String first = fieldName.substring(0, 1);
		String rest = fieldName.substring(1);
		first = first.toUpperCase();
		return first + rest;
	}
	
	public Iterator getGetterMethodNames() {
		return this.getterMethodNames.iterator();
	}

	/**
	 * Checks this bean's own properties first, then asks each JavaBean supertype in getExtends
	 * order and returns the first non-null type, or null if none has it.
	 */
	public JavaType getProperty(String name) {
		JavaType result = null;
		result = (JavaType)this.propertyMap.get(name);
		if(result != null) {
			return result;
		}
		List superTypes = this.getExtends();
		Iterator it = superTypes.iterator();
		ClassType element = null;
		while(it.hasNext()) {
			element = (ClassType)it.next();
			if(element instanceof JavaBean) {
				result = ((JavaBean)element).getProperty(name);
				if(result != null) {
					return result;
				}
			}
		}
		return null;
	}
	
	public void addBeanAttributeField(com.obnefen.jaxrpc.i.b.Parameter field) {
		this.attributeFields.add(field);
		addField(field);
	}
	
	public boolean isAttributeField(String name) {
		if(hasAttributeFields()) {
			Iterator it = this.attributeFields.iterator();
			com.obnefen.jaxrpc.i.b.Parameter field;
			while(it.hasNext()) {
				field = (com.obnefen.jaxrpc.i.b.Parameter)it.next();
				if(field.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasAttributeFields() {
		if(this.attributeFields.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public Iterator attributeFields() {
		return this.attributeFields.iterator();
	}
	
	/**
	 * Adds each direct BeanType supertype's own counter, not that supertype's inherited count;
	 * e.g. 2 own fields plus a parent with 3 gives 5.
	 */
	public int getNumberOfBeanFields() {
		int result = this.numberOfBeanFields;
		Iterator it = this.getExtends().iterator();
		ClassType element;
		while(it.hasNext()) {
			element = (ClassType)it.next();
			if(element instanceof BeanType) {
				result += ((BeanType)element).numberOfBeanFields;
			}
		}
		return result;
	}
	
	/**
	 * Looks up only this bean's own extension field, through getProperty; it returns null when
	 * only a supertype declares one.
	 */
	public JavaType getExtentionField() {
		if(extensionField!=null)
		return getProperty(extensionField.getName());
		else return null;
	}


	/**
	 * Falls back to the first BeanType supertype and returns its answer, even null, without trying
	 * later supertypes.
	 */
	public String getExtentionFieldName() {
		if(extensionField!=null)
			return extensionField.getName();
			else {
				Iterator it = this.getExtends().iterator();
				ClassType element;
				while(it.hasNext()) {
					element = (ClassType)it.next();
					if(element instanceof BeanType) {
						return ((BeanType)element).getExtentionFieldName();
					}
				}
			}
			return null;
	}
	
	public void addBeanExtensionField(com.obnefen.jaxrpc.i.b.Parameter field) {
		this.addBeanField(field);
		this.extensionField = field;
	}
	
	public boolean hasExtensionField() {
		if(this.extensionField != null) {
			return true;
		}
		else {
			// As in getExtentionFieldName, only the first BeanType supertype is consulted.
			Iterator it = this.getExtends().iterator();
			ClassType element;
			while(it.hasNext()) {
				element = (ClassType)it.next();
				if(element instanceof BeanType) {
					return ((BeanType)element).hasExtensionField();
				}
			}
			return false;
		}
	}
	
	/**
	 * hasExtensionField and getExtentionFieldName follow the same supertype path, so the name
	 * compared comes from the bean that declared the field.
	 */
	public boolean isExtentionField(String name) {
		if(this.hasExtensionField()) {
			// the extension field may be declared by a super type
			return this.getExtentionFieldName().equals(name);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Falls back to the given name when no mapping exists, so an unmapped name is the same in XML
	 * and Java.
	 */
	public String getPropertyJavaName(String xmlName) {
		if (xmlName2JavaNameMap.containsKey(xmlName))
			return (String) xmlName2JavaNameMap.get(xmlName);
		else
			return xmlName;
	}
	
	
	public String getPropertyXmlName(String javaName) {
		if (javaName2XmlNameMap.containsKey(javaName))
			return (String)javaName2XmlNameMap.get(javaName);
		else
			return javaName;
	}
	
	
	/**
	 * Stores a pair in both directions only when both names are present and differ, e.g. XML
	 * first-name and Java firstName; a repeated name keeps the later pair.
	 */
	public void initializeNameMappings(VariableMapping[] varMap) {
		if (varMap.length > 0) {
			for (int i = 0; i < varMap.length; i++) {
				String javaName = varMap[i].getJavaVariableName();
				String xmlName = varMap[i].getXMLElementName();
				if (javaName != null && xmlName != null && !javaName.equals(xmlName)) {
					xmlName2JavaNameMap.put(xmlName, javaName);
					javaName2XmlNameMap.put(javaName, xmlName);
				}
			}
		}
	}

}
