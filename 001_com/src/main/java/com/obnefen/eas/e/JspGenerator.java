/*
 * Declares the callbacks that drive output for one JSP page or tag file, followed by a generate
 * call. The callbacks cover tags and taglibs, beans and properties, scripting bodies, include,
 * forward and plugin actions, and page and tag directives. Further calls register tag attributes
 * and variables, fragment invocations, static includes and XML output settings. Attribute values
 * mostly arrive as Maps or raw Strings, and turning them into typed settings is left to
 * implementations.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.WebApplication;

import java.util.Map;
import java.util.Set;

/** Represents a generator for a JSP file.
 */
public interface JspGenerator {

  public void generate();

  /**
   * The prefix and URI come from the page, and elmTypePackage is passed through along with them.
   * The return type w is the library's own type.
   */
  public w addTagLibrary(String prefix, String uri, String elmTypePackage);
  public void addTag(String prefix, String tagFile, Map atts);

  public void endChunk();

  public void addBean(Map att);







  public void addSetProperty(Map att);
  public void addGetProperty(Map att);
  public void addScriptlet(String body);
  public void addExpression(String body);
  /**
   * The int type accompanies the text body; its values are defined by the implementations.
   */
  public void addText(String body, int type);
  public void addDeclaration(String body);
  /**
   * These three actions receive two attribute maps: the plain attributes and a second map,
   * carefulAtttribs.
   */
  public void addJspInclude(Map att, Map carefulAtttribs);
  public void addJspForward(Map att, Map carefulAtttribs);
  public void addJspPlugin(Map att, Map carefulAtttribs);


  /** handle a page directive
   */
  public void handlePageDirective(String nameHint, String value);

  /** handle a tag file directive
   */
  public void handleTagDirective(String nameHint, String value);


  /**
   * Every page directive attribute is passed as its source text. This holds even for yes/no
   * settings such as session, autoFlush or isThreadSafe.
   */
  public void setPageLanguage(String value);
	public void setPageExtends(String value);
  public void setPageImport(String value);
  public void setPageSession(String value);
  public void setPageBuffer(String value);
  public void setPageAutoFlush(String value);
  public void setPageIsThreadSafe(String value);
  public void setPageInfo(String value);
  public void setPageErrorPage(String value);
  public void setPageContentType(String value);
  public void setPageIsErrorPage(String value);

	public WebApplication getWebApp();

	public String getJspFilename();

	public void addStaticIncludedFile(String filename);
	/**
	 * The set and get calls expose the whole set of statically included files, and
	 * addStaticIncludedFile adds one name at a time.
	 */
	public void setStaticIncludedFiles(Set s);
	public Set getStaticIncludedFiles();

	public void setIntrospectBeans(boolean value);

	public Map getTaglibs();

	public void setPageIsELIgnored(String value);
	public void setPageEncoding(String value);

	public void setTagBodyContent(String value);
	public void setTagDynamicAttributes(String value);
	public void setTagDisplayName(String value);
	public void setTagSmallIcon(String value);
	public void setTagLargeIcon(String value);
	public void setTagDescription(String value);
	public void setTagExample(String value);

	/**
	 * The boolean flags follow the parameter order required, rtexprvalue, fragment, so callers
	 * have to keep that order.
	 */
	public void addTagAttribute(String name, boolean required, boolean rtexprvalue,
							 boolean fragment, String type, String description);
	public void addTagVariable(String nameGiven, String nameFromAttribute, String variableClass,
							 String declare, boolean scope, String alias, String description);

	public void addInvoke(String fragmentAttribute, String jspAttribute, String var, int scope);

	public void addElement(String namespace, Map attributes);

	public void outputXmlDeclaration(boolean suppress);
	public void setDoctype(String rootElement, String publicId, String location);
}
