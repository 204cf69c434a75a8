/*
 * Loads the container's default web descriptor and pulls out its session timeout, MIME mappings
 * and welcome-file lists, handing each to its own handler method. The init overloads each fill in
 * a default and delegate to the three-argument form, which records the file and builds a
 * validating SAXBuilder whose entity resolver serves the web-app 2.3 DTD from a local file. One of
 * the init methods must run before parse, because parse reads the builder and file that init sets.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DefaultWebXmlParser
{
    //**************************************************
    // Static Fields
    //**************************************************
    final static String FILE_NAME = "default-web.xml";
    static Category log = Category.getInstance(DefaultWebXmlParser.class.getName());
    final static String DEFAULT_SAX_DRIVER_CLASS = null;

    //**************************************************
    // Instance Fields
    //**************************************************
    File xmlFile;
    SAXBuilder builder;

    //**************************************************
    // Initializers
    //**************************************************

    DefaultWebXmlParser()
    {
    };

    public void init()
    {
        // The file is resolved inside the directory returned for the CONFIG_DIR key.
        File confDir = Util.getFile("CONFIG_DIR");
        init(new File(confDir, FILE_NAME));
    }

    public void init(File f)
    {
        init(f, DEFAULT_SAX_DRIVER_CLASS);
    }

    public void init(File f, String saxDriverClass)
    {
        this.xmlFile = f;
        this.builder = new SAXBuilder(saxDriverClass);
        // With validation on, the descriptor must match its declared DTD, and parse throws on any
        // mismatch.
        this.builder.setValidation(true);

        builder.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId) throws IOException
            {

                // Either the exact system id or the public id of the 2.3 descriptor DTD is enough,
                // so a document that declares either one is checked against the local copy.
                if (systemId.equals("http://java.sun.com/dtd/web-app_2_3.dtd")
                        || "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN".equals(publicId))
                {

                    // Points at the local copy of web-app_2_3.dtd
                    File dtdFile = Util.getFile("WEB_APP_2_3_DTD");
                    return new InputSource(new BufferedReader(new FileReader(dtdFile)));
                }

                // other entities use the default resolution
                return null;
            }
        });
    }

    public void parse() throws Exception
    {
        Document doc = builder.build(xmlFile);
        Element root = doc.getRootElement();

        Element sessionConfigElm = root.getChild("session-config");
        if (sessionConfigElm != null)
        {
            // getChildTextTrim returns null when session-timeout is absent, so the handler runs
            // only when the element exists. An empty element yields an empty string.
            String timeout = sessionConfigElm.getChildTextTrim("session-timeout");
            if (timeout != null)
                handleSessionTimeout(timeout);
        }

        // getChildren returns an empty list rather than null when nothing matches, so both list
        // handlers are always called.
        List mimeMappings = root.getChildren("mime-mapping");
        handleMimeMappings(mimeMappings);

        List welcomeFilelist = root.getChildren("welcome-file-list");
        handleWelcomeFilelist(welcomeFilelist);

    }

    void handleSessionTimeout(String timeout)
    {

    }

    void handleMimeMappings(List mimeMappings)
    {

    }

    void handleWelcomeFilelist(List welcomeFilelist)
    {

    }

}
