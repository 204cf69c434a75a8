/*
 * Builds a tag library model from the elements of a tag library descriptor, with one visit method
 * per element kind, each called with the DOM element being read. visitTaglib must run first: it
 * creates the library, keeps it in the shared tagLib field and installs it as the model builder's
 * top namespace. The validator, listener, tag, tag-file and function visits then add to that
 * library. Attribute and variable visits find their owning tag through the model builder, by the
 * name child of the enclosing element, so that tag must already be known there. Class names become
 * classes through the factory, and some bad input is logged and skipped rather than thrown.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagAttribute;
import com.obnefen.eas.api.metamodel.TagFunction;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TagValidator;
import com.obnefen.eas.api.metamodel.TagVariable;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class i extends k {

	/**
	 * Library being filled; null until visitTaglib runs, and replaced each time it runs.
	 */
	protected TagLibrary tagLib;

	private static final Category log = Category.getInstance(i.class);

	public i(MetaModelFactory mf, ModelBuilder mb) {
		super(mf, mb);
	}

	public TagLibrary getTagLibrary() {
		return tagLib;
	}

	/**
	 * Each version element falls back to its older unhyphenated name when the hyphenated one is
	 * absent, and description falls back to info.
	 */
	public void visitTaglib(Element e) {
		tagLib = factory.createTagLibrary();
		setTop(tagLib);
		String tlibVersion = getTextChild(e, "tlib-version");
		if (tlibVersion == null)
			tlibVersion = getTextChild(e, "tlibversion");
		tagLib.setTagLibraryVersion(tlibVersion);
		String jspVersion = getTextChild(e, "jsp-version");
		if (jspVersion == null)
			jspVersion = getTextChild(e, "jspversion");
		tagLib.setJSPVersion(jspVersion);
		tagLib.setName(getTextChild(e, "short-name"));
		tagLib.setURI(getTextChild(e, "uri"));
		tagLib.setDisplayName(getTextChild(e, "display-name"));
		tagLib.setSmallIcon(getTextChild(e, "small-icon"));
		tagLib.setLargeIcon(getTextChild(e, "large-icon"));
		String description = getTextChild(e, "description");
		if (description == null)
			description = getTextChild(e, "info");
		tagLib.setDescription(description);
	}

	public void visitValidator(Element e) {
		TagValidator validator = factory.createTagValidator();
		tagLib.addModelElement(validator);
		String validatorClassName = getTextChild(e, "validator-class");
		Class validatorClass = factory.loadClass(validatorClassName);
		validator.setValidatorClass(validatorClass);
	}

	public void visitInitParam(Element e) {
		// Init params go to the validator the library already holds, so this relies on
		// visitValidator having run for the current library.
		TagValidator validator = tagLib.getValidator();
		String paramName = getTextChild(e, "param-name");
		String paramValue = getTextChild(e, "param-value");
		validator.addInitParam(paramName, paramValue);
	}

	public void visitListener(Element e) {
		String listenerClassName = getTextChild(e, "listener-class");
		tagLib.addListenerClass(factory.loadClass(listenerClassName));
	}

	public void visitTag(Element e) {
		Tag tag = factory.createTag();
		String name = getTextChild(e, "name");
		tag.setName(name);
		// The tag joins the library by name before its classes are loaded; a tei class is set only
		// when a non-empty name is given under either element name.
		tagLib.addModelElement(tag);
		String tagClassName = getTextChild(e, "tag-class");
		if (tagClassName == null)
			tagClassName = getTextChild(e, "tagclass");
		Class tagClass = factory.loadClass(tagClassName);
		tag.setTagClass(tagClass);
		String teiClassName = getTextChild(e, "tei-class");
		if (teiClassName == null)
			teiClassName = getTextChild(e, "teiclass");
		if (teiClassName != null && teiClassName.length() > 0) {
			Class teiClass = factory.loadClass(teiClassName);
			tag.setTEIClass(teiClass);
		}
		String bodyContent = getTextChild(e, "body-content");
		if (bodyContent == null)
			bodyContent = getTextChild(e, "bodycontent");
		// Body content missing under both names, or empty, defaults to JSP.
		if (bodyContent == null || bodyContent.length() == 0)
			bodyContent = "JSP";
		tag.setBodyContent(bodyContent);
		// Only the text true, in any letter case, enables dynamic attributes; they are switched
		// off again, with an error logged, when the tag class does not implement
		// DynamicAttributes.
		boolean dynamicAttributes = "true"
				.equalsIgnoreCase(getTextChild(e, "dynamic-attributes"));
		if (dynamicAttributes
				&& !DynamicAttributes.class.isAssignableFrom(tagClass)) {
			log.error((new StringBuffer()).append("Class ").append(tagClass)
					.append(" does not implement ").append(DynamicAttributes.class.getName()).toString());
			dynamicAttributes = false;
		}
		tag.setDynamicAttributesEnabled(dynamicAttributes);
	}

	public void visitTagFile(Element e) {
		Tag tag = factory.createTag();
		// A tag file carries a path instead of a handler class.
		tag.setTagFile(true);
		String name = getTextChild(e, "name");
		tag.setName(name);
		String path = getTextChild(e, "path");
		tag.setTagFilePath(path);
		tagLib.addModelElement(tag);
	}

	public void visitAttribute(Element e) {
		TagAttribute att = factory.createTagAttribute();
		// The owning tag comes from the enclosing element's name child: an attribute inside a tag
		// named loop is added to whatever Tag the model builder finds for loop.
		Element parent = getParent(e);
		Tag tag = getTagByName(getTextChild(parent, "name"));
		tag.addModelElement(att);
		String attName = getTextChild(e, "name");
		att.setName(attName);
		String required = getTextChild(e, "required");
		// required, rtexprvalue and fragment are true only for the exact texts true or yes; any
		// other text, or a missing element, gives false.
		att.setRequired("true".equals(required) || "yes".equals(required));
		String rtexprvalue = getTextChild(e, "rtexprvalue");
		att.setRTExprValue("true".equals(rtexprvalue)
				|| "yes".equals(rtexprvalue));
		String typeName = getTextChild(e, "type");
		// Without a type element the attribute is typed as String.
		Class type = String.class;
		if (typeName != null)
			type = factory.loadClass(typeName);
		att.setType(type);
		String fragment = getTextChild(e, "fragment");
		att.setFragment("true".equals(fragment) || "yes".equals(fragment));
	}

	public void visitVariable(Element e) {
		TagVariable var = factory.createTagVariable();
		Element parent = getParent(e);
		String parentName = getTextChild(parent, "name");
		Tag tag = getTagByName(parentName);
		tag.addModelElement(var);
		String varName = getTextChild(e, "name-given");
		// name-given wins; name-from-attribute is read only when name-given is absent.
		if (varName != null) {
			var.setName(varName);
		} else {
			String nameFromAttribute = getTextChild(e, "name-from-attribute");
			var.setNameFromAttribute(nameFromAttribute);
		}
		String varClassName = getTextChild(e, "variable-class");
		Class varClass = String.class;
		if (varClassName != null)
			varClass = factory.loadClass(varClassName);
		var.setVariableClass(varClass);
		String declare = getTextChild(e, "declare");
		// Only the exact text false turns declaration off; a missing or different value leaves it
		// on.
		if (declare != null && "false".equals(declare))
			var.setDeclare(false);
		else
			var.setDeclare(true);
		String scope = getTextChild(e, "scope");
		// AT_BEGIN maps to 1 and AT_END to 2; any other text, or no scope element, gives 0.
		if ("AT_BEGIN".equals(scope))
			var.setScope(1);
		else if ("AT_END".equals(scope))
			var.setScope(2);
		else
			var.setScope(0);
	}

	public void visitFunction(Element e) {
		TagFunction func = factory.createTagFunction();
		String name = getTextChild(e, "name");
		TagLibrary taglib = tagLib;
		// A function whose name is already in the library is logged and dropped before anything is
		// added.
		NameTypePredicate predicate = new NameTypePredicate(name, TagFunction.class);
		ModelElement modelelement = taglib.selectModelElement(predicate);
		if (modelelement != null) {
			// Function name already defined
			log.error((new StringBuffer()).append(
					"Duplicate Tag Function name: \"").append(name).append(
					"\"").toString());
			return;
		}
		func.setName(name);
		tagLib.addModelElement(func);
		String clsName = getTextChild(e, "function-class");
		Class cls = factory.loadClass(clsName);
		// The function is already in the library here, so returning early leaves it there with no
		// method set.
		if (cls == null) {
			// No such class
			log.error((new StringBuffer()).append("Tag function class ").append(
					clsName).append(" not found").toString());
			return;
		}
		if (!Modifier.isPublic(cls.getModifiers())) {
			// Class not public
			log.error((new StringBuffer()).append("Tag function class ").append(
					clsName).append(" is not public").toString());
			// This is bad but no reason not to continue parsing
		}
		String signature = getTextChild(e, "function-signature");
		StringTokenizer st = new StringTokenizer(signature, " \t\n");
		String returnTypeStr = st.nextToken();
		// Loads the return type; the result is not used
		factory.loadClass(returnTypeStr);
		// Passing new delimiters also keeps them for later calls, so ( now ends the method name;
		// for java.lang.String upper(java.lang.String) this yields return type java.lang.String,
		// name upper and then one parameter java.lang.String.
		String methodName = st.nextToken(" \t\n(");
		ArrayList params = new ArrayList();
		try {
			// Read parameter types until the tokens run out
			do
				params.add(factory.loadClass(st.nextToken("( ,\t\n)")));
			while (true);
		} catch (
			NoSuchElementException _ex)
		{
			// The tokenizer running out is the normal exit from the loop above; a signature such
			// as int count() arrives here with an empty parameter list.
			Class paramTypes[] = new Class[params.size()];
			for (int i = 0; i < params.size(); i++)
				paramTypes[i] = (Class) params.get(i);
			try {
				// Class.getMethod finds only public methods, inherited ones included, whose
				// parameter types match exactly.
				Method method = cls
						.getMethod(methodName, paramTypes);
				// The method is stored before the abstract and static checks, which only log.
				func.setMethod(method);
				int mod = method.getModifiers();
				if (Modifier.isAbstract(mod)) {
					// Method cannot be abstract
					log.error((new StringBuffer()).append(
							"Tag function ").append(method).append(
							" is abstract").toString());
				}
				if (!Modifier.isStatic(mod)) {
					// Method should be static
					log.warn((new StringBuffer()).append(
							"Tag function ").append(method).append(
							" is not static").toString());
					// This is bad but no reason not to continue parsing
				}
			} catch (NoSuchMethodException _ex_1) {
				// Could not locate method with that signature
				log.error((new StringBuffer()).append(
						"Could not locate method with signature \"")
						.append(signature).append("\" on class \"")
						.append(clsName).append("\"").toString());
			}
		}
	}

	/**
	 * Lookup is by name and type through the model builder, and the result is cast to Tag.
	 */
	protected Tag getTagByName(String name) {
		ModelBuilder modelbuilder = modelBuilder;
		return (Tag) modelbuilder.modelLookup(name, Tag.class);
	}
}
