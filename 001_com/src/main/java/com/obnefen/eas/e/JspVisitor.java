/*
 * Turns a JSP page in XML form into a series of calls on a JspGenerator, which receives
 * directives, scripting code, text, bean actions and custom tags. The constructor registers this
 * object as the visit-method object for both JSP namespace URIs. The overridden visit watches
 * every element for xmlns declarations, adds and validates each new tag library, and routes that
 * namespace to visitCustomTag. Body-carrying actions call an add method on the handler, then
 * handleTagBody, then handler.endChunk, so the body's output falls between the two handler calls.
 * A static include loads another document and visits it inline with a second visitor that shares
 * the same handler.
 */
package com.obnefen.eas.e;

import com.obnefen.util.PrettyPrinter;
import com.obnefen.util.XmlVisitor;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.FileHandle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JspVisitor extends XmlVisitor
{
   static final org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(JspVisitor.class.getName());

   /**
    * Local names of JSP-namespace parents that visitBody accepts for a jsp:body child. It is
    * static, so it is filled once by the static block and shared by every visitor.
    */
   static Set tagsAcceptingBody;

   static {
      tagsAcceptingBody = new HashSet();
      tagsAcceptingBody.add("useBean");
      tagsAcceptingBody.add("element");
      tagsAcceptingBody.add("root");
      tagsAcceptingBody.add("fallback");
      tagsAcceptingBody.add("params");
      tagsAcceptingBody.add("plugin");
   }

   /**
    * Receives every piece of generated output, and is shared with the visitors created for
    * statically included files.
    */
   JspGenerator handler;
   String jspFilename;
   /**
    * Private copy installed by setTaglibs and handed to JspCompiler when a static include is
    * loaded.
    */
   HashMap taglibs;
   /**
    * Namespace URIs whose TagLibraryValidator has already run on this visitor. It is keyed by URI
    * rather than prefix, so the same URI declared again on nested elements, even under another
    * prefix, is validated only once.
    */
   HashSet invokedTaglibValidators = new HashSet();

   public JspVisitor(Document doc, JspGenerator handler, String jspFilename) {
      this.handler = handler;
      setDocument(doc);
      this.jspFilename = jspFilename;
      addVisitMethodObject("http://java.sun.com/JSP/Page", this);
      addVisitMethodObject("http://java.sun.com/jsp_1_2", this);
   }

   public void setTaglibs(HashMap taglibs)
   {
      // The map is cloned so that later changes to the caller's map do not show up here, but the
      // clone is shallow, so the values are still shared.
      this.taglibs = (HashMap) taglibs.clone();
   }

   public void visit(final Element e)
   {
      // Before the base class handles the element, each xmlns:prefix declaration on it is turned
      // into a tag library registration. Because this happens first, an element that declares its
      // own prefix is already routed to visitCustomTag when super.visit runs.
      HashMap attrs = getAttributes(e);
      Set attrsKeys = attrs.keySet();
      // The loop walks a snapshot of the key set as an array.
      String[] keys = new String[attrsKeys.size()];
      attrsKeys.toArray(keys);
      for (int i = 0; i < keys.length; i++)
      {
         String attrValue = (String) attrs.get(keys[i]);
         if (keys[i].startsWith("xmlns:"))
         {
	    // Declaring the JSP namespace is quite common, but is not used for anything -- so just ignore this
	    if ("http://java.sun.com/JSP/Page".equals(attrValue) || "http://java.sun.com/jsp_1_2".equals(attrValue))
	       continue;

            // Drops the six characters of "xmlns:", so "xmlns:c" gives the prefix "c".
            String prefix = keys[i].substring(6);
	    try
	    {
       	       if (log.isDebugEnabled())
	       {
		  log.debug("prefix:[" + prefix + "], value:[" + attrValue + "], jspFilename:[" + jspFilename + "]");
	       }
	       // A null result skips validation, but the namespace is still routed to visitCustomTag
	       // below.
	       w tlib = handler.addTagLibrary(prefix, attrValue, jspFilename);


	       // Validate
	       if (tlib != null)
	       {
	          TagLibraryValidator tlibVal = tlib.getTagLibraryValidator();
       	          if (tlibVal != null)
	          {
	             if (!invokedTaglibValidators.contains(attrValue))
	             {
	                invokedTaglibValidators.add(attrValue);
		        // The validator reads the page through this PageData. Each call re-serializes the
		        // whole owning document, not just this element, as UTF-8 with an XML declaration
		        // in front.
		        PageData pd = new PageData()
		        {
		           public InputStream getInputStream()
		           {
		              ByteArrayOutputStream baos = new ByteArrayOutputStream();
		              try
		              {
                                 OutputStreamWriter w = new OutputStreamWriter(baos, "UTF-8");
                                 Writer ww = w;
		                 // With debug logging on, the page is printed into a StringWriter first so
		                 // it can be logged, and is then copied into the UTF-8 writer.
		                 if (log.isDebugEnabled()) ww = new StringWriter();
			         ww.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
                                 new PrettyPrinter().prettyPrint(e.getOwnerDocument(), ww);
			         if (log.isDebugEnabled())
			         {
				    String s = ww.toString();

			    	    log.debug("Page data:\n" + s);
			     	    w.write(s);
			         }
				 // Closing flushes the writer's buffered characters into baos; without it,
				 // toByteArray could miss the tail of the page.
				 w.close();
		              }
		              catch (IOException ioe)
		              {
				 // On an IOException, the bytes that already reached baos are still returned.
				 log.error("Unexpected exception", ioe);
			      }
			      return new ByteArrayInputStream(baos.toByteArray());
		           }
		        };
		        // Validation messages are only logged; the page is processed further either way.
		        ValidationMessage[] msgs = tlibVal.validate(prefix, attrValue, pd);
		        if (msgs != null)
	       	        {
		           for (int j = 0; j < msgs.length; j++)
		           {
			      log.error("Validation error for taglibrary \"" + attrValue + "\": " + msgs[j].getMessage());
		           }
	       	        }
	             }
	          }
		}

	        // Looks up visitCustomTag(Element) by reflection and registers it as the handler for
	        // every element in this namespace URI.
	        registerHandler(attrValue, getClass().getMethod("visitCustomTag", new Class[] {Element.class}));
	    }
	    catch (Exception ex)
	    {
	       log.error("Exception adding taglibrary", ex);
	       // Any failure while adding, validating or registering a library ends the whole visit
	       // with this exception.
	       throw new IllegalStateException("Exception adding taglibrary");
	    }
         }
      }
      super.visit(e);
   }

   public void visitRoot(Element e)
   {
      // Only logs problems and never stops processing. It checks that jsp:root has no element
      // parent, and that version is present and is either "1.2" or "2.0".
      if (log.isDebugEnabled()) log.debug("Visiting jsp:root");

      // Validate position
      if (e.getParentNode().getNodeType() == Node.ELEMENT_NODE)
      {
         log.error("jsp:root only allowed as the root element");
      }

      // Version
      Map attrs = getTagAttributes(e);
      String version = (String) attrs.get("version");
      if (version == null)
      {
         log.error("Attribute \"version\" must be specified for jsp:root");
	 return;
      }
      if (!"1.2".equals(version) && !"2.0".equals(version))
      {
         log.error("Invalid value for jsp:root attribute \"version\": " + version);
      }
   }

   public void visitDirective_page(Element e)
   {
      // Passes each remaining page directive attribute to handler.handlePageDirective, in the
      // order getTagAttributes produced.
      Map attrs = getTagAttributes(e);
      Set attrsKeys = attrs.keySet();
      String[] keys = new String[attrsKeys.size()];
      attrsKeys.toArray(keys);
      for (int i = 0; i < keys.length; i++)
      {
         String attrValue = (String) attrs.get(keys[i]);

	 // Declaring the JSP namespace is quite common, but is not used for anything -- so just ignore this
	 if (keys[i].startsWith("xmlns:") || "jsp:id".equals(keys[i]))
	    continue;
	 handler.handlePageDirective(keys[i], attrValue);
      }
   }

   public void visitDirective_include(Element e)
   {
      // Resolves file against the directory of the current JSP, then strips leading slashes so the
      // path is relative to the web app root. It then loads and visits that document right away.
      // For example, current page "/dir/page.jsp" and file "inc.jspf" give "/dir/inc.jspf", which
      // becomes "dir/inc.jspf".
      BufferedInputStream is = null;

      String file = getAttribute(e, "file");
      if (log.isDebugEnabled()) log.debug("Visiting static include directive. file=" + file);

      try
      {
         // A missing or empty file attribute makes this line throw, and the Throwable catch below
         // logs it.
         if (file.charAt(0) != '/')
         {
	    // Relative -- so make absolute
            String jspf = handler.getJspFilename();
	    if (jspf == null) jspf = handler.getJspFilename();
	    // A current filename with no slash leaves a relative file unchanged.
	    int p = jspf.lastIndexOf('/');
	    if (p != -1)
   	       file = jspf.substring(0, p) + "/" + file;
         }
	    
	 while (file.charAt(0) == '/') file = file.substring(1);
		
	 // The file is recorded with the handler before loading, and the handler's list is passed into
	 // loadJsp.
	 handler.addStaticIncludedFile(file);

	 DirHandle wroot = handler.getWebApp().getRootDir();
         FileHandle ff = wroot.openFile(file);
         if (ff != null)
         {
            is = new BufferedInputStream(ff.getInputStream());
	    JspCompiler loader = new JspCompiler(handler.getWebApp(), taglibs);
	    Document sidoc = loader.loadJsp(is, file, wroot, null, handler.getStaticIncludedFiles());
	    // The second visitor gets the same handler, filename and taglibs, so the included content
	    // is emitted into the same output at the position of the directive.
	    JspVisitor sivisit = new x(sidoc, handler, jspFilename, taglibs, this);			
	    if (log.isDebugEnabled()) log.debug("Visiting included document");
            sivisit.visitDocument();
         }
	 else
	 {
	    log.error("JSP file: " + file + " not found!");
         }
      }
      catch (Throwable e2)
      {
         // Any failure, Errors included, is logged and swallowed, so a broken include does not
         // stop the rest of the page.
         log.error("", e2);
      }
      finally
      {
         // The stream is closed in finally so it is released on both the success and the failure
         // path.
         if (is != null)
         {
            try { is.close(); } catch(IOException ex) { log.error("cannot close jsp file", ex); }
         }
      }
   }

   public void visitDirective_tag(Element e)
   {
      // Same pattern as the page directive, but for tag directives, and only xmlns declarations
      // are skipped.
      Map attrs = getTagAttributes(e);
      Set attrsKeys = attrs.keySet();
      String[] keys = new String[attrsKeys.size()];
      attrsKeys.toArray(keys);
      for (int i = 0; i < keys.length; i++)
      {
         String attrValue = (String) attrs.get(keys[i]);

	 // Declaring the JSP namespace is quite common, but is not used for anything -- so just ignore this
	 if (keys[i].startsWith("xmlns:"))
	    continue;
	 handler.handleTagDirective(keys[i], attrValue);
      }
   }

   /**
    * Matching is exact and case-sensitive. A missing attribute gives defaultValue, "true" and
    * "false" map directly, and anything else, such as "TRUE", gives false and logs an error.
    */
   private boolean getBooleanAttr(final Map attrs, final String attrName, final boolean defaultValue)
   {
      String str = (String) attrs.get(attrName);
      boolean b;
      if (str == null)
      {
         b = defaultValue;
      }
      else if ("true".equals(str))
      {
         b = true;
      }
      else if ("false".equals(str))
      {
         b = false;
      }
      else
      {
         b = false;
	 log.error("Illegal value for attribute \"" + attrName + "\": \"" + str + "\" (must be \"true\"|\"false\"");
      }
      return b;
   }

   public void visitDirective_attribute(Element e)
   {
      // Defaults are required=false, fragment=true is rejected when type is also given, and
      // rtexprvalue=true. A missing name logs an error and adds nothing.
      Map attrs = getTagAttributes(e);

      String name = (String) attrs.get("name");
      if (name == null)
      {
         log.error("Name must be specified for tag attribute directive");
	 return;
      }
      boolean required = getBooleanAttr(attrs, "required", false);
      boolean fragment = getBooleanAttr(attrs, "fragment", false);
      boolean rtexprvalue = getBooleanAttr(attrs, "rtexprvalue", true);
      String type = (String) attrs.get("type");
      String description = (String) attrs.get("description");
      if (fragment && type != null)
      {
         log.error("Type may not be specified for tag attribute directive when fragment=true");
	 return;
      }

      handler.addTagAttribute(name, required, fragment, rtexprvalue, type, description);
   }

   public void visitDirective_variable(Element e)
   {
      // Only declare gets a default (true). All other values go to the handler as they are, null
      // when absent, with no cross-checking.
      Map attrs = getTagAttributes(e);

      String nameGiven = (String) attrs.get("name-given");
      String nameFromAttribute = (String) attrs.get("name-from-attribute");
      String alias = (String) attrs.get("alias");
      String variableClass = (String) attrs.get("variable-class");
      boolean declare = getBooleanAttr(attrs, "declare", true);
      String scope = (String) attrs.get("scope");
      String description = (String) attrs.get("description");

      handler.addTagVariable(nameGiven, nameFromAttribute, alias, variableClass, declare, scope, description);
   }


   public void visitDeclaration(Element e)
   {
      // Each string returned by getCData goes to the handler as a separate declaration; the
      // scriptlet and expression visitors below follow the same pattern.
      String[] ca = getCData(e);
      for (int i = 0; i < ca.length; i++)
      {
         handler.addDeclaration(ca[i]);
      }
   }

   public void visitScriptlet(Element e)
   {
      String[] ca = getCData(e);
      for (int i = 0; i < ca.length; i++)
      {
	 handler.addScriptlet(ca[i]);
      }
   }

   public void visitExpression(Element e)
   {
      String[] ca = getCData(e);
      for (int i = 0; i < ca.length; i++)
      {
	 handler.addExpression(ca[i]);
      }
   }

   public void visitUseBean(Element e)
   {
      // Adds the bean, visits its body, then calls endChunk; that order keeps the body's output
      // between the two handler calls.
      Map attrs = getTagAttributes(e);
      handler.addBean(attrs);
      handleTagBody(e);
      handler.endChunk();
   }


    public void visitSetProperty(Element e)
    {
	// Sets the handler's bean-introspection flag before the property action is added;
	// visitGetProperty does the same.
	handler.setIntrospectBeans(true);
	Map xattrs = getTagAttributes(e);

	handler.addSetProperty(xattrs);
    }


    public void visitGetProperty(Element e)
    {
	handler.setIntrospectBeans(true);
	Map xattrs = getTagAttributes(e);
	handler.addGetProperty(xattrs);
    }


   public void visitInclude(Element e)
   {
      // A LinkedHashMap keeps the jsp:param values in document order when they reach the handler.
      LinkedHashMap params = new LinkedHashMap();
      getParams(e, params);
	
      Map xattrs = getTagAttributes(e);
      handler.addJspInclude(xattrs, params);
   }

   public void visitForward(Element e)
   {
      LinkedHashMap params = new LinkedHashMap();
      getParams(e, params);

      Map xattrs = getTagAttributes(e);
      handler.addJspForward(xattrs, params);
   }


    protected void getParams(Element e, Map params)
    {
	// Only JSP-namespace children are examined. It descends into jsp:params and jsp:body so params
	// nested there are also collected, and ignores all other children.
	Element[] el = getChildren(e);
	for (int i = 0; i < el.length; i++)
	{
	    if ("http://java.sun.com/JSP/Page".equals(el[i].getNamespaceURI()))
	    {
		if ("param".equals(el[i].getLocalName()))
		{
		    handleParam(el[i], params);
		}
		else if ("params".equals(el[i].getLocalName()))
		{
		    getParams(el[i], params);
		}
		else if ("body".equals(el[i].getLocalName()))
		{
		    getParams(el[i], params);
		}
	    }
	}
    }


   public void handleParam(Element e, Map params)
   {
      // Each name maps to a String for a single param, or a String[] once it repeats. For example,
      // values "a", then "b", then "c" under one name give "a", then {"a","b"}, then
      // {"a","b","c"}. A param with a missing or dynamic name is logged and left out.
      Map attrs = getTagAttributes(e);
      Set attrsKeys = attrs.keySet();
      String[] keys = new String[attrsKeys.size()];
      attrsKeys.toArray(keys);
      String name = null;
      String value = null;
      for (int i = 0; i < keys.length; i++)
      {
         String attrValue = (String) attrs.get(keys[i]);
	 if (keys[i].equals("name"))
	 {
	    name = attrValue;
	 }
	 else if (keys[i].equals("value"))
	 {
	    value = attrValue;
	 }
	 else
	 {
	    log.error("\"" + keys[i] + "\" not a valid attribute for jsp:param");
	 }
      }

      if (name == null)
      {
         log.error("Attribute \"name\" must be specified for jsp:param");
	 return;
      }
      if (value == null)
      {
         log.error("Attribute \"value\" must be specified for jsp:param");
	 return;
      }
      // The name must be static text, so expression-language and scripting-expression names are
      // refused.
      if (name.startsWith("${"))
      {
         log.error("Expression Language not valid for jsp:param attribute \"name\"");
	 return;
      }
      if (name.startsWith("<%="))
      {
         log.error("Expression syntax not valid for jsp:param attribute \"name\"");
	 return;
      }
      
      Object param = params.get(name);
      if (param == null)
      {
         params.put(name, value);
      }
      else if (param instanceof String)
      {
         String[] newParam = new String[2];
	 newParam[0] = (String) param;
	 newParam[1] = value;
         params.put(name, newParam);
      }
      else
      {
         String[] p = (String[]) param;
	 String[] newParam = new String[p.length + 1];
	 for (int i = 0; i < p.length; i++)
	 {
	    newParam[i] = p[i];
	 }
	 newParam[p.length] = value;
         params.put(name, newParam);
      }
   }


   public void visitParam(Element e)
   {
      // Param values are gathered by the parent action through getParams; this only checks
      // placement. It returns quietly when the parent is jsp:include, jsp:forward, jsp:params or
      // jsp:body.
      if (log.isDebugEnabled()) log.debug("Visiting jsp:param");

      Element p = getParent(e);
      if (p == null)
      {
         log.error("jsp:param has no parent");
      }
      else if (!"http://java.sun.com/JSP/Page".equals(p.getNamespaceURI()))
      {
      }
      else if ("include".equals(p.getLocalName()))
      {
         return;
      }
      else if ("forward".equals(p.getLocalName()))
      {
         return;
      }
      else if ("params".equals(p.getLocalName()))
      {
         return;
      }
      else if ("body".equals(p.getLocalName()))
      {
         return;
      }

      log.error("Invalid parent for jsp:param: " + p.getNodeName());
   }


    public void visitFallback(Element e)
    {
      // Only checks placement: a jsp:fallback must sit inside jsp:plugin or jsp:body.
      Element p = getParent(e);
      if (p == null)
      {
         log.error("Invalid parent for jsp:fallback: " + p.getNodeName());
      }
      else if (!"http://java.sun.com/JSP/Page".equals(p.getNamespaceURI()) ||
      	 (!"plugin".equals(p.getLocalName()) && !"body".equals(p.getLocalName())))
      {
         log.error("Invalid parent for jsp:fallback: " + p.getNodeName());
      }
    }


    public void visitPlugin(Element e)
    {
	// Unlike include and forward, plugin params are collected into a plain HashMap, so their order
	// is not kept.
	HashMap params = new HashMap();
	getParams(e, params);

	Map xattrs = getTagAttributes(e);
	handler.addJspPlugin(xattrs, params);

      	// All children are visited, then endChunk closes the plugin after its content.
      	visitChildren(e);
	handler.endChunk();
    }


    public void visitParams(Element e)
    {
      // Only checks placement: a jsp:params must sit inside jsp:plugin or jsp:body.
      Element p = getParent(e);
      if (p == null)
      {
         log.error("Invalid parent for jsp:params: " + p.getNodeName());
      }
      else if (!"http://java.sun.com/JSP/Page".equals(p.getNamespaceURI()) ||
      	 (!"plugin".equals(p.getLocalName()) && !"body".equals(p.getLocalName())))
      {
         log.error("Invalid parent for jsp:params: " + p.getNodeName());
      }
    }


   public void visitText(Element e)
   {
      // The element's text goes to the handler together with the line number taken from its
      // jsp:id. Any child element makes it log an error and add nothing.
      if (log.isDebugEnabled()) log.debug("Visiting text: " + getText(e));

      Element[] el = getChildren(e);
      if (el.length > 0)
      {
         log.error("jsp:text cannot have child elements");
	 return;
      }

      String s = getText(e);
      handler.addText(s, getLineNo(e));
   }

   private int getLineNo(Element e)
   {
      // Reads the number after the first colon of jsp:id, so "x:42" gives 42. If there is no colon
      // or the rest is not an integer, it falls back to 1.
      String jspId = e.getAttribute("jsp:id");
      if (jspId != null)
      {
         int p = jspId.indexOf(":");
	 if (p != -1)
	 {
	    String ln = jspId.substring(p + 1);
	    try
	    {
  	       return Integer.parseInt(ln);
	    }
	    catch (NumberFormatException nfe) {}
	 }
      }
      
      if (log.isDebugEnabled()) log.debug("Unable to extract line number information from element " + e);
      
      return 1;
   }

   public void visitCustomTag(Element e)
   {
      // Emits the tag with its prefix, local name and attributes, including values from
      // jsp:attribute children, then visits the body, then calls endChunk.
      if (log.isDebugEnabled()) log.debug("Visiting custom tag. tag=" + e.getNodeName());

      String ns = e.getPrefix();

      Map attrs = getTagAttributes(e);
      handler.addTag(e.getPrefix(), e.getLocalName(), attrs);
      handleTagBody(e);

      handler.endChunk();
   }

	public void visitAttribute(Element e)
	{
		// Only checks placement, because the value is already taken by the parent through
		// getTagAttributes. A jsp:attribute may not be nested in another jsp:attribute, and a
		// non-JSP parent must use a prefix known to the handler's taglibs.
		if (log.isDebugEnabled()) log.debug("Visiting jsp:attribute");

		Element p = getParent(e);
		if (p == null)
		{
			log.error("jsp:attribute has no parent");
		}
		else if ("http://java.sun.com/JSP/Page".equals(p.getNamespaceURI()))
		{
			if ("attribute".equals(p.getLocalName()))
			{
				log.error("Invalid parent for jsp:attribute: jsp:attribute");
			}
		}
		else if (p.getPrefix() == null || !handler.getTaglibs().containsKey(p.getPrefix()))
		{
			log.error("Invalid parent type for jsp:attribute: " + p.getNodeName());
		}
	}


	public void visitInvoke(Element e)
	{
		// Any real body stops the action. fragment is required, var and varReader exclude each
		// other, and scope defaults to page. A scope without var or varReader is logged, but the
		// invoke is still added.
		if (log.isDebugEnabled()) log.debug("Visiting jsp:invoke");

		// Cannot have a body
		if (!checkEmptyBody(e))
		{
			return;
		}

		Map attrs = getTagAttributes(e);

		String fragment = (String) attrs.get("fragment");
		String var = (String) attrs.get("var");
		String varReader = (String) attrs.get("varReader");
		String scope = (String) attrs.get("scope");

		if (fragment == null)
		{
			log.error("Attribute \"fragment\" must be specifiec for jsp:invoke");
			return;
		}
		if (var != null && varReader != null)
		{
			log.error("Only one of attributes \"var\", \"varReader\" may be specified for jsp:invoke");
			return;
		}
		int scopeId = PageContext.PAGE_SCOPE;
		if (scope != null)
		{
			if ("page".equals(scope))
			{
				scopeId = PageContext.PAGE_SCOPE;
			}
			else if ("request".equals(scope))
			{
				scopeId = PageContext.REQUEST_SCOPE;
			}
			else if ("application".equals(scope))
			{
				scopeId = PageContext.APPLICATION_SCOPE;
			}
			else if ("session".equals(scope))
			{
				scopeId = PageContext.SESSION_SCOPE;
			}
			else
			{
				log.error("Invalid value for attribute \"scope\" in jsp:invoke: \"" + scope + "\"");
				return;
			}
			if (var == null && varReader == null)
			{
				log.error("Either \"var\" or \"varReader\" must be specified when \"scope\" is specified for jsp:invoke");
			}
		}

		handler.addInvoke(fragment, var, varReader, scopeId);
	}


	public void visitDoBody(Element e)
	{
		// Only logs; no output is generated for jsp:doBody.
		if (log.isDebugEnabled()) log.debug("Visiting jsp:doBody");
	}


	public void visitBody(Element e)
	{
		// Parents in the JSP namespace must be listed in tagsAcceptingBody. Parents outside that
		// namespace, such as custom tags, pass without a check.
		if (log.isDebugEnabled()) log.debug("Visiting jsp:body");

		Element p = getParent(e);
		if (p == null)
		{
			log.error("jsp:body has no parent");
		}
		else if ("http://java.sun.com/JSP/Page".equals(p.getNamespaceURI()))
		{
			String name = p.getLocalName();
			if (!tagsAcceptingBody.contains(name))
			{
				log.error("Invalid parent for jsp:body: " + p.getNodeName());
			}
		}
	}


	public void visitElement(Element e)
	{
		if (log.isDebugEnabled()) log.debug("Visiting jsp:element");

		// Reads raw attributes through getAttributes, so jsp:id and xmlns: keys can appear here
		// and are allowed. Any other attribute except name is reported as unexpected.
		Map attrs = getAttributes(e);
		Iterator it = attrs.keySet().iterator();
		while (it.hasNext())
		{
			String name = (String) it.next();
			if (!"name".equals(name) && !"jsp:id".equals(name) && !name.startsWith("xmlns:"))
			{
				log.error("Unexpected attribute \"" + name + "\" for jsp:element");
			}
		}
		String name = (String) attrs.get("name");
		if (name == null)
		{
			log.error("Attribute \"name\" is mandatory for jsp:element");
			return;
		}

		// The dynamic element's attributes come only from its jsp:attribute children.
		Element[] atrEls = getChildren(e, "http://java.sun.com/JSP/Page", "attribute");
		HashMap atrs = new HashMap();
		extractJspAttributes(atrEls, atrs);

		handler.addElement(name, atrs);

		handleTagBody(e);

		handler.endChunk();
	}


	public void visitOutput(Element e)
	{
		// The result of the body check is ignored, so a body is logged but the attributes are
		// still applied.
		checkEmptyBody(e);

		Map atrs = getTagAttributes(e);

		String omitXmlDecl = (String) atrs.get("omit-xml-declaration");
		String doctypeRootElmnt = (String) atrs.get("doctype-root-element");
		String doctypeSystem = (String) atrs.get("doctype-system");
		String doctypePublic = (String) atrs.get("doctype-public");

		if (omitXmlDecl != null)
		{
			// The value is inverted for the handler: "true" or "yes" means the XML declaration is
			// omitted, so outputXmlDeclaration(false) is called.
			if ("true".equals(omitXmlDecl) || "yes".equals(omitXmlDecl))
				handler.outputXmlDeclaration(false);
			else if ("false".equals(omitXmlDecl) || "no".equals(omitXmlDecl))
				handler.outputXmlDeclaration(true);
			else
				log.error("Illegal value for jsp:output \"omit-xml-declaration\" attribute: " + omitXmlDecl);
		}

		// The doctype is set only when both doctype-system and doctype-root-element are present.
		// Root element or public id without a system id is only logged.
		if (doctypeSystem != null)
		{
			if (doctypeRootElmnt == null)
			{
				log.error("When jsp:output has \"doctype-system\" is must also have \"doctype-root-element\"");
			}
			else
			{
				handler.setDoctype(doctypeRootElmnt, doctypePublic, doctypeSystem);
			}
		}
		else
		{
			if (doctypeRootElmnt != null)
			{
				log.error("\"doctype-root-element\" cannot be specified for jsp:output without also specifying \"doctype-system\"");
			}
			if (doctypePublic != null)
			{
				log.error("\"doctype-public\" cannot be specified for jsp:output without also specifying \"doctype-system\"");
			}
		}
	}


	// ======================================================================================================
	// Helpers
	// ======================================================================================================


	public Map getTagAttributes(Element e)
	{
		// Returns XML attributes merged with values from jsp:attribute children. The loop runs
		// backwards, and the LinkedHashMap keeps insertion order, so keys come out in reverse
		// NamedNodeMap order. Namespaced jsp:id and xmlns: declarations are left out.
		Map attrs = new LinkedHashMap();
		NamedNodeMap nnm = e.getAttributes();
		for (int i = nnm.getLength() - 1; i >= 0; i--)
		{
			Attr a = (Attr) nnm.item(i);

			// Ignore the jsp:id attributes
			if ("http://java.sun.com/JSP/Page".equals(a.getNamespaceURI()) && "id".equals(a.getLocalName()))
				continue;

			// Declaring the JSP namespace is quite common, but is not used for anything -- so just ignore this
			if (a.getName().startsWith("xmlns:"))
			{
				continue;
			}

			attrs.put(a.getName(), a.getValue());
		}

		// jsp:attribute values are added after the XML attributes, so a name used in both places
		// is reported by extractJspAttributes.
		Element[] atrEls = getChildren(e, "http://java.sun.com/JSP/Page", "attribute");
		extractJspAttributes(atrEls, attrs);

		return attrs;
	}


	protected boolean checkEmptyBody(Element e)
	{
		// Allowed children are jsp:attribute elements, jsp:text with only whitespace, and other
		// nodes whose value is blank. Any other non-element node with non-blank content, a comment
		// included, counts as a body, is logged, and returns false.
		NodeList l = e.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			Node n = l.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				if ("http://java.sun.com/JSP/Page".equals(n.getNamespaceURI()) &&
					  ("attribute".equals(n.getLocalName())))
				{
				}
				else if ("http://java.sun.com/JSP/Page".equals(n.getNamespaceURI()) &&
					("text".equals(n.getLocalName())))
				{
					String s = getText((Element) n);
					if (s == null || s.trim().length() == 0)
					{
					}
					else
					{
						log.error(e.getNodeName() + " element cannot have a body");
						return false;
					}
				}
				else
				{
					log.error(e.getNodeName() + " element cannot have a body");
					return false;
				}
			}
			else
			{
				String s = n.getNodeValue();
				if (s == null || s.trim().length() == 0)
				{
				}
				else
				{
					log.error(e.getNodeName() + " element cannot have a body");
					return false;
				}
			}
		}

		return true;
	}


	protected void extractJspAttributes(Element[] atrEls, Map atrs)
	{
		// <jsp:attribute name="AT1" trim="true">Text1</jsp:attribute>
		for (int i = 0; i < atrEls.length; i++)
		{
			// Each jsp:attribute becomes one entry in atrs. A "prefix:" is dropped from its name
			// only when it matches the prefix of the element that owns the attribute, so "c:foo"
			// under a c: tag becomes "foo".
			String name = getAttribute(atrEls[i], "name");
			if (name == null)
			{
				log.error("\"name\" is a required attribute of jsp:attribute");
				continue;
			}

			int p = name.indexOf(':');
			if (p != -1)
			{
				String ns = name.substring(0, p);
				String n = name.substring(p + 1);
				if (ns.equals(atrEls[i].getParentNode().getPrefix()))
				{
					name = n;
				}
			}

			if (atrs.containsKey(name))
			{
				log.error("Attribute jsp:" + name + " is also defined as an XML attribute");
				return;
			}

			// The value is trimmed unless trim equals "false", ignoring case, so a missing trim
			// attribute means the value is trimmed.
			String trim = getAttribute(atrEls[i], "trim");

			StringBuffer sb = new StringBuffer();
			NodeList ll = atrEls[i].getChildNodes();
			for (int k = 0; k < ll.getLength(); k++)
			{
				Node n = ll.item(k);

				String aux = "";

				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					// Each child element is recorded in visitedElements while its content is
					// folded into the value.
					visitedElements.add(n);
					Element ee = (Element) n;

					String txt = getText((Element) n);

					if ("http://java.sun.com/JSP/Page".equals(n.getNamespaceURI()))
					{
						// Scripting children are written into the value as their text wrapped in
						// the marker characters appended here; jsp:text and non-JSP children add
						// their plain text.
						if ("declaration".equals(n.getLocalName()))
						{
							sb.append("%!");
							sb.append(txt);
							sb.append("%");
						}
						else if ("scriptlet".equals(n.getLocalName()))
						{
							sb.append("%");
							sb.append(txt);
							sb.append("%");
						}
						else if ("expression".equals(n.getLocalName()))
						{
							sb.append("%=");
							sb.append(txt);
							sb.append("%");
						}
						else if ("text".equals(n.getLocalName()))
						{
							sb.append(txt);
						}
						else
						{
							log.error(n.getNodeName() + " is not a valid child for jsp:attribute");
						}
					}
					else
					{
						sb.append(txt);
					}
				}
				else if (n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.TEXT_NODE)
				{
					sb.append(n.getNodeValue());
				}
			}

			String val = sb.toString();
			if (!"false".equalsIgnoreCase(trim))
			{
				val = val.trim();
			}
			atrs.put(name, val);
		}
	}


	// ======================================================================================================
	// Unhandled element
	// ======================================================================================================

	// Called if there is *no* handler registered for this element

	public void visitUnhandledElement(final Element e)
	{
		if (log.isDebugEnabled()) log.debug("Visiting unhandled element: " + getText(e));

		if ("http://java.sun.com/JSP/Page".equals(e.getNamespaceURI()))
		{
			log.error("Unknown element using jsp namespace: " + e.getNodeName());
		}

		handler.addText("<" + e.getTagName() + ">", 0);
		NodeList cl = e.getChildNodes();
		for (int i = 0; i < cl.getLength(); i++)
		{
			Node n = cl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				// Child elements go through visit, so namespace declarations on them are still
				// registered.
				visit(el);
			}
			else
			{
				String s = n.getNodeValue();

				// Skip nodes that have no value
				if (s != null)
				{
					// Each text child is reported with the line number of the enclosing element,
					// not its own.
					handler.addText(s, getLineNo(e));
				}
			}
		}
		handler.addText("</" + e.getTagName() + ">", 0);
	}


	protected void handleTagBody(Element e)
	{
		// When a jsp:body child is present, only its content is visited. Without one, any
		// jsp:attribute child means nothing is visited, because those values were already taken
		// into the tag's attributes. Otherwise all children are visited.
		Element el = getChild(e, "http://java.sun.com/JSP/Page", "body");
		if (el != null)
		{
			visitSubNodes(el);
		}
		else
		{
			if (getChild(e, "http://java.sun.com/JSP/Page", "attribute") == null)
			{
				visitSubNodes(e);
			}
		}
	}


	protected void visitSubNodes(Element e)
	{
		// Child elements are dispatched through visit, and text and CDATA go to addText with the
		// parent's line number. Other node types, such as comments, are dropped.
		NodeList l = e.getChildNodes();
		for (int i = 0; i < l.getLength(); i++)
		{
			Node n = l.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				visit((Element) n);
			}
			else if (n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.TEXT_NODE)
			{
				String jspId = e.getAttribute("jsp:id");
				handler.addText(n.getNodeValue(), getLineNo(e));
			}

		}
	}

}
