/*
 * Serves WSDL and XSD files from a deployed web service archive over HTTP, rewritten for the
 * requesting client. init must run first: it binds the servlet context as the web application and
 * resolves the named web service and port component, which the inherited load and patch methods
 * then use. Every GET, POST and PUT goes through handleRequest. It takes the file name after
 * "/serveFile" and rejects names that climb above the archive root. It then tries to parse the
 * file as WSDL and, failing that, as an XSD document, patches its references and writes the result
 * as UTF-8 XML.
 */
package com.obnefen.jaxrpc.server;

import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;

public class DefaultWSDLProviderServletDelegate extends WsdlServiceBase implements j
{
  /*package*/ static final Category log = Category
      .getInstance(DefaultWSDLProviderServletDelegate.class);

  protected ServletContext servletContext;

  protected String webserviceDescriptionName;

  protected String portComponentName;

  protected String sessionBeanName;

  public void init(ServletContext servletContext, String webserviceDescriptionName,
      String portComponentName, String sessionBeanName)
  {
    this.servletContext = servletContext;
    this.webserviceDescriptionName = webserviceDescriptionName;
    this.portComponentName = portComponentName;
    this.sessionBeanName = sessionBeanName;

    // The servlet context itself is cast to WebConApplication, so init throws ClassCastException
    // in a container whose context is not of that type.
    this.webApp = (WebConApplication) servletContext;

    webService = webApp.findWebService(webserviceDescriptionName);
    PortComponent[] portComponentArray = (PortComponent[]) webService.selectModelElements(
        new NameTypePredicate(portComponentName, PortComponent.class), new PortComponent[0]);
    // The port component is set only when exactly one element matches both name and type;
    // otherwise the field keeps its earlier value.
    if (portComponentArray.length == 1)
    {
      portComponent = portComponentArray[0];
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    handleRequest(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    handleRequest(request, response);
  }

  public void doPut(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    handleRequest(request, response);
  }

  protected void handleRequest(HttpServletRequest request, HttpServletResponse response)
      throws IOException
  {
    String pathInfo = request.getPathInfo();

    if (pathInfo != null && pathInfo.startsWith("/serveFile"))
    {
      // "/serveFile" has ten characters, so path info "/serveFile/wsdl/a.wsdl" yields
      // "/wsdl/a.wsdl"; a request with other or no path info gets no response body.
      String requestedFileName = pathInfo.substring(10);

      if (!staysInsideRoot(requestedFileName))
      {
        response.getWriter().println("Could not load WSDL file from archive");
        return;
      }

      // Try loading first as WSDL file:
      Definition def = null;
      // A WSDLException is dropped on purpose: def stays null and the file goes down the XSD
      // branch below.
      try
      {
        // An EJB-backed application has a root per servlet path, so the path of this request picks
        // which archive root is read; other applications have a single root.
        if (webApp instanceof EjbWebserviceWebApplication)
        {
          def = loadWSDLFile(((EjbWebserviceWebApplication) webApp).getRootDir(request
              .getServletPath()), requestedFileName);
        }
        else
        {
          def = loadWSDLFile(webApp.getRootDir(), requestedFileName);
        }
      }
      catch (WSDLException e)
      {
      }

      // If loading the WSDL file failed, then try loading it as an XSD file:
      if (def != null)
      {
        // All patching happens before writing because writeOutWSDL streams the definition exactly
        // as it stands.
        patchIncludes(def, request, requestedFileName);
        patchServices(def, request);
        patchTypes(def, request, requestedFileName);
        writeOutWSDL(def, response);
      }
      else
      {
        Document xsdDoc = null;
        if (webApp instanceof EjbWebserviceWebApplication)
        {
          xsdDoc = loadXSDDocument(((EjbWebserviceWebApplication) webApp).getRootDir(request
              .getServletPath()), requestedFileName);
        }
        else
        {
          xsdDoc = loadXSDDocument(webApp.getRootDir(), requestedFileName);
        }
        
        if (xsdDoc != null)
        {
          patchIncludes(xsdDoc, request, requestedFileName);
          writeOutXSD(xsdDoc, response);
        }
        else
        {
          response.getWriter().println("Could not load WSDL file from archive");
        }
      }
    }
  }

  /**
   * Splits the name on both "/" and "\" and counts depth: "." is ignored, ".." goes up one and any
   * other segment goes down one. Dropping below zero at any point means leaving the root, so
   * "a/../b" goes 1, 0, 1 and passes, while "a/../../b" reaches -1 and fails. Empty segments from
   * "//" are skipped by the tokenizer.
   */
  private static boolean staysInsideRoot(String fileName)
  {
    int depth = 0;
    StringTokenizer st = new StringTokenizer(fileName, "/\\");
    while (st.hasMoreTokens())
    {
      String segment = st.nextToken();
      if (segment.equals(".."))
      {
        if (--depth < 0)
        {
          return false;
        }
      }
      else if (!segment.equals("."))
      {
        depth++;
      }
    }
    return true;
  }

  protected void writeOutWSDL(Definition def, HttpServletResponse response) throws IOException
  {
    try
    {
      WSDLFactory wsdlFactory = WSDLFactory.newInstance();
      response.setContentType("text/xml; charset=utf-8");
      OutputStream os = response.getOutputStream();
      wsdlFactory.newWSDLWriter().writeWSDL(def, os);
      os.flush();
    }
    catch (WSDLException e)
    {
      e.printStackTrace();
    }
  }
  
  protected void writeOutXSD(Document xsdDoc, HttpServletResponse response) throws IOException
  {
    // The charset is set before getWriter is called, since a writer obtained earlier would not use
    // UTF-8.
    response.setContentType("text/xml; charset=utf-8");
    PrintWriter w = response.getWriter();
    k.serializeAsXML(xsdDoc.getDocumentElement(), w, true);
  }
}
