/*
 * Turns a tag file into the Java source of a SimpleTag class, and records the file's tag
 * directives in the Tag model that the class is built from. generateHeader writes the imports,
 * opens the class and the doTag wrapper, and leaves the _t4_doTag body and the class open.
 * generateFooter closes both. Between them it writes the variable copy-back code, an optional
 * setDynamicAttribute method and a field with accessors for each attribute. The directive
 * handlers, addTagAttribute and addTagVariable fill the Tag model that generateFooter reads, so
 * they have to run before it does.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagAttribute;
import com.obnefen.eas.api.metamodel.TagVariable;
import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.PrintWriter;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Generates the Java source of a tag file and records its tag
 * directives in the {@link Tag} model.
 *
 */
class u extends ServletGenerator {

    private static final Category log = Category.getInstance(u.class);

    /**
     * Model element that the directive handlers write and generateFooter reads: attributes,
     * variables, body-content and the dynamic-attributes flag.
     */
    protected Tag tag;

    /**
     * These four, like example, are only written by their setters in this class, and
     * handleTagDirective skips those directives without calling the setters.
     */
    protected String displayName;
    protected String example;
    protected String largeIcon;
    protected String smallIcon;
    /**
     * Name of the JspContext attribute that holds the map built by the generated
     * setDynamicAttribute; set from the dynamic-attributes directive.
     */
    protected String dynamicAttributesVar;

    u(WebApplication webApp, Tag tag,
                         String className,
                         PrintWriter out,
                         String pkgName) {
        super(webApp, className, out, pkgName);
        this.tag = tag;


        // EL is evaluated by default; an isELIgnored tag directive goes to setPageIsELIgnored
        // through handleTagDirective.
        setELIgnored(false);
    }

    /**
     * The tag's dynamic-attributes flag is read here to build the implements clause, so the
     * dynamic-attributes directive must already have been handled.
     */
    protected void generateHeader() {
        if (log.isDebugEnabled()) {
            log.debug("generateHeader");
        }
	out.println("import javax.servlet.*;");
	out.println("import javax.servlet.http.*;");
	out.println("import javax.servlet.jsp.*;");
	out.println("import javax.servlet.jsp.tagext.*;");
	out.println("import java.io.*;");
	out.println("import java.util.*;");
	out.println("import java.beans.*;");
	out.println("import com.obnefen.eas.servlet.*;");
	// Import directives are written after the fixed imports, one import line for each entry in
	// pageImportStatements.
	Iterator iter = pageImportStatements.iterator();
	while (iter.hasNext()) {
	    out.println("import " + iter.next() + ";");
	}
	out.println();
	// Assigning the field, rather than a local variable, means later reads of extendClass also see
	// the TagFileBase default.
	if (extendClass == null) {
	    extendClass = "TagFileBase";
	}
	out.print("public class ");
	out.print(className);
	out.print(" extends ");
	out.print(extendClass);
	out.print(" implements ");
        // Reads the same flag that generateFooter checks before writing setDynamicAttribute.
        if (tag.isDynamicAttributesEnabled()) {
            out.print("DynamicAttributes, ");
        }
	// This opening brace of the class is closed by the last println in generateFooter.
	out.print("SimpleTag, ObnefenGeneratedTag {");
	out.incr();

        // Class-level declarations are written before doTag, and each chunk honours the current
        // elIgnored setting.
        Iterator chunks = declarationChunks.iterator();
        while (chunks.hasNext()) {
            ((com.obnefen.eas.e.a.LineGenerator)chunks.next()).generate(elIgnored);
        }
        if (info != null) {
            info.generate(elIgnored);
        }
        out.println();

	// SimpleTag.doTag may only throw JspException and IOException, so the wrapper wraps EL and
	// servlet exceptions from _t4_doTag in a JspException and keeps the original as the cause.
	out.println("public void doTag() throws JspException, IOException {");
	out.incr();
	    out.println("try {");
	    out.incr();
		out.println("_t4_doTag();");
	    out.decr();
	    out.println("} catch (javax.servlet.jsp.el.ELException ele) {");
	    out.incr();
		out.println("throw new JspException(ele.getMessage(), ele);");
	    out.decr();
	    out.println("} catch (ServletException se) {");
	    out.incr();
		out.println("throw new JspException(se.getMessage(), se);");
	    out.decr();
	    out.println("}");
	out.decr();
	out.println("}");
	out.println();
	// This method is left open. The body is written into it later, and generateFooter closes it.
	// The locals below use the JSP implicit-object names so that body code can refer to them.
	out.println("public void _t4_doTag() throws ServletException, JspException, IOException, javax.servlet.jsp.el.ELException {");
	out.incr();
        out.println("JspFactory _t4_factory = JspFactory.getDefaultFactory();");
	out.println("JspContext jspContext = getJspContext();");
	// The generated casts expect the JspContext supplied at run time to be a PageContext carrying
	// an HTTP request and response.
	out.println("PageContext pageContext = (PageContext)getJspContext();");
	out.println("HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();");
	// getSession(false) does not create a session, so session is null when the request has none.
	out.println("HttpSession session = request.getSession(false);");
	out.println("HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();");
	out.println("JspWriter out = pageContext.getOut();");
	out.println("ServletContext application = pageContext.getServletContext();");
	out.println("ServletConfig config = pageContext.getServletConfig();");

	// The encoding in the written declaration is always UTF-8.
	if (outputXmlDecl) {
            out.println("out.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\");");
            out.println("out.print(\"UTF-8\");");
            out.println("out.println(\"\\\"?>\");");
        }

	// doctype is placed inside println without added quotes, so it must already be a valid Java
	// string expression.
	if (doctype != null) {
	    out.println("out.println(" + doctype + ");");
        }
    }


    /**
     * The order matters: the copy-back statements still belong to _t4_doTag, so they are written
     * before its closing brace. The class members follow, and the class brace is written last.
     */
    protected void generateFooter() {
        if (log.isDebugEnabled()) {
            log.debug("generateFooter");
        }

        // write out code to copy AT_BEGIN and AT_END variables back to the invoking context.
        TagVariable[] tagVars = tag.getTagVariables();
        // Declares wrappedContext at most once, and only when some variable is AT_BEGIN or AT_END.
        // With two AT_END variables, one declaration and two setAttribute lines are written.
        // NESTED variables (scope 0) produce nothing.
        boolean contextDeclarationGenerated = false;
        for (int i = 0; i < tagVars.length; i++) {
            int scope = tagVars[i].getScope();
            // 1 = AT_BEGIN, 2 = AT_END
            if (scope == 1 ||
                scope == 2) {
                if (!contextDeclarationGenerated) {
                    contextDeclarationGenerated = true;
                    // The generated cast expects the tag's JspContext at run time to be a
                    // ContextWrapper.
                    out.println("JspContext wrappedContext = ((ContextWrapper)jspContext).getWrappedContext();");
                }
                String name = tagVars[i].getName();
                String varName;
                if (name == null) {
                    String tmpName = tagVars[i].getNameFromAttribute();
                    String value = null;
                    String alias = tagVars[i].getAlias();
                    throw new UnsupportedOperationException("nameFromAttribute not yet supported");
                } else {
                    varName = name;
                }

                // For a variable named total this writes: wrappedContext.setAttribute("total",
                // jspContext.getAttribute("total"));
                out.print("wrappedContext.setAttribute(\"");
                out.print(name);
                out.print("\", jspContext.getAttribute(\"");
                out.print(varName);
                out.println("\"));");
            }
        }


        // Closes _t4_doTag, which generateHeader opened.
        out.decr();
        out.println("}");

        // In the generated method, only attributes with a null uri are kept. The map is created on
        // first use and stored in the JspContext under dynamicAttributesVar, and a repeated
        // localName overwrites the earlier value.
        if (tag.isDynamicAttributesEnabled()) {
            out.println("public void setDynamicAttribute(String uri, String localName, Object value) {");
            out.incr();
            out.println("System.out.println(\"setDynamicAttribute(\" + uri + \", \" + localName + \", \" + value);");
            out.println("if (uri == null) {");
            out.incr();
            out.print("Map dynMap = (Map)getJspContext().getAttribute(\"");
            out.print(dynamicAttributesVar);
            out.println("\");");
            out.println("if (dynMap == null) {");
            out.incr();
            out.println("dynMap = new HashMap();");
            out.print("getJspContext().setAttribute(\"");
            out.print(dynamicAttributesVar);
            out.println("\", dynMap);");
            out.decr();
            out.println("}");
            out.println("dynMap.put(localName, value);");
            out.decr();
            out.println("}");
            out.decr();
            out.println("}");
        }

        // write out code for manipulating attributes
        TagAttribute[] tagAttrs = tag.getTagAttributes();
        for (int i = 0; i < tagAttrs.length; i++) {
            String name = tagAttrs[i].getName();
            String type;
            // A fragment attribute is always typed JspFragment, whatever type was declared.
            if (tagAttrs[i].isFragment()) {
                type = "JspFragment";
            } else {
                type = tagAttrs[i].getType().getName();
                if (type == null) {
                    type = "String";
                }
            }
            out.print("private ");
            out.print(type);
            out.print(' ');
            out.print(tagAttrs[i].getName());
            out.println(';');
            out.println();

            out.print("public void set");
            // The accessor names are set or get followed by the attribute name after
            // StringUtil.capitalize.
            out.print(com.obnefen.util.StringUtil.capitalize(name));
            out.print('(');
            out.print(type);
            out.println(" value) {");
            out.incr();
            out.print("this.");
            out.print(name);
            out.println(" = value;");
            out.print("getJspContext().setAttribute(\"");
            out.print(name);
            out.println("\", value);");
            out.decr();
            out.println("}");
            out.println();

            out.print("public ");
            out.print(type);
            out.print(" get");
            out.print(com.obnefen.util.StringUtil.capitalize(name));
            out.println("() {");
            out.incr();
            out.print("return ");
            out.print(name);
            out.println(";");
            out.decr();
            out.println("}");
            out.println();
        }

        // Static included files are written as class members, before the closing brace of the
        // class.
        generateStaticIncludedFiles();

        out.decr();
        out.println("}"); // End of the class
    }


    /**
     * Stored in the Tag model, with the last value winning. A repeated equal value is silent; a
     * different one is only logged and still replaces the old value.
     */
    public void setTagBodyContent(String bodyContent) {
        if (tag.getBodyContent() != null &&
            !tag.getBodyContent().equals(bodyContent)) {
            log.error("Multiple mismatching body-content tag directives");
        }
        tag.setBodyContent(bodyContent);
    }

    /**
     * The argument is the variable name for the dynamic-attributes map, not a URI. Calling this
     * also sets the flag that generateHeader and generateFooter check.
     */
    public void setTagDynamicAttributes(String uri) {
        if (dynamicAttributesVar != null &&
            !dynamicAttributesVar.equals(uri)) {
            log.error("Multiple mismatching dynamic-attributes tag directives");
        }
        dynamicAttributesVar = uri;
        tag.setDynamicAttributesEnabled(true);
    }

    /**
     * Same pattern as the other setters: a conflicting repeat is logged and then overwrites the
     * earlier value.
     */
    public void setTagDisplayName(String name) {
        if (displayName != null &&
            !displayName.equals(name)) {
            log.error("Multiple mismatching display-name tag directives");
        }
        displayName = name;
    }

    public void setTagSmallIcon(String icon) {
        if (smallIcon != null &&
            !smallIcon.equals(icon)) {
            log.error("Multiple mismatching small-icon tag directives");
        }
        smallIcon = icon;
    }

    public void setTagLargeIcon(String icon) {
        if (largeIcon != null &&
            !largeIcon.equals(icon)) {
            log.error("Multiple mismatching large-icon tag directives");
        }
        largeIcon = icon;
    }

    /**
     * Stored in the Tag model, where w.createTagInfo reads it as the TagInfo info string.
     */
    public void setTagDescription(String description) {
        if (tag.getDescription() != null &&
            !tag.getDescription().equals(description)) {
            log.error("Multiple mismatching description tag directives");
        }
        tag.setDescription(description);
    }

    public void setTagExample(String example) {
        if (this.example != null &&
            !this.example.equals(example)) {
            log.error("Multiple mismatching tag-example tag directives");
        }
        this.example = example;
    }

    /**
     * Page directives are rejected by logging only; generation goes on.
     */
    public void handlePageDirective(String name, String value) {
        log.error("Page directive not allowed in tag file");
    }

    /**
     * display-name, small-icon, large-icon, description and example are accepted and dropped.
     * language, import, pageEncoding and isELIgnored go to the page-level setters. Any other name
     * is logged as illegal.
     */
    public void handleTagDirective(String name, String value) {
        // display-name, small-icon, large-icon, description and
        // example are ignored
        if (name.equals("display-name") ||
            name.equals("small-icon") ||
            name.equals("large-icon") ||
            name.equals("description") ||
            name.equals("example") ||
            false) {
            // do nothing
	} else if (name.equals("body-content")) {
	    setTagBodyContent(value);
	} else if (name.equals("dynamic-attributes")) {
            setTagDynamicAttributes(value);
	} else if (name.equals("language")) {
	    setPageLanguage(value);
	} else if (name.equals("import")) {
	    setPageImport(value);
	} else if (name.equals("pageEncoding")) {
	    setPageEncoding(value);
	} else if (name.equals("isELIgnored")) {
	    setPageIsELIgnored(value);
        } else {
	    log.error("Illegal Tag Directive (" + name + ")");
        }
    }

    /**
     * The attribute is not added, with only a log entry, when its name repeats an attribute or
     * matches a tag variable, or when its type is primitive. With no type given, it defaults to
     * String. addTagVariable checks the reverse collision, so the order of the directives does not
     * matter for name-given variables.
     */
    public void addTagAttribute(String name,
                                boolean required,
                                boolean fragment,
                                boolean rtexprvalue,
                                String type,
                                String description) {

        // Created before validation and simply discarded when a check fails.
        TagAttribute tagAttr =
            webApp.getMetaModelFactory().createTagAttribute();

        if (tag.selectModelElement(new NameTypePredicate(name,TagAttribute.class)) != null) {
            log.error("Multiple tag attributes named \"" +
                      name + "\" for tag \"" + tag.getName() + "\"");
        } else if (tag.selectModelElement(new NameTypePredicate(name,TagVariable.class)) != null) {
            log.error("Tag attribute named \"" +
                      name + "\" collides with tag variable of the same name for tag \"" + tag.getName() + "\"");
        } else {
            tagAttr.setName(name);
            tagAttr.setRequired(required);
            tagAttr.setRTExprValue(rtexprvalue);
            Class typeClass = String.class;
            if (type != null) {
               typeClass = webApp.getMetaModelFactory().loadClass(type);
               if (typeClass.isPrimitive()) {
                   log.error("Primitive type specified for tag attribute");
                   return;
               }
            }
            tagAttr.setType(typeClass);
            tagAttr.setFragment(fragment);
            tag.addModelElement(tagAttr);
        }

    }

    /**
     * Exactly one of nameGiven and nameFromAttribute must be set, and alias is required with
     * nameFromAttribute; any failed check is logged and nothing is added. The scope text is mapped
     * as follows: "AT_BEGIN" to 1, "AT_END" to 2, anything else, null included, to 0 (NESTED).
     */
    public void addTagVariable(String nameGiven,
                               String nameFromAttribute,
                               String alias,
                               String variableClassName,
                               boolean declare,
                               String scope,
                               String description) {

        if (nameGiven == null && nameFromAttribute == null) {
            log.error("Either name-given or name-from-attribute must be " +
            "specified for tag variable directive");
            return;
        }
        if (nameGiven != null && nameFromAttribute != null) {
            log.error("Only one of name-given and name-from-attribute must be " +
            "specified for tag variable directive");
            return;
        }
        if (nameFromAttribute != null && alias == null) {
            log.error("Alias must be specified when name-from-attribute " +
            "is specified for tag variable directive");
            return;
        }
	TagVariable tagVar =
            webApp.getMetaModelFactory().createTagVariable();
        // Only name-given variables are checked against attributes, since only they carry a name
        // here.
        if (nameGiven != null) {
            tagVar.setName(nameGiven);
            if (tag.selectModelElement(new NameTypePredicate(nameGiven,TagAttribute.class)) != null) {
                log.error("Tag variable named \"" +
                          nameGiven + "\" collides with tag attribute of the same name for tag \"" + tag.getName() + "\"");
                return;
            }
        } else {
	    tagVar.setNameFromAttribute(nameFromAttribute);
            tagVar.setAlias(alias);
        }
        // With no class name given, the variable class defaults to String.
        Class variableClass = String.class;
        if (variableClassName != null) {
	    variableClass = webApp.getMetaModelFactory().loadClass(variableClassName);
        }
        tagVar.setVariableClass(variableClass);

        tagVar.setDeclare(declare);
        // 1 = AT_BEGIN, 2 = AT_END, 0 = NESTED
        if ("AT_BEGIN".equals(scope)) {
            tagVar.setScope(1);
        } else if ("AT_END".equals(scope)) {
            tagVar.setScope(2);
        } else {
            tagVar.setScope(0);
        }
        tag.addModelElement(tagVar);
    }

    /**
     * The InvokeNode joins the content of whichever chunk is on top of chunkStack, so it lands in
     * the construct currently open.
     */
    public void addInvoke(String name,
                          String varStr,
                          String varReaderStr,
                          int scope) {
        chunkStack.top().addContent(
            new com.obnefen.eas.e.a.InvokeNode(out,
                             name,
                             varStr,
                             varReaderStr,
                             scope));
    }
}
