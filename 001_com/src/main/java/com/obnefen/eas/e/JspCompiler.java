/*
 * Turns a JSP page or tag file into Java source and, when asked, a compiled class. The input
 * stream is first sniffed with mark/reset to choose XML or classic JSP syntax. XML goes through a
 * namespace-aware DOM parser, is wrapped in jsp:root if needed, stripped of whitespace and given
 * jsp:id attributes, while classic syntax goes through JspDomBuilder. compileJsp then applies
 * matching JSP property groups, settles the page encoding and hands the DOM to compile, which
 * visits it, writes source through a generator and optionally runs javac with a classpath built by
 * getClassPath. The instance shares its taglib map with every JspVisitor and keeps a jsp:id
 * counter that runs on across all documents it converts.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.ServletMapper;
import com.obnefen.eas.api.metamodel.ServletMappingResult;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.util.Util;
import com.obnefen.util.dir.DirHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Category;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JspCompiler
{
    /**
     * Collects SAX problems for one file without throwing: errors and fatal errors are logged and
     * set the failed flag, warnings are only logged, so parseXML can check the flag after parsing
     * and discard the document.
     */
    class ParseErrorHandler implements ErrorHandler
    {
        String filename;
        boolean failed = false;

        public ParseErrorHandler(String filename)
        {
            this.filename = filename;
        }

        public boolean isFailed()
        {
            return failed;
        }

        public void error(SAXParseException x)
        {
            log.error("Parsing " + filename + ", line " + x.getLineNumber()
                    + ", column " + x.getColumnNumber() + ": " + x.getMessage());
            failed = true;
        }

        public void fatalError(SAXParseException x)
        {
            log.error("Fatal error parsing " + filename + ", line "
                    + x.getLineNumber() + ", column " + x.getColumnNumber()
                    + ": " + x.getMessage());
            failed = true;
        }

        public void warning(SAXParseException x)
        {
            log.warn("Parsing " + filename + ", line " + x.getLineNumber()
                    + ", column " + x.getColumnNumber() + ": " + x.getMessage());
        }
    }

    protected WebApplication webApp;
    /**
     * Handed to every JspVisitor created in compile, so a map passed to the constructor is shared
     * with whoever supplied it.
     */
    protected HashMap taglibs;

    public JspCompiler(WebApplication webApp)
    {
        this(webApp, null);
    }

    /**
     * A null taglib map is replaced by an empty one, so compile never passes null to setTaglibs.
     */
    public JspCompiler(WebApplication webApp, HashMap taglibs)
    {
        this.webApp = webApp;
        if (taglibs == null)
        {
            this.taglibs = new HashMap();
        } else
        {
            this.taglibs = taglibs;
        }
    }

    public WebApplication getWebApp()
    {
        return webApp;
    }

    public Map getTaglibs()
    {
        return taglibs;
    }

    /**
     * The stream is sniffed by XmlDetector and reset so the caller still reads from the start;
     * hasDocType is passed on to XmlDetector, and loadJsp and compileJsp read its element 0
     * afterwards. An explicit pageType overrides the sniff, and only "xml" in any letter case
     * gives true. Without pageType, the extensions .xml, jspx and tagx can turn a false sniff into
     * true but never the reverse; for example "Page.JSPX" lowercases to "page.jspx" and yields
     * true.
     */
    public boolean isXml(InputStream is, String file, String pageType,
            boolean[] hasDocType) throws IOException
    {
        boolean isXML;
        // The largest read limit lets reset undo however much the detector consumed.
        if (is.markSupported())
            is.mark(Integer.MAX_VALUE);
        isXML = XmlDetector.isXML(is, hasDocType);
        is.reset();
        // Re-marks with a negative limit so the stream no longer has to hold the sniffed bytes for
        // a later reset.
        if (is.markSupported())
            is.mark(-1);
        if (pageType != null)
        {
            isXML = "XML".equals(pageType.toUpperCase());
        } else
        {
            String lowerFile = file.toLowerCase();
            if (lowerFile.endsWith(".xml") || lowerFile.endsWith("jspx")
                    || lowerFile.endsWith("tagx"))
                isXML = true;
        }
        if (log.isDebugEnabled())
        {
            log.debug(file + " is in " + (isXML ? "xml" : "jsp") + " syntax");
        }
        return isXML;
    }

    /**
     * Scans line by line for "<!DOCTYPE", skipping one leading comment per line even when it runs
     * over several lines. For example "<!-- a --> <!DOCTYPE x>" leaves " <!DOCTYPE x>" after the
     * comment and returns true. The stream is reset at the end, so the reader's read-ahead does
     * not cost the caller any input.
     */
    public boolean hasDocType(InputStream is, String file) throws IOException
    {
        boolean hasDocType = false;
        if (is.markSupported())
        {
            is.mark(Integer.MAX_VALUE);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is),
                128);
        while (true)
        {
            String line = reader.readLine();
            if (line == null)
            {
                break;
            }
            line = line.trim();
            int commentStart = line.indexOf("<!--");
            if (commentStart != -1)
            {
                while (line != null)
                {
                    int end = line.indexOf("-->", commentStart);
                    if (end != -1)
                    {
                        line = line.substring(end + 3);
                        break;
                    }
                    line = reader.readLine();
                }
                if (line == null)
                {
                    break;
                }
            }
            // Empty remainders and lines without a DOCTYPE move on to the next line, so input with
            // no DOCTYPE is read to its end.
            if ((line.length() == 0) || (line.indexOf("<!DOCTYPE") == -1))
                continue;
            hasDocType = true;
            break;
        }
        is.reset();
        if (is.markSupported())
        {
            is.mark(-1);
        }
        return hasDocType;
    }

    /**
     * Returns the DOM for either syntax; for XML with parse errors, parseXML yields null and the
     * conversion to jsp:root form is skipped.
     */
    public Document loadJsp(InputStream is, String file, DirHandle appRoot,
            String pageType, Set staticIncludedFiles)
            throws ParserConfigurationException, SAXException, IOException
    {
        Document doc;
        boolean[] hasDocType = new boolean[1];
        if (isXml(is, file, pageType, hasDocType))
        {
            doc = parseXML(is, file, hasDocType[0]);
            if (doc != null)
                convertJSPDocument(doc);
        } else
        {
            doc = JspDomBuilder.jsp2Dom(is, appRoot, file, this, staticIncludedFiles);
        }
        return doc;
    }

    /**
     * Validation is switched on only when a DOCTYPE was detected. Namespace awareness is required
     * because the later code matches elements by namespace URI and local name. Since the handler
     * logs errors instead of throwing, the error flag is checked after parsing and the document is
     * dropped if it is set.
     */
    protected Document parseXML(InputStream is, String file, boolean hasDocType)
            throws ParserConfigurationException, SAXException, IOException
    {
        ParseErrorHandler eh = new ParseErrorHandler(file);
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        if (hasDocType)
            fact.setValidating(true);
        fact.setNamespaceAware(true);
        DocumentBuilder builder = fact.newDocumentBuilder();
        builder.setEntityResolver(new com.obnefen.eas.util.p());
        builder.setErrorHandler(eh);
        Document doc = builder.parse(is);
        // Normalizing merges adjacent text nodes, so skipWS judges each run of text as a single
        // node.
        doc.getDocumentElement().normalize();
        if (eh.isFailed())
        {
            doc = null;
        }
        return doc;
    }

    /**
     * Same call as the classic-syntax branch of loadJsp.
     */
    protected Document parseJSP(InputStream is, DirHandle appRoot,
            String file, Set staticIncludedFiles)
    {
        return JspDomBuilder
                .jsp2Dom(is, appRoot, file, this, staticIncludedFiles);
    }

    /**
     * If the root is not jsp:root, it is moved into a new jsp:root with version 2.0; a
     * jsp:attribute or jsp:body root is logged as invalid but wrapped all the same. skipWS and
     * addJspId then run from the original root, so the new wrapper itself gets no jsp:id.
     */
    private void convertJSPDocument(Document doc)
    {
        Element root = doc.getDocumentElement();
        if (!"http://java.sun.com/JSP/Page".equals(root.getNamespaceURI())
                || !"root".equals(root.getLocalName()))
        {
            if ("http://java.sun.com/JSP/Page".equals(root.getNamespaceURI())
                    && ("attribute".equals(root.getLocalName()) || "body"
                            .equals(root.getLocalName())))
            {
                log.error(root.getNodeName()
                        + "is not a valid root element (must have parent)");
            }
            Element rootElm = doc.createElementNS("http://java.sun.com/JSP/Page", "root");
            // The old root must leave the document before the wrapper is appended, because a
            // Document may hold only one element child.
            rootElm.appendChild(root);
            doc.appendChild(rootElm);
            rootElm.setAttribute("xmlns:jsp", "http://java.sun.com/JSP/Page");
            rootElm.setAttribute("version", "2.0");
            rootElm.setPrefix("jsp");
        }
        skipWS(root);
        addJspId(root);
    }

    /**
     * Walks the tree and removes text and CDATA nodes that are only whitespace, except those
     * directly inside jsp:text, where whitespace is page content.
     */
    private void skipWS(Node root)
    {

        short t = root.getNodeType();
        if (t == Node.CDATA_SECTION_NODE || t == Node.TEXT_NODE)
        {
            Node parent = root.getParentNode();
            if ((parent == null)
                    || !("http://java.sun.com/JSP/Page".equals(parent.getNamespaceURI()) && "text"
                            .equals(parent.getLocalName())))
            {
                if (root.getNodeValue().trim().length() == 0)
                {
                    parent.removeChild(root);
                }
            }

        } else
        {
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                skipWS(children.item(i));
            }
        }

    }

    /**
     * Never reset, so ids are unique across every document this instance converts; a first
     * document with three elements takes 0, 1 and 2, and the next one starts at 3.
     */
    int nextJspId = 0;

    /**
     * Assigns ids depth-first in document order: the element comes before its children and a
     * subtree before its next sibling. An existing jsp:id is kept and does not use up a number.
     */
    private void addJspId(Element root)
    {
        Attr id = root.getAttributeNodeNS("http://java.sun.com/JSP/Page", "id");
        if (id == null)
        {
            id = root.getOwnerDocument().createAttributeNS("http://java.sun.com/JSP/Page",
                    "jsp" + ":id");
            id.setValue(nextJspId++ + "");
            root.setAttributeNodeNS(id);
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                addJspId((Element) child);
            }
        }
    }

    /**
     * Resolves property-group settings, builds the DOM, adds prelude and coda includes, settles
     * the encoding, configures a ServletGenerator and passes everything to compile. A null out
     * makes this method open a .java file in compileDir that compile later closes.
     */
    public void compileJsp(WebApplication webApp, String className,
            InputStream is, String jspFile, String pageType, PrintWriter out,
            File compileDir, boolean compile)
            throws ParserConfigurationException, SAXException, IOException
    {
        ServletMapper jspPg = webApp.getJspPropertyGroupsMap();

        String servletPath = jspFile;
        // Property-group patterns are matched against a path with a leading slash, so "a/b.jsp" is
        // mapped as "/a/b.jsp".
        if (!servletPath.startsWith("/"))
            servletPath = '/' + servletPath;
        String encoding = null;
        JSPPropertyGroup group = null;
        // The single mapped group supplies the forced input type (used only when the caller gave
        // no pageType), the page encoding and, further down, the EL and scripting flags. Preludes
        // and codas come from every matching group through mapAll.
        ServletMappingResult mr = jspPg.map(servletPath);
        if (mr != null)
        {
            group = (JSPPropertyGroup) mr.getValue();
            if (group != null)
            {
                if (pageType == null)
                    pageType = group.getForcedInputType();
                encoding = group.getPageEncoding();
            }
        }
        boolean[] hasDocType = new boolean[1];
        boolean isXml = isXml(is, jspFile, pageType, hasDocType);
        boolean hasRoot = true;
        HashSet staticIncludedFiles = new HashSet();
        String xmlEncoding = null;
        Document doc;
        if (isXml)
        {
            // The XML header is read before parsing; peekXMLEncoding resets the stream, so the
            // parser still sees the whole input.
            xmlEncoding = peekXMLEncoding(is);
            doc = parseXML(is, jspFile, hasDocType[0]);
            // Checked before convertJSPDocument adds a wrapper: true when parsing failed or the
            // page already has a jsp:root somewhere, and false only for a parsed page without one,
            // which makes the generator emit an XML declaration.
            hasRoot = doc == null || doc
                    .getElementsByTagNameNS("http://java.sun.com/JSP/Page", "root")
                    .getLength() != 0;
            if (doc != null)
                convertJSPDocument(doc);
        } else
        {
            // Files that the classic-syntax builder includes statically are collected into the set
            // given to the generator.
            doc = JspDomBuilder.jsp2Dom(is, webApp.getRootDir(), jspFile, this,
                    staticIncludedFiles);
        }
        // XML parse errors have already been logged; nothing is written and no output file is
        // created.
        if (doc == null)
        {
            return;
        }
        ServletMappingResult[] mrs = jspPg.mapAll(servletPath);
        Element root = doc.getDocumentElement();
        for (int i = 0; i < mrs.length; i++)
        {
            JSPPropertyGroup pg = (JSPPropertyGroup) mrs[i].getValue();
            // Taken anew for each group, so a later group's preludes go before an earlier group's.
            // With group A preludes [p1] and group B preludes [p2], the order is p2, p1, then the
            // page; codas are appended in group order.
            Node after = root.getFirstChild();
            String[] preludes = pg.getPreludes();
            if (preludes != null)
            {
                for (int j = 0; j < preludes.length; j++)
                {
                    Element child = doc.createElementNS("http://java.sun.com/JSP/Page",
                            "directive.include");
                    child.setPrefix("jsp");
                    child.setAttribute("file", preludes[j]);
                    root.insertBefore(child, after);
                }
            }
            String[] codas = pg.getCodas();
            if (codas != null)
            {
                for (int j = 0; j < codas.length; j++)
                {
                    Element child = doc.createElementNS("http://java.sun.com/JSP/Page",
                            "directive.include");
                    child.setPrefix("jsp");
                    child.setAttribute("file", codas[j]);
                    root.appendChild(child);
                }
            }
        }

        // A conflict between the deployment descriptor and the page directive is only logged, and
        // compilation goes on.
        String pageEncoding = getJspDocEncoding(doc);
        if ((encoding != null) && (pageEncoding != null)
                && !encoding.equalsIgnoreCase(pageEncoding))
        {
            log.error("Mismatching encodings specified in page directive/deployment descriptor");
        }
        // the deployment descriptor wins over the page directive, the XML header is the fallback
        String effectiveEncoding;
        if (encoding != null)
            effectiveEncoding = encoding;
        else
            effectiveEncoding = pageEncoding;
        // The XML header encoding is only compared, ignoring case, against the winning encoding;
        // the message names the source that won. The header counts only when neither of the other
        // two gives an encoding.
        if (effectiveEncoding != null)
        {
            if ((xmlEncoding != null)
                    && !xmlEncoding.equalsIgnoreCase(effectiveEncoding))
            {
                if (encoding != null)
                {
                    log.error("Mismatching encodings specified in deployment descriptor/XML header");
                } else
                {
                    log.error("Mismatching encodings specified in page directive/XML header");
                }
            }
        } else
        {
            effectiveEncoding = xmlEncoding;
        }

        // A writer supplied by the caller is left open; one opened here for <className>.java in
        // the effective encoding is closed by compile.
        boolean closeWriter = false;
        if (out == null)
        {
            closeWriter = true;
            out = openOutputFile(compileDir, className, effectiveEncoding);
        }

        ServletGenerator jspg = new ServletGenerator(webApp, className, out, jspFile);
        jspg.setStaticIncludedFiles(staticIncludedFiles);
        if (!hasRoot)
            jspg.outputXmlDeclaration(true);
        if (effectiveEncoding != null)
            jspg.setPageEncoding(effectiveEncoding);
        // XML-syntax pages get an XML content type with UTF-8.
        if (isXml)
            jspg.pageContentType = "text/xml;charset=UTF-8";

        // Without a mapped group, EL is ignored for applications whose spec version parses below
        // 2.4: "2.3" gives 2.3 and EL is off, while "2.4" leaves it on.
        if (group != null)
        {
            jspg.setELIgnored(group.isELDisabled());
            jspg.setScriptingDisallowed(group.isScriptingDisabled());
        } else
        {
            if (!jspg.isELIgnoredIsSet)
            {
                float v = Float.parseFloat(webApp.getSpecVersion());
                if (v < 2.4)
                    jspg.setELIgnored(true);
            }
        }

        compile(webApp, className, doc, out, compileDir, jspFile, effectiveEncoding,
                compile, closeWriter, jspg);
    }

    /**
     * The encoding comes only from page directives in the already loaded tag document; output
     * handling and compilation follow the same path as compileJsp.
     */
    public void compileTag(WebApplication webApp, Tag t, String className,
            Document doc, PrintWriter out, File compileDir, String fileName,
            boolean compile, Set staticIncludedFiles)
            throws ParserConfigurationException, SAXException, IOException
    {
        boolean closeWriter = false;
        String encoding = getJspDocEncoding(doc);
        if (out == null)
        {
            closeWriter = true;
            out = openOutputFile(compileDir, className, encoding);
        }
        JspGenerator jspg = new u(webApp, t, className, out, fileName);
        jspg.setStaticIncludedFiles(staticIncludedFiles);
        compile(webApp, className, doc, out, compileDir, fileName, encoding,
                compile, closeWriter, jspg);
    }

    /**
     * Creates or overwrites <className>.java in compileDir. A null encoding uses the platform
     * default charset, and an unknown encoding name throws UnsupportedEncodingException.
     */
    PrintWriter openOutputFile(File compileDir, String className,
            String pageEncoding) throws UnsupportedEncodingException,
            FileNotFoundException
    {
        PrintWriter out;
        File outFile = new File(compileDir, className + ".java");
        if (log.isDebugEnabled())
            log.debug("class file: " + outFile);

        if (pageEncoding != null)
        {
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(outFile), pageEncoding)));
        } else
        {
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(outFile))));
        }
        return out;
    }

    /**
     * Runs three phases in order: visiting the DOM, generating source and compiling with javac. A
     * failure in any phase is logged and ends the method without an exception, so callers learn of
     * it only from the log.
     */
    protected void compile(WebApplication webApp, String className,
            Document doc, PrintWriter out, File compileDir, String fileName,
            String pageEncoding, boolean compile, boolean closeWriter, JspGenerator jspg)
            throws ParserConfigurationException, SAXException, IOException
    {
        JspVisitor gen = new JspVisitor(doc, jspg, fileName);
        gen.setTaglibs(taglibs);
        if (log.isDebugEnabled())
            log.debug("Visiting JSP document");
        try
        {
            gen.visitDocument();
        } catch (Exception x)
        {
            log.error("Visiting JSP document, file " + fileName, x);
            return;
        }

        if (log.isDebugEnabled())
            log.debug("Generating servlet");
        try
        {
            jspg.generate();
        } catch (Exception x)
        {
            log.error("Generating servlet from jspfile " + fileName, x);
            return;
        } finally
        {
            if (closeWriter && (out != null))
                out.close();
        }
        // With compile false, only the Java source is produced.
        if (!compile)
            return;

        if (log.isDebugEnabled())
        {
            log.debug("Compiling Java file");
        }

        try
        {
            javaCompile(webApp, className, compileDir, pageEncoding);
        } catch (Exception x)
        {
            if (log.isDebugEnabled())
                log.debug("Error compiling Java file "
                        + new File(compileDir, className + ".java") + ": ", x);
            log.error("Compiling Java file "
                    + new File(compileDir, className + ".java") + ": " + x);
            return;
        }
    }

    /**
     * Looks only at the root's direct children, or one level lower when the only child's node name
     * is exactly "root". For each jsp:directive.page element, a charset in contentType takes
     * precedence, and once one has been found, pageEncoding attributes are no longer read.
     * Different pageEncoding values, compared case-sensitively (for example "UTF-8" and "utf-8"),
     * make it log and return null.
     */
    public static String getJspDocEncoding(Document doc)
    {
        String contentTypeEnc = null;
        String pageEncoding = null;
        Element root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        if ((children.getLength() == 1)
                && "root".equals(children.item(0).getNodeName()))
        {
            children = children.item(0).getChildNodes();
        }
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elm = (Element) child;
                if ("http://java.sun.com/JSP/Page".equals(elm.getNamespaceURI())
                        && "directive.page".equals(elm.getLocalName()))
                {
                    String contentType = elm.getAttribute("contentType");
                    // DOM getAttribute returns an empty string for a missing attribute, so length
                    // tells whether it was given.
                    if (contentType.length() > 0)
                    {
                        if (log.isDebugEnabled())
                            log.debug("contentType: " + contentType);
                        contentTypeEnc = extractEncoding(contentType);

                    }
                    if (contentTypeEnc == null)
                    {
                        String tmp = elm.getAttribute("pageEncoding");
                        if ((tmp != null) && (tmp.length() > 0))
                            if ((pageEncoding != null)
                                    && !pageEncoding.equals(tmp))
                            {
                                log.error("Multiple conflicting pageEncodings");
                                return null;
                            } else
                            {
                                pageEncoding = tmp;
                            }
                    }
                }
            }
        }
        if (contentTypeEnc != null)
        {
            return contentTypeEnc;
        }
        return pageEncoding;
    }

    /**
     * Takes the text after the first ';', trimmed; it must start with "charset" and contain '='.
     * Everything after the '=' is returned untrimmed, so "text/html; charset=UTF-8" gives "UTF-8"
     * and charset="UTF-8" keeps its quotes. Without a ';' the result is null with no log; a
     * different parameter such as "text/html; q=1" is logged as illegal and also yields null.
     */
    protected static String extractEncoding(String contentType)
    {
        int idx = contentType.indexOf(";");
        if (idx != -1)
        {
            contentType = contentType.substring(idx + 1).trim();
            idx = contentType.indexOf('=');
            if (contentType.startsWith("charset") && (idx != -1))
            {
                contentType = contentType
                        .substring(contentType.indexOf('=') + 1);
                if (log.isDebugEnabled())
                    log.debug("Encoding: \"" + contentType + "\"");
                return contentType;
            } else
            {
                log.error("Illegal charset definition: \"" + contentType + "\"");
            }
        }
        return null;
    }

    /**
     * Compiles the single generated source into compileDir with the classpath from getClassPath.
     * The source is read in the encoding used to write it, and the source version is set only when
     * the system property is present. A missing class file, or one older than its source, is
     * logged without throwing, which keeps a stale class from an earlier run from going unnoticed.
     */
    protected void javaCompile(WebApplication webApp, String className,
            File compileDir, String pageEncoding) throws Exception
    {

        StringBuffer classPath = getClassPath(webApp);

        D javac = (D) ToolCommandRegistry
                .getToolCommand("com.obnefen.eas.api.tools.JavacCommand");
        javac.setManagementCommandLog(new com.obnefen.eas.util.CategoryLogger(log));
        javac.setNoWarn(true);

        javac.setClassPath(classPath.toString());
        javac.setDestDir(compileDir.getAbsolutePath());

        javac.setExtDir(System.getProperty("java.ext.dirs"));
        if (pageEncoding != null)
        {
            javac.setEncoding(pageEncoding);
        }
        if (sourceVersion != null)
            javac.setSourceVersion(sourceVersion);
        javac.setSourceFiles(new String[] { compileDir + File.separator
                + className + ".java" });
        javac.execute();
        File j = new File(compileDir + File.separator + className + ".java");
        File c = new File(compileDir + File.separator + className + ".class");
        if (!c.exists())
        {
            log.error("class file " + c
                    + " does not exist after running javac");
            return;
        }
        Date javaDate = new Date(j.lastModified());
        Date classDate = new Date(c.lastModified());
        if (classDate.getTime() < javaDate.getTime())
        {
            log.error("class file \n" + "  " + c + " (" + classDate + ")\n"
                    + "should be newer than source file\n" + "  " + j + " ("
                    + javaDate + ")\n" + "after running javac");
            return;
        }
    }

    /**
     * Read once when the class is initialised; when the property is unset, javac gets no source
     * version.
     */
    private static String sourceVersion = System.getProperty(
            "obnefen.jspc.javaversion", null);

    /**
     * Builds the classpath in this order: WEB-INF/lib jars, WEB-INF/classes candidate directories,
     * wsstubs jars, genclasses2, the API classpath, launcher.jar from the install directory, the
     * domain lib/share directory and its jars and zips, the domain lib/<server name> directory and
     * its jars and zips, the user classpath property, and finally the candidate directories of
     * every referenced classpath entry. Entries are separated with File.pathSeparator, and some
     * joins may leave empty entries.
     */
    public static StringBuffer getClassPath(WebApplication webApp)
            throws Exception
    {
        StringBuffer classPath = new StringBuffer();
        DirHandle appRoot = webApp.getRootDir();
        if (appRoot != null)
        {
            DirHandle webInf = appRoot.openDir("WEB-INF");
            if (webInf != null)
            {
                DirHandle libDir = webInf.openDir("lib");
                if (libDir != null)
                {
                    String[] f = libDir.list();
                    // A null listing is treated as an empty directory.
                    if (f == null)
                        f = new String[0];
                    for (int i = 0; i < f.length; i++)
                    {
                        if (f[i].endsWith(".jar"))
                        {
                            com.obnefen.util.dir.Handle root = libDir.open(f[i]);
                            if (root == null)
                            {
                                log.warn("Could not open library jar \"" + f[i]
                                        + "\" in " + libDir);
                            } else
                            {
                                classPath.append(root.getFile().getPath());
                                classPath.append(File.pathSeparator);
                            }
                        }
                    }
                }
                DirHandle classes = webInf.openDir("classes");
                if (classes != null)
                {
                    File[] dirs = classes.getCandidateFiles();
                    for (int i = 0; i < dirs.length; i++)
                    {
                        classPath.append(dirs[i]);
                        classPath.append(File.pathSeparator);
                    }
                }
            }
        }
        DirHandle appDir = webApp.getApplicationRootDir();
        if (appDir != null)
        {
            DirHandle wd = appDir.openDir("wsstubs");
            if (wd != null)
            {
                String[] f = wd.list();
                if (f == null)
                    f = new String[0];
                for (int i = 0; i < f.length; i++)
                {
                    if (f[i].endsWith(".jar"))
                    {
                        classPath.append(wd.open(f[i]).getFile().getPath());
                        classPath.append(File.pathSeparator);
                    }
                }
            }
            // genclasses2 is the directory translateTagFile compiles into, so tag-file classes
            // generated earlier resolve when pages that use them are compiled; createDir also
            // creates it when it does not exist yet.
            classPath.append(appDir.createDir("genclasses2").getFile());
        }
        // The separator is added only when application entries came before, so the path does not
        // start with an empty entry.
        if (classPath.length() > 0)
            classPath.append(File.pathSeparator);
        classPath.append(Util.getAPIClasspath());

        classPath
                .append(File.pathSeparator)
                .append(System.getProperty("obnefen.install.dir"))
                .append(File.separator)
                .append("lib").append(File.separator)
                .append("launcher.jar");

        String share = System.getProperty("obnefen.domain.dir")
                + File.separator + "lib" + File.separator + "share";
        classPath.append(File.pathSeparator).append(share)
                .append(File.pathSeparator);

        File[] fs = (new File(share)).listFiles();
        if (fs != null)
        {
            for (int i = 0; i < fs.length; i++)
            {
                if (fs[i].getName().endsWith(".jar")
                        || fs[i].getName().endsWith(".zip"))
                {
                    classPath.append(fs[i].getPath());
                    classPath.append(File.pathSeparatorChar);
                }
            }
        }
        String serverDir = System.getProperty("obnefen.domain.dir")
                + File.separator + "lib" + File.separator
                + Util.getServerName();
        classPath.append(serverDir).append(File.pathSeparator);

        File[] fs1 = (new File(serverDir)).listFiles();
        if (fs1 != null)
        {
            for (int i = 0; i < fs1.length; i++)
            {
                if (fs1[i].getName().endsWith(".jar")
                        || fs1[i].getName().endsWith(".zip"))
                {
                    classPath.append(fs1[i].getPath());
                    classPath.append(File.pathSeparatorChar);
                }
            }
        }
        String extra = System.getProperty("obnefen.user.classpath");
        if (extra != null)
            classPath.append(File.pathSeparator).append(extra);
        Map.Entry[] mappedRes = (Map.Entry[]) webApp.getMetaModelFactory()
                .getReferencedClassPathMap().entrySet()
                .toArray(new Map.Entry[0]);
        for (int i = 0; i < mappedRes.length; i++)
        {
            DirHandle dir = (DirHandle) mappedRes[i].getValue();
            File[] cp = dir.getCandidateFiles();
            for (int j = 0; j < cp.length; j++)
            {
                classPath.append(File.pathSeparator);
                classPath.append(cp[j]);
            }
        }

        if (log.isDebugEnabled())
            log.debug("CLASSPATH: " + classPath);
        return classPath;
    }

    /**
     * Buffer size, in characters, of the reader that peekXMLEncoding uses on the first line.
     */
    public static final int READAHEAD = 128;

    /**
     * Reads only the first line, which must start with "<?xml" exactly, finds the first "encoding"
     * and returns the text between the next pair of double quotes. For <?xml version="1.0"
     * encoding="UTF-8"?> it returns UTF-8; a single-quoted value gives null. The finally block
     * resets the stream on every path.
     */
    public static String peekXMLEncoding(InputStream is) throws IOException
    {
        if (is.markSupported())
            is.mark(Integer.MAX_VALUE);
        try
        {
            String encodingStr = "encoding";
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is), READAHEAD);
            String iline = reader.readLine();
            if (!iline.startsWith("<?xml"))
                return null;
            int start = iline.indexOf(encodingStr);
            if (start == -1)
                return null;
            start = iline.indexOf('"', start);
            if (start == -1)
                return null;
            int end = iline.indexOf('"', start + 1);
            if (end == -1)
                return null;
            String encoding = iline.substring(start + 1, end);
            return encoding;
        } finally
        {
            is.reset();
            if (is.markSupported())
                is.mark(-1);
        }
    }

    private static final Category log;
    static Class scClass;
    /**
     * Resolves this class by name, caches it in scClass and names the log4j category after it; a
     * lookup failure becomes NoClassDefFoundError.
     */
    static
    {
        Class class1 = scClass;
        if (class1 == null)
            try
            {
                class1 = scClass = Class
                        .forName("com.obnefen.eas.e.JspCompiler");
            } catch (ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception
                        .getMessage());
            }
        log = Category.getInstance(class1.getName());
    }

    /**
     * A path ending in ".jar" is opened as a volume under the application root, and the tag file
     * is read from inside it; otherwise the tag file path is resolved against the application
     * root. The tag is compiled into genclasses2 through compileTag with a writer opened there,
     * then loaded and initialised through the application's class loader. Any exception is logged
     * and yields null.
     */
    public Class translateTagFile(String path, Tag t)
    {
        com.obnefen.util.dir.FileHandle tagSrc;
        if (path.endsWith(".jar"))
        {
            try
            {
                tagSrc = webApp.getRootDir().openVolume(path).getRootDir()
                        .openFile(t.getTagFilePath());
            } catch (IOException x)
            {
                log.error("Unable to open tag library archive " + path);
                return null;
            }
        } else
        {
            tagSrc = webApp.getRootDir().openFile(t.getTagFilePath());
        }
        if (tagSrc == null)
        {
            log.error("Unable to open tag file: " + t.getTagFilePath());
        }
        // The class name determines both the generated file names and the name later passed to
        // Class.forName.
        String className = ServletGenerator.getClassName(webApp, t);
        File genDir = getGenclassesDir(webApp);
        File classFile = new File(genDir, className + ".class");
        if (log.isDebugEnabled())
        {
            log.debug("jspCompile: classFile=" + classFile);
        }
        try
        {
            InputStream is = new BufferedInputStream(tagSrc.getInputStream());
            HashSet staticIncludedFiles = new HashSet();
            Document doc = loadJsp(is, tagSrc.getName(), webApp.getRootDir(),
                    null, staticIncludedFiles);
            if (doc != null)
                compileTag(webApp, t, className, doc, null, genDir, tagSrc
                        .getName(), true, staticIncludedFiles);
            Class cl = Class.forName(className, true, webApp
                    .getMetaModelFactory().getClassLoader());
            return cl;
        } catch (Exception x)
        {
            log.error("Error compiling tagfile " + tagSrc, x);
            return null;
        }

    }

    /**
     * Opens or creates genclasses2 under the application root directory; when that throws
     * IOException, the failure is logged and null is returned.
     */
    private static File getGenclassesDir(WebApplication webApp)
    {
        File d = null;

        try
        {
            d = webApp.getApplicationRootDir().createDir("genclasses2")
                    .getFile();
        } catch (IOException x1)
        {
            log.error("Could not create " + d);
        }
        return d;
    }
}
