/*
 * Turns the parse events of one JSP page into the Java source of a servlet class. Parser callbacks
 * such as addTag, addText and addScriptlet build a tree of generator chunks on a stack whose root
 * is pushed in the constructor, while the page directive setters record settings in fields.
 * generate() must run after all input has been fed in: it writes the imports, class declaration,
 * declarations and the opening of the service method from those settings, has the root chunk
 * render the body, then writes scripting variable declarations and the closing catch and finally
 * blocks. Callbacks that open a body push a chunk and need a matching endChunk. The static helpers
 * derive class names for tag files from their locations.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.e.a.UseBeanGenerator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class ServletGenerator
    implements JspGenerator
{
    /**
     * Source of tag libraries, the spec version used to pick the catch clause, the version numbers
     * that set the EL default, and the URI used in mangled class names.
     */
    protected WebApplication webApp;

    protected ArrayList serviceChunks;
    protected ArrayList declarationChunks; 

    /**
     * Keyed by page prefix; the same map is handed to the node generators so they can resolve
     * prefixed tags and expressions.
     */
    protected HashMap/*<String,w>*/ taglibs;

    /**
     * Keyed by the same prefixes as taglibs, but holding the metamodel library that addTag
     * searches for tag definitions.
     */
    protected HashMap/*<String,TagLibrary>*/ metaModelTaglibs;

    /**
     * Every generator created here writes through this one writer; generate() temporarily swaps
     * the writer underneath it to buffer the body.
     */
    protected IndentingPrintWriter out;
    protected String className;

    protected ArrayList/*<String>*/ pageImportStatements; // imports directive
    protected boolean nestedMode;
    /**
     * New content always goes to the chunk on top of this stack, so nesting in the generated code
     * follows the push and endChunk calls.
     */
    protected ChunkStack chunkStack = new ChunkStack();
    /**
     * Stays null until an info directive is seen, in which case generateHeader emits it after the
     * declarations.
     */
    protected com.obnefen.eas.e.a.ServletInfoGenerator info = null;
    protected boolean isErrorPage = false;
    protected boolean elIgnored = false;
    protected boolean scriptingDisallowed = false;
    protected boolean session = true;
    protected boolean autoFlush = true;
    protected boolean isThreadSafe = true;
    /**
     * Size in characters passed to getPageContext; 0 means the page was declared unbuffered with
     * buffer="none".
     */
    protected int bufferSize = 8192;
    protected String errorPage;
    protected String pageContentType = "text/html";
    protected String extendClass;
    protected String jspFilename;
    protected String pageLanguage = "java";
    /**
     * When set, the service method declares a BeanIntrospector local for the bean generators to
     * use.
     */
    protected boolean introspectBeans = false;
    /**
     * Null until the pageEncoding directive is seen; generateHeader falls back to ISO-8859-1 when
     * the content type carries no charset.
     */
    protected String pageEncoding = null;
    /**
     * Shared with every TagNode, which can put entries into it; declareScriptingVariables prints
     * each value verbatim as a line of code.
     */
    protected HashMap declaredVariables;
    protected String doctype;
    protected boolean outputXmlDecl = false;

    /** Creates a new instance of ServletGenerator */
    public ServletGenerator(WebApplication webApp, String className, PrintWriter out, String jspFileName) {
	    this.className   = className;
        this.out         = new IndentingPrintWriter(out);
        this.webApp      = webApp;

        jspFilename = jspFileName;

        serviceChunks      = new ArrayList();
        declarationChunks  = new ArrayList();
        pageImportStatements    = new ArrayList();

        taglibs = new HashMap();
        metaModelTaglibs = new HashMap();

        nestedMode       = false;

        declaredVariables = new HashMap();

        // Determine applicable EL treatment based on the version of the web application.
        
        if (((webApp.getMajorVersion() == 2) && (webApp.getMinorVersion() <= 3)) || 
            (webApp.getMajorVersion() <= 1)) {
            // For example a 2.3 web application ignores EL, as does any 1.x one, while 2.4 or 3.0
            // evaluates it; an isELIgnored directive can override this later.
            elIgnored = true;
        } else {
            elIgnored = false;
        }

        // The root chunk of the generated servlet is a template chunk.
        
        com.obnefen.eas.e.a.q templateTag = new com.obnefen.eas.e.a.q(this.out);
        // This root stays at the bottom of the stack for the life of the generator, and everything
        // added before the first push becomes its content.
        chunkStack.push(templateTag);
    }

    //--------------------------------------------------------------------------------

    /**
     * Generate the servlet.
     */

    public void generate()
    {
        if( log.isDebugEnabled() ) {
            log.debug("generateServlet");
        }

	    // The header must come first because it opens the class, the _t4_jspService method and its
	    // try block that the body is written into.
	    this.generateHeader();

        Writer realOut = out.getWriter();
        // Body output is collected in a 500,000-character buffer over the real writer so the
        // scripting variable declarations, produced while the body is generated, can be printed
        // ahead of it; the ordering holds only while the body fits in the buffer, since larger
        // output is flushed to the real writer earlier.
        BufferedWriter out2 =  new BufferedWriter(realOut, 500*1000);
        out.setWriter(out2);

        // Only the top chunk is rendered, so every chunk pushed since construction must have been
        // ended for the root, and with it the whole page, to be the one generated.
        chunkStack.top().generate(elIgnored);

        // Switching back before declareScriptingVariables makes those lines go straight to the
        // real writer, ahead of the body still held in out2.
        out.setWriter(realOut);

        declareScriptingVariables();

        try {
            // Flushing places the buffered body after the declarations; a write failure here is
            // dropped and generation carries on.
            out2.flush();
        }
        catch (IOException ignored) {}

        // The footer closes the try block, the service method and the class that generateHeader
        // left open, so it has to follow the body.
        this.generateFooter();
        out.close();
    }

    /**
     * Generate the header of the servlet.
     */

    protected void generateHeader()
    {
        if( log.isDebugEnabled() ) {
            log.debug("generateHeader");
        }

        out.println("import javax.servlet.*;");
        out.println("import javax.servlet.http.*;");
        out.println("import javax.servlet.jsp.*;");
        out.println("import javax.servlet.jsp.tagext.*;");
        out.println("import javax.servlet.jsp.el.*;");
        out.println("import java.io.*;");
        out.println("import java.beans.*;");

        out.println("import com.obnefen.eas.servlet.*;");
        // Entries are printed exactly as recorded by setPageImport, without trimming, after the
        // fixed imports above.
        for( Iterator it = pageImportStatements.iterator(); it.hasNext();) {
            out.println("import " + it.next() + ";");
        }
	    out.println("");

        // The superclass is the page's extends directive if one was given, otherwise
        // HttpJspBaseServlet.
        out.print("public class " + className + " extends "); 
        out.incr();
        if (extendClass != null) {
            out.println(extendClass);
        } else {
            out.println("HttpJspBaseServlet");
        }
        out.decr();

        // isThreadSafe="false" adds SingleThreadModel to the implemented interfaces.
        out.print("implements ObnefenGeneratedServlet");
        if( ! isThreadSafe ) {
            out.print(", SingleThreadModel");
        }
        out.println();

	    out.println("{");

	    out.incr();

        //--- Declarations
        Iterator iter = declarationChunks.iterator();

        // Declarations from addDeclaration are emitted at class level, ahead of the info method
        // and the service methods, in the order they were added.
        while ( iter.hasNext() ) {
            com.obnefen.eas.e.a.LineGenerator declaration = (com.obnefen.eas.e.a.LineGenerator)iter.next();
            declaration.generate(elIgnored);
        }

        if (info != null) {
            info.generate(elIgnored);
        }

        out.println("");
        // The public _jspService only delegates to _t4_jspService and turns any ELException it
        // throws into a ServletException carrying the same message and cause.
        out.println("public void _jspService(final HttpServletRequest request, final HttpServletResponse response)");
        out.incr();
        out.println("throws IOException, ServletException");
        out.decr();
        out.println("{");
        out.incr();
        out.println("try {");
        out.incr();
        out.println("_t4_jspService(request, response);");
        out.decr();
        out.println("} catch (javax.servlet.jsp.el.ELException ele) {");
        out.incr();
        out.println("throw new ServletException(ele.getMessage(), ele);");
        out.decr();
        out.println("}");
        out.decr();
        out.println("}");

        out.println("");
        out.println("public void _t4_jspService(final HttpServletRequest request, final HttpServletResponse response)");
        out.incr();
        out.println("throws IOException, ServletException, javax.servlet.jsp.el.ELException");
        out.decr();
        out.println("{");
        out.incr();
        // Error pages get an exception local read from the request attribute the container sets
        // when forwarding to an error page.
        if ( isErrorPage ) {
            out.println("Throwable exception = (Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");");
        }

        out.println("JspFactory _t4_factory = JspFactory.getDefaultFactory();");
        // The content type and encoding are set only when the request is not an include, since the
        // include context path attribute is present on included requests.
        out.println("if(request.getAttribute(\"javax.servlet.include.context_path\") == null) {");
        out.incr();
        out.print("response.setContentType(\"");
        out.print(pageContentType);
        out.println("\");");
        // For example contentType "text/html; charset=UTF-8" skips setCharacterEncoding, while
        // plain "text/html" with no pageEncoding emits ISO-8859-1; the default is stored in the
        // field, so it persists for this generator.
        if (pageContentType.indexOf("charset=") < 0) {
            if (pageEncoding == null) {
                pageEncoding = "ISO-8859-1";
            }
            out.print("response.setCharacterEncoding(\"");
            out.print(pageEncoding);
            out.println("\");");
        }
        out.decr();
        out.println("}");
        
        out.print("final PageContext pageContext = _t4_factory.getPageContext(");
        out.print("this, ");
        out.print("request, ");
        out.print("response, ");
        // The error page URI is passed only when one was set and this page is not itself an error
        // page; otherwise null is passed.
        if ( errorPage != null && ! isErrorPage) {
            out.print("\"" + errorPage + "\", ");
        } else {
            out.print(" null, ");
        }
        out.print("true, ");//session
        // bufferSize and autoFlush are written as literal values, so their final directive values
        // are fixed into the generated call.
        out.print(bufferSize + ", ");
        out.println(autoFlush + ");");
        // session="false" leaves out the session local, so page code that refers to session will
        // not compile.
        if (session) {
            out.println("HttpSession session = pageContext.getSession();");
        }
        out.println("JspWriter out = pageContext.getOut();");
        out.println("pageContext.setAttribute(PageContext.OUT, out);");
	    out.println("Object page = this;");

	    out.println("final ServletContext application = pageContext.getServletContext();");
	    out.println("final ServletConfig config = pageContext.getServletConfig();");

        if (introspectBeans) {
            out.println("final BeanIntrospector beanIntrospector = new BeanIntrospector();");
        }
	    // This try block is left open with the indent three levels deep; generateFooter relies on
	    // exactly that to close the try, the method and the class.
	    out.println("try {");
	    out.incr();
        // The XML declaration text is always written with UTF-8 as its encoding value.
        if (outputXmlDecl) {
            out.println("out.print(\"<?xml version=\\\"1.0\\\" encoding=\\\"\");");
            out.println("out.print(\"UTF-8\");");
            out.println("out.println(\"\\\"?>\");");
        }
        // The doctype is inserted unescaped inside a Java string literal, so a doctype containing
        // double quotes would break the generated source.
        if (doctype != null) {
            out.println("out.println(\"" + doctype + "\");");
        }
    }

    protected void declareScriptingVariables()
    {
        // HashMap iteration order is undefined, so the declarations may appear in any order
        // relative to one another.
        Iterator iter = declaredVariables.values().iterator();

        while( iter.hasNext() ) {
            out.println((String)iter.next());
        }
    }

    /**
     *  Generate the footer of the servlet.
     */

    protected void generateFooter()
    {
        if( log.isDebugEnabled() ) {
            log.debug("generateFooter");
        }

	    // Steps back out of the try block opened at the end of generateHeader so the catch lines
	    // up with it.
	    out.decr();

	    // Spec version 2.2 catches Exception; any other version, including a null one, catches
	    // Throwable.
	    if ("2.2".equals(webApp.getSpecVersion())) {
	        out.println("} catch (Exception e) {");
	    } else {
	        out.println("} catch (Throwable e) {");
	    }
	    out.incr();
	    // A SkipPageException ends the page quietly instead of reaching the error handler.
	    out.println("if (e instanceof SkipPageException) {");
	    out.incr();
	    out.println("return;");
	    out.decr();
	    out.println("}");
        // With buffer="none" there is nothing to clear, so the clear call is only emitted for
        // buffered pages; clearing drops partial output before the error page is shown.
        if (bufferSize != 0) {
            out.println("try { out.clear(); } catch (java.io.IOException ioe) { /*ignore*/ }");
        }
	    out.println("pageContext.handlePageException(e);");
	    out.decr();
	    out.println("} finally {");
	    out.incr();
        // The page context is released on every path out of the service method, normal or
        // exceptional.
        out.println("_t4_factory.releasePageContext(pageContext);");
	    out.decr();
        out.println("}");
	    out.decr();
        out.println("}");

        // Emitted after the service method is closed but while the class is still open, so
        // getStaticIncludedFiles becomes a member of the generated class.
        generateStaticIncludedFiles();

	    // Matches the incr done after the class's opening brace in generateHeader.
	    out.decr();
	    out.println("}");
    }

    protected void generateStaticIncludedFiles() {
        out.println("");
        out.println("public String[] getStaticIncludedFiles() {");
        out.incr();
        // A null set yields a method returning null; once getStaticIncludedFiles or
        // addStaticIncludedFile has created the set, an array is emitted even if it is empty.
        if (includedFiles != null) {
            Iterator it = includedFiles.iterator();
            out.print("String[] includedFiles = { ");
            out.incr();
            int count = 1;
            int size = includedFiles.size();
            while ( it.hasNext() ) {
                out.print("\""+ (String)it.next()+"\"");
                // Commas go between items only: with three files the first two iterations print a
                // comma and raise count to 2 and then 3, and the third prints none, giving { "a" ,
                // "b" , "c" }.
                if (size > 1 && count <size) {
                    out.print(" , ");
                    count++;
                }
            }
            out.decr();
            out.println(" };");
            out.println("return includedFiles;");
        } else {
            out.println("return null;");
        }
        out.decr();
        out.println("}");
    }

    /**
    * Add a new taglibrary to this generator.
    * This method is called when we encounters the "taglib" directive in a jsp page.
    * @param prefix the prefix used in the page, ie. "jsp"
    * @param uri the taglibrary uri used in the page, ie. "http://java.sun.com/jstl/core"
    */
	
    public w addTagLibrary(String prefix, String uri, String taglibLocation)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addTaglibrary: prefix=" + prefix + " uri=" + uri);
        }
        // Resolution goes through the web application using both the page's uri and the optional
        // location.
        TagLibrary tduTag = webApp.getTagLibrary(uri, taglibLocation);
        if( tduTag != null ) { // known tab library
            w taglib = new w(webApp, tduTag, prefix, uri);
            // Registering under the prefix in both maps keeps them in step; a second taglib
            // directive with the same prefix replaces the earlier entries.
            taglibs.put(prefix, taglib);
            metaModelTaglibs.put(prefix, tduTag);
            return taglib;
        } else {
            // Couldn't find the taglibrary for the specified uri.
        }
        // An unknown library only yields null here; a later addTag with this prefix then fails
        // with an ExpressionException.
        return null;
    }

    /**
     * Both fields cache Class objects looked up by name, shared across all instances and filled on
     * first use.
     */
    static Class currentTagChunkClass; 
    static Class tagClass;

    protected com.obnefen.eas.e.a.TagNode currentTag() {
        Class c;
        // The lookup runs once; later calls reuse the cached Class. A missing class is reported as
        // NoClassDefFoundError.
        if ((c = currentTagChunkClass) == null) {
            try {
                c = (currentTagChunkClass = Class.forName("com.obnefen.eas.e.a.TagNode"));
            } catch (java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        // Returns the nearest TagNode, or subclass of it, from the top of the stack down, or null
        // when no tag is open, skipping beans, plugins and elements above it.
        return (com.obnefen.eas.e.a.TagNode)chunkStack.peek(c);
    }

    /**
    * Add a new taglib invocation to this servlet.
    * @param prefix the prefix used in the page
    * @param localName the local name of the tag.
    * @param attributes the attributes used for the tag invocation, name case preserved
    */

    public void addTag(String prefix, String localName, Map attributes)
    {
        String logTagName = prefix + ":" + localName;
        if( log.isDebugEnabled() ) {
            log.debug("addTag: tagName=" + logTagName);
        }
        // The enclosing tag is found before the new one is pushed, so it becomes the parent of the
        // new TagNode.
        com.obnefen.eas.e.a.TagNode parent = currentTag();
        Class c;

        // Find taglibinfo
        TagLibrary tli = (TagLibrary)metaModelTaglibs.get(prefix);
        // A prefix never registered through addTagLibrary stops generation with an
        // ExpressionException after logging the message.
        if( tli == null ) {
            String msg = "addTag: No taglibrary found for prefix \"" + prefix + "\"";
            log.error(msg);            
            throw new ExpressionException(msg);
        }
        
        if ((c = tagClass) == null) {
            try {
                c = (tagClass = Class.forName("com.obnefen.eas.api.metamodel.Tag"));
            } catch (java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        // The definition is chosen by local name and by being a Tag, so other model elements with
        // the same name are not matched.
        Tag tagInfo = (Tag) tli.selectModelElement(new NameTypePredicate(localName, c));
        if( tagInfo == null ) {
            String msg = "addTag: tagName=" + logTagName + " CustomTag, not found";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        // If tag file has not yet been translated, translate it now.
        if (tagInfo.isTagFile() && tagInfo.getTagClass() == null) {
            Class generatedTagClass = new JspCompiler(webApp, null).translateTagFile(tli.getLocation(), tagInfo);
            if (generatedTagClass == null) {
                return;
            }
            // Storing the class on the shared definition means later uses of the same tag skip
            // translation.
            tagInfo.setTagClass(generatedTagClass);
        }

 	    com.obnefen.eas.e.a.TagNode tag = new com.obnefen.eas.e.a.TagNode(webApp, out, tagInfo,
                                prefix, attributes, taglibs, parent, declaredVariables);
	    // The tag is added to its container first and then pushed, so the text and actions that
	    // follow become its body until endChunk is called.
	    chunkStack.top().addContent(tag);
	    chunkStack.push(tag);
    }


    /**
    * Add a new bean invocation to this servlet.
    * @param attributes <code>Map</code> containing <code>String</code> name, value pairs
    */

    public void addBean(Map attributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addBean");
        }

	    // The bean is pushed as well as added, so a useBean body lands inside it and needs
	    // endChunk.
	    UseBeanGenerator beanTag = new UseBeanGenerator(out, attributes, taglibs);
	    chunkStack.top().addContent(beanTag);
	    chunkStack.push(beanTag);
    }
	
    /**
    * End the currently open chunk.
    */

    public void endChunk()
    {
	    // Removes the most recently pushed chunk; calling it on an empty stack throws
	    // IndexOutOfBoundsException from the list.
	    chunkStack.pop();
    }

    /**
    * Add a new setProperty invocation to this servlet.
    * @param attributes <code>Map</code> containing <code>String</code> name, value pairs
    */

    public void addSetProperty(Map attributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addSetProperty");
        }

	    // setProperty has no body, so it is only added to the current chunk and never pushed.
	    com.obnefen.eas.e.a.p setTag = new com.obnefen.eas.e.a.p(out, attributes, taglibs);
	    chunkStack.top().addContent(setTag);
    }

	
    /**
    * Add a new getProperty invocation to this servlet.
    * @param attributes <code>Map</code> containing <code>String</code> name, value pairs
    */

    public void addGetProperty(Map attributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addGetProperty");
        }

	    // Like setProperty, getProperty is added without a push and needs no endChunk.
	    com.obnefen.eas.e.a.PropertyGenerator getTag = new com.obnefen.eas.e.a.PropertyGenerator(out, attributes);
	    chunkStack.top().addContent(getTag);
    }
	
	
	
    /**
    * Add a scriptlet to this servlet.
    * @param scriptlet the scriptlet to add.
    */

    public void addScriptlet(String scriptlet)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addScriptlet");
        }

        // Disallowed scripting is only logged; the scriptlet is still added to the page.
        if( scriptingDisallowed ) {
            log.error("Scripting is disallowed");
        }

	    // Scriptlet code goes into the service method body at the current nesting position, in
	    // document order.
	    com.obnefen.eas.e.a.LineGenerator scriptletTag = new com.obnefen.eas.e.a.LineGenerator(out, scriptlet);
	    chunkStack.top().addContent(scriptletTag);
    }
	
	
    /**
    * Add a new expression to this servlet.
    * @param expression the expression to add
    */

    public void addExpression(String expression)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addExpression");
        }

        // As with scriptlets, this only logs and the expression is still generated.
        if( scriptingDisallowed ) {
            log.error("Scripting is disallowed");
        }

	    com.obnefen.eas.e.a.ExpressionGenerator exprTag = new com.obnefen.eas.e.a.ExpressionGenerator(out, expression);
	    chunkStack.top().addContent(exprTag);
    }

    /**
     * Add template data.
     * This is the raw text data between the JSP syntax.
     * @param text the raw data
     */

    public void addText(String text, int lineNumber)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addText");
        }
        String expression = null;
        com.obnefen.eas.e.a.TagNode tdt = currentTag();
        // A tagdependent body is kept as raw text, so EL inside it stays uncompiled even when EL
        // is enabled.
        if (tdt != null && "tagdependent".equals(tdt.getTagInfo().getBodyContent())) {
            // body should be treated as cdata, so don't compile EL.
        } else {
            // EL is compiled only when it is not ignored; the enclosing tag libraries are passed
            // so prefixed functions can be resolved, and the file name and line number go along
            // with it.
            if (! elIgnored) {
                expression = ExpressionCompiler.compile(text, getTaglibs(), null, 
                                             String.class, 
                                             false, false, jspFilename, lineNumber);
            }
        }
        // A compiled expression is printed as a scriptlet, which also runs the
        // scripting-disallowed check in addScriptlet.
        if (expression != null) {
            addScriptlet("out.print(" + expression + ");");
        } else {
            // Generate literal text.
            com.obnefen.eas.e.a.TextGenerator tt = new com.obnefen.eas.e.a.TextGenerator(out, text);
            chunkStack.top().addContent(tt);
        }
    }


    /**
    * Add a new field or method declaration to this servlet.
    * @param declaration the declaration to add.
    */
	
    public void addDeclaration(String declaration)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addDeclaration");
        }

        // Only logged; the declaration is still kept.
        if( scriptingDisallowed ) {
            log.error("Scripting is disallowed");
        }

        com.obnefen.eas.e.a.LineGenerator declarationTag = new com.obnefen.eas.e.a.LineGenerator(out, declaration);
	    // Declarations are not added to the chunk tree; generateHeader writes them at class level
	    // before the body.
	    declarationChunks.add(declarationTag);
    }
	
	
    /**
    * Add a new include action to this servlet.
    * @param attributes <code>Map</code> containing <code>String</code> name, value pairs
    * @param dynamicAttributes true if containing dynamic attribute
    */
    
    public void addJspInclude(Map attributes, Map dynamicAttributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addJspInclude");
        }

        // Includes are added to the current chunk only; parameters come through the attribute maps
        // rather than a body, so there is no push.
        com.obnefen.eas.e.a.IncludeNode include = new com.obnefen.eas.e.a.IncludeNode(out, attributes, dynamicAttributes, taglibs);
        chunkStack.top().addContent(include);
    }


    /**
    * Add a new forward action to this servlet.
    * @param attributes Hashtable containing <code>String</code> name, value pairs
    * @param dynamicAttributes true if containing dynamic attribute
    */
	
    public void addJspForward(Map attributes, Map dynamicAttributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addJspForward");
        }

        // Like includes, forwards are added without a push.
        com.obnefen.eas.e.a.ForwardNode forward = new com.obnefen.eas.e.a.ForwardNode(out, attributes, dynamicAttributes, taglibs);
        chunkStack.top().addContent(forward);
    }

	
    /**
    * Add a new plugin action to this servlet.
    * @param attributes <code>Map</code> containing <code>String</code> name, value pairs
    * @param dynamicAttributes true if containing dynamic attribute
    */

    public void addJspPlugin(Map attributes, Map dynamicAttributes)
    {
        if( log.isDebugEnabled() ) {
            log.debug("addJspPlugin");
        }

        // The plugin is pushed, so its nested content stays inside it until endChunk.
        com.obnefen.eas.e.a.PluginNode pluginTag = new com.obnefen.eas.e.a.PluginNode(out, attributes, dynamicAttributes, taglibs);
	    chunkStack.top().addContent(pluginTag);
	    chunkStack.push(pluginTag);
    }

	
    /**
    * Handle page directives. All page directives are routed through this common
    * handler, which invokes the appropriate setter for each directive.
    * For example, when an "import" page directive is handled, the
    * <code>setPageImport()</code> method is invoked.
    *
    * @param name the name of the directive
    * @param value the value of the directive
    */
	
    public void handlePageDirective(String name, String value)
    {
	    // Names are matched case-sensitively, so "Language" is treated as an unknown directive.
	    if( name.equals("language") ) {
	        setPageLanguage(value);
	    } else if( name.equals("extends") ) {
            setPageExtends(value);
        } else if( name.equals("import") ) {
            setPageImport(value);
        } else if( name.equals("session") ) {
            setPageSession(value);
        } else if( name.equals("buffer") ) {
            setPageBuffer(value);
        } else if( name.equals("autoFlush") ) {
            setPageAutoFlush(value);
        } else if( name.equals("isThreadSafe") ) {
            setPageIsThreadSafe(value);
        } else if( name.equals("info") ) {
            setPageInfo(value);
        } else if( name.equals("errorPage") ) {
            setPageErrorPage(value);
        } else if( name.equals("contentType") ) {
            setPageContentType(value);
        } else if( name.equals("pageEncoding") ) {
            setPageEncoding(value);
        } else if( name.equals("isErrorPage") ) {
            setPageIsErrorPage(value);
        } else if( name.equals("isELIgnored")) {
            setPageIsELIgnored(value);
        } else {
            // An unknown directive is only logged and generation continues.
            log.error("Illegal Page Directive (" + name + ")");
        }
    }

    /**
    * Handle tag directives. Tag directives are not allowed in a JSP page,
    * so this only logs an error.
    *
    * @param name the name of the directive
    * @param value the value of the directive
    */
	
    public void handleTagDirective(String name, String value)
    {
        // Only logged; no exception is thrown, so generation continues.
        log.error("Tag directive not allowed in JSP page");
    }

    boolean pageLanguageIsSet = false;

    /**
    * Handles the page language directive. Only "java" is supported
    * as a language value. Any other value is rejected.
    * @param language must be "java"
    */
    
    public void setPageLanguage(String language)
    {
        // A repeat with the same value is accepted; only a differing repeat throws.
        if (pageLanguageIsSet && (! pageLanguage.equals(language))) {
            String msg = "Multiple use of page directive language, is illegal";
            log.error(msg);
            throw new ExpressionException(msg);
        }
        if( log.isDebugEnabled() ) {
            log.debug("setPageLanguage: language=" + language);
        }

	    // Any value other than exactly "java" throws, whether it is the first use or a repeat.
	    if( ! language.equals("java") ) {
            String msg = "page directive Language: must be \"java\", but is " + language;
            log.error(msg);
            throw new ExpressionException(msg);
	    }
        this.pageLanguage = language;
        pageLanguageIsSet = true;
    }

    boolean pageExtendsIsSet = false;

    /**
    * Handles the page extends directive. Multiple uses of this directive
    * must be consistent.
    * @param extendClass the class the generated servlet extends
    */    
    public void setPageExtends(String extendClass)     {
        // A repeat must name the same class; the first use sets it.
        if (pageExtendsIsSet && (! this.extendClass.equals(extendClass))) {
            String msg = "Multiple use of page directive extends, is illegal";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        if( log.isDebugEnabled() ) {
            log.debug("setPageExtends: extendClass=" + extendClass);
        }

        // generateHeader emits this name in place of HttpJspBaseServlet.
        this.extendClass = extendClass;
        pageExtendsIsSet = true;
    }

    /**
    * Handles the page import directive. One or more classes
    * may be imported. Multiple classes must be separated
    * by a comma (",").
    *
    * @param imports the classes to import
    */
	
    public void setPageImport(String imports)
    {
        if( log.isDebugEnabled() ) {
            log.debug("setPageImport: imports=" + imports);
        }

        // For example "java.util.*,java.io.File" adds two entries; empty pieces between commas are
        // skipped and tokens are not trimmed, so spaces after commas stay in the import lines.
        StringTokenizer st = new StringTokenizer(imports, ",");

	    while( st.hasMoreElements() ) {
	        pageImportStatements.add(st.nextToken());
	    }
    }


    boolean pageSessionIsSet = false;

    /**
    * Handles the page session directive. Session directive may be used more than
    * once as long as the value of each occurrence don't conflict.
    * @param value must be "true", "false", is case insensitive
    */

    public void setPageSession(String value)
    {
	    boolean valueBool;

        try {
            // new Boolean reads a case-insensitive "true" as true and any other string, such as
            // "yes", as false.
            valueBool = new Boolean(value).booleanValue();
        }
        catch (IllegalArgumentException ex) {
            String msg = "Page directive session, must be either true or false";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        // A repeat must agree with the value already set; the field's default is not compared on
        // the first use.
        if (pageSessionIsSet && (valueBool != session)) {
            String msg = "Multiple inconsistent uses of page directive session";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        if( log.isDebugEnabled() ) {
            log.debug("setPageSession: value=" + value);
        }

        session = valueBool;
        pageSessionIsSet = true;
    }

    /**
     * Shared between setPageBuffer and setPageAutoFlush so each can check what the other has
     * already recorded.
     */
    boolean pageBufferIsSet = false;
    boolean autoFlushIsSet = false;

    /**
    * Handles the page buffer directive. The only acceptable
    * values are "none" or some multiple of "kb". Any conflicting
    * value throws a error. The size of the buffer is set to the
    * specified value; "none" sets it to 0 and forces autoFlush on.
    * @param value the size with "kb" suffix, or "none"
    */

    public void setPageBuffer(String value)
    {
        int size;

        if( log.isDebugEnabled() ) {
            log.debug("setPageBuffer: value=" + value);
        }

        // Process "none"
        if( value.equals("none") ) {
            // A conflict with an earlier autoFlush="false" is only logged; the size still becomes
            // 0 and autoFlush is forced on below.
            if (autoFlushIsSet && !autoFlush) {
                log.error("Cannot set buffer size to \"none\" when autoFlush disabled");
            }
    	    size = 0;
        } else {
            // Make sure it ends with "kb"
            if(value.endsWith("kb") == false ) {
                String msg = "Page directive buffer, must end with \"kb\" or be \"none\"";
                log.error(msg);
                throw new ExpressionException(msg);
            }
            // For example "16kb" gives 16 * 1024 = 16384; a non-numeric prefix such as "bigkb"
            // makes the Integer constructor throw NumberFormatException.
            size = new Integer(value.substring(0, value.length()-2)).intValue();
            size = size * 1024;
        }

        // A repeat must produce the same size in characters, so "8kb" twice passes but "8kb" then
        // "16kb" throws.
        if( pageBufferIsSet && size != bufferSize ) {
            String msg = "Multiple inconsistent uses of page directive buffer";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        if (size == 0) {
            // An unbuffered page must flush automatically, so buffer="none" overrides any earlier
            // autoFlush value.
            autoFlush = true;
        }
        bufferSize = size;
        pageBufferIsSet = true;
    }

    /**
    * Handles the page autoflush directive.
    * @param value boolean expression, either "true" or "false"
    */

    public void setPageAutoFlush(String value)
    {
        if( log.isDebugEnabled() ) {
            log.debug("setPageAutoFlush: value=" + value);
        }

        boolean valueBool;

        try {
            // Boolean.valueOf reads any string other than a case-insensitive "true" as false.
            valueBool = Boolean.valueOf(value).booleanValue();
        }
        catch (IllegalArgumentException ex) {
            String msg = "Page directive autoflush, must be either true or false";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        // An inconsistent repeat is only logged; the later value still wins unless the check below
        // throws.
        if (autoFlushIsSet && (valueBool != autoFlush)) {
            log.error("Duplicate and inconsistent values for autoflush page directive");
        }

        // This catches autoFlush="false" only when buffer="none" came first; in the opposite order
        // setPageBuffer forces autoFlush back on.
        if (bufferSize == 0 && !valueBool) {
            String msg = "Page directive autoFlush, can't be \"false\" when bufferSize is set to \"none\"";
            log.error(msg);
            throw new ExpressionException(msg);
        }
        
        autoFlush = valueBool;
        autoFlushIsSet = true;
    }

    boolean threadSafeIsSet = false;

    /**
    * Handles the page isthreadsafe directive.
    * @param value boolean expression, either "true" or "false"
    */

    public void setPageIsThreadSafe(String value)
    {
        boolean valueBool;

        try {
            valueBool = Boolean.valueOf(value).booleanValue();
        } catch (IllegalArgumentException ex) {
            String msg = "Page directive isThreadSafe, must be either true or false";
            log.error(msg);
	        throw new ExpressionException(msg);
	    }

        if( log.isDebugEnabled() ) {
            log.debug("setPageIsThreadSafe: value=" + value);
        }

	    // A conflicting repeat throws only when autoFlush has been set and differs from the new
	    // value; otherwise the later value replaces the earlier one.
	    if( threadSafeIsSet && isThreadSafe != valueBool) {
            if (autoFlushIsSet && valueBool != autoFlush) {
                String msg = "Duplicate and inconsistent values for isThreadSafe page directive";
                log.error(msg);
                throw new ExpressionException(msg);
            }
        }
        isThreadSafe = valueBool;
        threadSafeIsSet = true;
    }


    boolean pageInfoIsSet = false;

    /**
    * Handles the page info directive. Multiple uses of this directive
    * must be consistent.
    * @param value the info to set
    */

    public void setPageInfo(String value)
    {
        // Consistency is checked against the text held by the generator made on the previous use.
        if( pageInfoIsSet && ! info.getContent().equals(value)) {
            String msg = "Multiple, inconsistent uses of page directive info";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        if( log.isDebugEnabled() ) {
            log.debug("setPageInfo: value=" + value);
        }

	    // A new generator replaces the old one on every use; generateHeader emits whichever is
	    // current.
	    info = new com.obnefen.eas.e.a.ServletInfoGenerator(out, value);
        pageInfoIsSet = true;
    }

    boolean pageErrorPageIsSet = false;

    /**
    * Handles the page errorpage directive. Multiple uses of this directive
    * must be consistent.
    * @param errorPage the error page URI
    */

    public void setPageErrorPage(String errorPage)
    {
        if (pageErrorPageIsSet) {
            // A repeat must name the same URI as the first use.
            if (! this.errorPage.equals(errorPage)) {
                String msg = "Multiple, inconsistent uses of page directive errorPage";
                log.error(msg);
                throw new ExpressionException(msg);
            }
        }
 
        if( log.isDebugEnabled() ) {
            log.debug("setPageErrorPage: value=" + errorPage);
        }

	    // generateHeader passes this URI to getPageContext only for pages that are not themselves
	    // error pages.
	    this.errorPage = errorPage;
        pageErrorPageIsSet = true;
    }

    boolean pageContentTypeIsSet = false;

    /**
    * Handles the page contentType directive. Multiple uses of this directive
    * must be consistent.
    * @param value the contentType to set
    */

    public void setPageContentType(String value)
    {
        if (pageContentTypeIsSet) {
            // A repeat must match the value exactly, including the charset part.
            if (! value.equals(this.pageContentType)) {
                String msg = "Multiple, inconsistent uses of page directive contentType";
                log.error(msg);
                throw new ExpressionException(msg);
            }
        }

        if( log.isDebugEnabled() ) {
            log.debug("setPageContentType: value=" + value);
        }

	    // Whether the value contains "charset=" decides in generateHeader if a separate
	    // setCharacterEncoding call is emitted.
	    this.pageContentType = value;
        pageContentTypeIsSet = true;
    }

    boolean isErrorPageIsSet = false;

    /**
    * Handles the page iserrorpage directive. Multiple uses of this directive
    * must be consistent.
    * @param value boolean expression, either "true" or "false"
    */

    public void setPageIsErrorPage(String value)
    {
        boolean valueBool;

        try {
            valueBool = Boolean.valueOf(value).booleanValue();
        } catch (IllegalArgumentException ex) {
            String msg = "Page directive isErrorPage, must be either true or false";
            log.error(msg);
	        throw new ExpressionException(msg);
	    }

        if( log.isDebugEnabled() ) {
            log.debug("setPageIsErrorPage: value=" + value);
        }

        // Only a repeat with a differing value is rejected.
        if (isErrorPageIsSet && (isErrorPage != valueBool)) {
            String msg = "Multiple use of page directive isErrorPage, is illegal";
            log.error(msg);
            throw new ExpressionException(msg);
        }

        isErrorPage = valueBool;
        isErrorPageIsSet = true;
    }        

    /**
     * Set whether or not EL is ignored.
     *
     * @param ignored <code>true</code> to ignored EL, else
     *                <code>false</code>.
     */
    void setELIgnored(boolean ignored) {
        // Unlike the directive setter, this neither checks for conflicts nor marks the value as
        // set, so a later isELIgnored directive still overrides it.
        elIgnored = ignored;
    }

    boolean isELIgnoredIsSet = false;

    /**
     * Handles isELIgnored; the first use replaces the default chosen from the web application
     * version, and any later use must agree with it.
     */
    public void setPageIsELIgnored(String value)
    {
        boolean valueBool;

        try {
            valueBool = Boolean.valueOf(value).booleanValue();
        } catch (IllegalArgumentException ex) {
            String msg = "Page directive isELIgnored, must be either true or false";
            log.error(msg);
	        throw new ExpressionException(msg);
	    }

        if( log.isDebugEnabled() ) {
            log.debug("setPageIsELIgnored: value=" + value);
        }

        // The comparison applies only after a first directive, so the version-based default never
        // causes a conflict.
        if (isELIgnoredIsSet && (elIgnored != valueBool)) {
            String msg = "Multiple use of page directive isELIgnored, is illegal";
            log.error(msg);
            throw new ExpressionException(msg);
        }

	    elIgnored = valueBool;
        isELIgnoredIsSet = true;
    }        

    public void setPageEncoding(String pageEncoding)
    {
        // No consistency check is made; the last value wins, and it is only used when the content
        // type carries no charset.
        this.pageEncoding = pageEncoding;
    }


    public void setScriptingDisallowed(boolean disallowed)
    {
        // When set, scriptlets, expressions and declarations are still generated but each one logs
        // an error.
        this.scriptingDisallowed = disallowed;
    }

    public WebApplication getWebApp()
    {
        return webApp;
    }

    public String getJspFilename() {
        return jspFilename;
    }

    Set includedFiles;

    public void addStaticIncludedFile(String fileName) {
        // The set is created on first use; as a HashSet it drops duplicate names and keeps no
        // order.
        if (includedFiles == null) {
            includedFiles = new HashSet();
        }
        includedFiles.add(fileName);
    }
    
    public void setStaticIncludedFiles(Set fileNames ) {
        // May only be called before any file is added and before getStaticIncludedFiles, since
        // both create the set.
        if (includedFiles != null)
            throw new IllegalStateException("unexpected");
        includedFiles = fileNames;
    }

    public Set getStaticIncludedFiles() {
        // Never returns null: it creates an empty set if needed, which also makes the generated
        // getStaticIncludedFiles return an array rather than null.
        if (includedFiles == null) {
            includedFiles = new HashSet();
        } 
        return includedFiles;        
    }

    public void setIntrospectBeans(boolean introspectBeans) {
        this.introspectBeans = introspectBeans;
    }

    public Map getTaglibs() {
        return taglibs;
    }

    /**
     * Holds the open chunks in an ArrayList with the top at the end of the list.
     */
    class ChunkStack
    {
	ArrayList chunks = new ArrayList();

	void push(com.obnefen.eas.e.a.Generator chunk)
	{
	    chunks.add(chunk);
	}

	com.obnefen.eas.e.a.Generator pop()
	{
	    return (com.obnefen.eas.e.a.Generator)chunks.remove(chunks.size()-1);
	}

        com.obnefen.eas.e.a.Generator top() 
        {
            // An empty stack gives null here, while pop on an empty stack throws.
            if (chunks.size() == 0) {
                return null;
            }
	    return (com.obnefen.eas.e.a.Generator)chunks.get(chunks.size()-1);
        }

        com.obnefen.eas.e.a.Generator peek(Class chunkClass) {
            // Scans from the top down and returns the first chunk whose class is the given class
            // or a subclass of it, or null when none matches.
            for (int i=chunks.size()-1; i>=0; i--) {
                Object chunk = chunks.get(i); 
                if (chunkClass.isAssignableFrom(chunk.getClass())) {
                    return (com.obnefen.eas.e.a.Generator)chunk;
                }
            }
            return null;
        }

	int size()
	{
	    return chunks.size();
	}
    }

    /**
     * Shared log4j category for all instances; directive errors are logged here before, or instead
     * of, being thrown.
     */
    private static final Category log = Category.getInstance(ServletGenerator.class);


    /**
     * This and the tag directive setters below only log an error and return, so generation
     * continues.
     */
    public void setTagBodyContent(String bodyContent) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagDynamicAttributes(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagDisplayName(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagSmallIcon(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagLargeIcon(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagDescription(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void setTagExample(String uri) {
        log.error("Tag directives only allowed in tag files");
    }

    public void addTagAttribute(String name,
                                boolean required,
                                boolean rtexprvalue,
                                boolean fragment,
                                String type,
                                String desc) {    
        log.error("Tag attribute directive not allowed in JSP page");
    }

    public void addTagVariable(String nameGiven,
                                   String nameFromAttribute,
                                   String variableClassName,
                                   String declare,
                                   boolean scope,
                                   String desc,
                                   String alias) {
        log.error("Tag variable directive not allowed in JSP page");
    }            

    public static String getClassName(WebApplication webApp, Tag tagInfo) {
        StringBuffer sb = new StringBuffer();
        String tli_loc = ((TagLibrary)tagInfo.getOwner()).getLocation();
        // Tag files under WEB-INF/tags are named by their path alone, while tag files from other
        // locations are prefixed with the library location and an underscore.
        if (tli_loc.startsWith("WEB-INF/tags")) {
            sb.append(tagInfo.getTagFilePath());
        } else {
            sb.append(tli_loc);
            sb.append('_');
            sb.append(tagInfo.getTagFilePath());
        }
        return mangleClassName(webApp, sb.toString());
    }

    public static String mangleClassName(WebApplication webApp, String mangleHint) {
        // The delimiters are returned as tokens of their own so each can be replaced by a fixed
        // code.
        StringTokenizer st = new StringTokenizer(mangleHint, "/.-", true);
        String uriString = webApp.getURI();
        if (uriString == null) {
            uriString = "";
        } else {
            // Dots in the application URI become underscores, and a null URI contributes nothing.
            uriString = uriString.replace('.','_');
        }
	// For example URI "my.app" and hint "WEB-INF/tags/a-b.tag" produce
	// "_my_app_WEB002DINF002Ftags002Fa002Db002Etag".
	StringBuffer className = new StringBuffer(new StringBuffer("_").append(uriString).append("_").toString());

        String current = "";

	while( st.hasMoreElements() ) {
	    current = (String)st.nextToken();
	    if( current.equals("/") ) {
		className.append("002F");
	    } else if( current.equals(".") ) {
		className.append("002E");
	    } else if( current.equals("-") ) {
		className.append("002D");
	    } else {
		className.append(current);
	    }
	}
 	String fullName = className.toString();
	if(Character.isDigit(fullName.charAt(0))) {
	    fullName = "_"+fullName;
	}
	return fullName;
    }

    public void addInvoke(String fragmentId, String scope, String var, int line) {
        // jsp:invoke only logs an error in a JSP page, and nothing is generated.
        log.error("jsp:invoke not allow in jsp page");
    }

    public void addElement(String name, Map attributes) {
 	    // Elements are pushed so their children nest inside them until endChunk.
 	    com.obnefen.eas.e.a.ElementNode element = new com.obnefen.eas.e.a.ElementNode(out, name, attributes, taglibs);
	    chunkStack.top().addContent(element);
	    chunkStack.push(element);
    }

    public void outputXmlDeclaration(boolean addXmlDecl) {
        // generateHeader reads this flag to decide whether to emit the XML declaration.
        outputXmlDecl = addXmlDecl;
    }

    public void setDoctype(String rootElementName, String publicId, String systemId) {
        // For example root "r" with publicId "P" and systemId "S" gives "<!DOCTYPE r PUBLIC P S>",
        // and a null publicId gives "<!DOCTYPE r SYSTEM S>"; the ids are used as given, so any
        // quotes must already be in them.
        String newDoctype = "<!DOCTYPE "+rootElementName+ 
            ((publicId != null) ? " PUBLIC "+publicId+" " : " SYSTEM ") + systemId +">";

        // A conflicting definition is only logged, and the newer doctype replaces the older one.
        if (doctype != null && ! doctype.equals(newDoctype)) {
            log.error("Multiple inconsistent doctype definitions: "+doctype+"/"+newDoctype);
        }

        doctype = newDoctype;
    }




}
