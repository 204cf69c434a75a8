/*
 * Adapts the TagLibrary model to the JSP TagLibraryInfo API. Tag descriptors are built on request
 * by createTagInfo, which first translates a tag file that has no class yet through JspCompiler
 * and stores the resulting class in the model. The library's validator is created and given its
 * init parameters once, in the constructor. Function descriptors are built from the reflected
 * Method of each TagFunction, with the signature formatted as text by functionSignature.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagAttribute;
import com.obnefen.eas.api.metamodel.TagFunction;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TagValidator;
import com.obnefen.eas.api.metamodel.TagVariable;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.FunctionInfo;
import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.TagVariableInfo;

import org.apache.log4j.Category;

/**
 * This class implements {@link TagLibraryInfo}
 * using a {@link com.obnefen.eas.api.metamodel.TagLibrary} as the
 * underlying model.
 *
 */
public class w extends TagLibraryInfo {

    private static final Category log = Category.getInstance(w.class);

    /**
     * getTag consults this map before looking the tag up in the model.
     */
    protected HashMap name2TagInfo = new HashMap();

    protected TagLibrary tagLib;

    protected WebApplication webApp;

    /**
     * Null when the library declares no validator, names no class, or the class cannot be
     * instantiated.
     */
    protected TagLibraryValidator tagLibraryValidator;

    public w(WebApplication webApp,
                          TagLibrary tagLib,
                          String prefix,
                          String uri) {

        super(prefix, uri);

        this.tagLib = tagLib;
        this.webApp = webApp;

        initTagLibraryValidator();
    }

    /**
     * Returns null when translating a tag file fails. Because the translated class is stored in
     * the Tag, a later call for the same tag skips translation. Display name and icons come from
     * the library, so every TagInfo of the library shares them.
     */
    protected TagInfo createTagInfo(Tag tag) {
        if (log.isDebugEnabled()) {
            log.debug("createTagInfo, tag=" + tag);
        }

        String tagName = tag.getName();

        if (tag.isTagFile() && (tag.getTagClass() == null)) {
            // translate tag file at this time
            JspCompiler tfc = new JspCompiler(webApp, null);
            Class tagClass = tfc.translateTagFile(tagLib.getLocation(), tag);
            if (tagClass == null) {
                return null; // translation of this tag file failed
            }
            tag.setTagClass(tagClass);
        }

        String tagClass = tag.getTagClass().getName();

        String bodyContent = tag.getBodyContent();
        String info = tag.getDescription();

        // The TEI class is created with its no-argument constructor. Any failure is logged, and
        // the TagInfo is then built without a TEI.
        TagExtraInfo teiClass = null;
        try {
            Class teiClassType = tag.getTEIClass();
            if (teiClassType != null) {
                teiClass = (TagExtraInfo)teiClassType.newInstance();
            }
        } catch (Exception e) {
            log.error("", e);
        }

        TagAttribute[] modelAttrs = tag.getTagAttributes();
        TagAttributeInfo[] attributeInfos = new TagAttributeInfo[modelAttrs.length];
        for (int i = 0; i < modelAttrs.length; i++) {
            attributeInfos[i] = createAttributeInfo(modelAttrs[i]);
        }

        String displayName = tagLib.getDisplayName();
        String smallIcon = tagLib.getSmallIcon();
        String largeIcon = tagLib.getLargeIcon();

        TagVariable[] modelVars = tag.getTagVariables();
        TagVariableInfo[] varInfos = new TagVariableInfo[modelVars.length];
        for (int i = 0; i < modelVars.length; i++) {
            varInfos[i] = createTagVariableInfo(modelVars[i]);
        }
        boolean dynamicAttributes = tag.isDynamicAttributesEnabled();
        TagInfo theTag =
            new TagInfo(tagName,
                        tagClass,
                        bodyContent,
                        info,
                        this,
                        (javax.servlet.jsp.tagext.TagExtraInfo)
                        teiClass,
                        attributeInfos,
                        displayName,
                        smallIcon,
                        largeIcon,
                        varInfos,
                        dynamicAttributes
                        );
        // Links the TEI back to its TagInfo, which it can only do once the TagInfo exists.
        if (teiClass != null) {
            teiClass.setTagInfo(theTag);
        }
        return theTag;
    }

    private TagAttributeInfo createAttributeInfo(TagAttribute tagAttr) {

        String name = tagAttr.getName();
        boolean required = tagAttr.getRequired();
        boolean rtexprvalue = tagAttr.getRTExprValue();
        boolean fragment = tagAttr.isFragment();
        // The type is the attribute's class name; u.addTagAttribute defaults it to
        // java.lang.String.
        String type = tagAttr.getType().getName();
        TagAttributeInfo tagAttributeInfo =
            new TagAttributeInfo(name,
                                 required,
                                 type,
                                 rtexprvalue,
                                 fragment);

        return  tagAttributeInfo;
    }

    private TagVariableInfo createTagVariableInfo(TagVariable tagVar) {

        String name = tagVar.getName();
        String nameFromAttribute = tagVar.getNameFromAttribute();
        String className = tagVar.getVariableClass().getName();
        boolean declare = tagVar.getDeclare();
        // The model stores 0, 1 and 2, which match the VariableInfo constants NESTED, AT_BEGIN and
        // AT_END, so the number passes through unchanged.
        int scope = tagVar.getScope();
        TagVariableInfo tagVariableInfo =
            new TagVariableInfo(name,
                                nameFromAttribute,
                                className,
                                declare,
                                scope);
        return tagVariableInfo;

    }
    /**
     * Steps: if no validator is declared, stop. Instantiate its class. If the class is missing or
     * instantiation fails, the field stays null and the init parameters are not applied.
     */
    protected void initTagLibraryValidator() {

        // 1st : obtain validatorClass if any
        TagValidator validator = tagLib.getValidator();
        if (validator == null) {
            return;
        }
        Class validatorClazz = validator.getValidatorClass();
        Map initParams = validator.getInitParams();

        // 2nd: instantiate the TagLibraryValidator
        if( validatorClazz != null ) {
            try {
                tagLibraryValidator=
                    (TagLibraryValidator)validatorClazz.newInstance();
            } catch( Exception ex ) {
                log.error("", ex);
            }
        }

        // 3rd: inject init params
        if( tagLibraryValidator != null ) {
            tagLibraryValidator.setInitParameters(initParams);
        }
    }

    /**
     * These four getters return library fields from the model directly: name, URI, description and
     * JSP version.
     */
    public String getShortName() {
	return tagLib.getName();
    }

    public String getReliableURN() {
	return tagLib.getURI();
    }

    public String getInfoString() {
	return tagLib.getDescription();
    }

    public String getRequiredVersion() {
	return tagLib.getJSPVersion();
    }

    /**
     * Each tag is resolved through getTag by name, so tag files may be translated here. A tag
     * whose translation fails leaves a null entry in the array.
     */
    public TagInfo[] getTags() {

	Tag[] tags = (Tag[])
	    tagLib.selectModelElements(new TypePredicate(Tag.class),
                                       new Tag[0]);

	TagInfo[] tagInfos = new TagInfo[tags.length];
	for (int i = 0; i < tags.length; i++) {
	    tagInfos[i] = getTag(tags[i].getName());
	}
	return tagInfos;
    }

    public TagFileInfo[] getTagFiles() {
        return null;
    }

    /**
     * Returns null for a name that matches no Tag, and also when createTagInfo fails.
     */
    public TagInfo getTag(String shortname) {
	TagInfo tagInfo = (TagInfo)name2TagInfo.get(shortname);
	if (tagInfo == null) {
	    Tag tag = (Tag)
		tagLib.selectModelElement(new NameTypePredicate(shortname,
								Tag.class));
	    if (tag == null) {
		return null;
	    }

	    tagInfo = createTagInfo(tag);
	}

	return tagInfo;
    }

    public TagFileInfo getTagFile(String shortname) {
        // Always returns a new TagFileInfo with an empty path around getTag's result, which can be
        // null.
        return new TagFileInfo(shortname, "", getTag(shortname));
    }

    /**
     * Each FunctionInfo gets the function name, the class that declares the method, and the
     * signature text.
     */
    public FunctionInfo[] getFunctions() {
	TagFunction[] tagFunctions = (TagFunction[])
	    tagLib.selectModelElements(new TypePredicate(TagFunction.class),
				       new TagFunction[0]);

	FunctionInfo[] functionInfos = new FunctionInfo[tagFunctions.length];
	for (int i = 0; i < tagFunctions.length; i++) {
	    functionInfos[i] = new FunctionInfo(tagFunctions[i].getName(),
						tagFunctions[i].getMethod().getDeclaringClass().getName(),
						functionSignature(tagFunctions[i].getMethod()));
	}

	return functionInfos;
    }

    public FunctionInfo getFunction(String shortname) {
	TagFunction tagFunction = (TagFunction)
	    tagLib.selectModelElement(new NameTypePredicate(shortname,
							    TagFunction.class));
	if (tagFunction != null) {
	    return new FunctionInfo(tagFunction.getName(),
				    tagFunction.getMethod().getDeclaringClass().getName(),
				    functionSignature(tagFunction.getMethod()));
	} else {
	    return null;
	}
    }

    /**
     * Builds the return type, the name and the comma-separated parameter types, with no spaces
     * after the commas. For example, String concat(String, String) gives "java.lang.String
     * concat(java.lang.String,java.lang.String)", and a primitive such as int stays "int".
     */
    private String functionSignature(Method m) {
	StringBuffer buffer = new StringBuffer();
	buffer.append(m.getReturnType().getName());
	buffer.append(" ");
	buffer.append(m.getName());
	buffer.append('(');
	Class[] types = m.getParameterTypes();
	for (int i = 0; i < types.length; i++) {
	    buffer.append(types[i].getName());
	    if (i < types.length - 1) { buffer.append(","); }
	}
	buffer.append(')');
	return buffer.toString();
    }

    public TagLibraryValidator getTagLibraryValidator() {
	return tagLibraryValidator;
    }

    public TagLibrary getTagLibrary() {
	return tagLib;
    }
}
