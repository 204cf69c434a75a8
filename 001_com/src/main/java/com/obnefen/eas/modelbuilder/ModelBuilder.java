package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.util.p;
import com.obnefen.util.XmlVisitor;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Volume;
import com.obnefen.util.dir.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This is the superclass of all ModelBuilder subclasses, implementing common
 * behaviour. Each ModelBuilder instance should be used for a single build
 * operation. Create a new ModelBuilder instance for each module. As a summary,
 * the methods should be called as follows:
 * 
 * <ol>
 * <li>setAlternateDescriptor - 0 or 1 times</li>
 * <li>build</li>
 * </ol>
 */
public abstract class ModelBuilder extends XmlVisitor
{

    private static final Category log = Category.getInstance(ModelBuilder.class);

    static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    protected String uri;
    protected MetaModelFactory factory;
    protected Namespace top; // may contain either ModelElements or other
								// Namespaces

    protected DirHandle rootDir;
    protected DirHandle topDir;

    // True as long as we've got an opened jar
    protected boolean jarOpenedLocally = false;

    // XML parser settings
    protected boolean xmlValidating = true;
    protected File obnefenDescriptor = null;

    protected FileHandle alternateDescriptor = null;

    /**
     * Stores the arguments only; no volume is opened and no descriptor is read until build() is
     * called.
     */
    public ModelBuilder(DirHandle rootDir, String uri, 
			MetaModelFactory factory,
			boolean xmlValidating, File obnefenDescriptor)
    {
        this.uri = uri;
        this.rootDir = rootDir;
        this.factory = factory;
        this.xmlValidating = xmlValidating;
        this.obnefenDescriptor = obnefenDescriptor;
    }

    public void setTop(Namespace module) {
		this.top = module;
	}

    public void addModelElementToTop(Namespace modElm) {
        top.addModelElement(modElm);
    }

    public com.obnefen.eas.api.metamodel.ModelElement selectModelElement(Predicate p) {
        return top.selectModelElement(p);
    }

    public MetaModelFactory getFactory() {
		return factory;
	}

    public void setAlternateDescriptor(FileHandle aD) {
        this.alternateDescriptor = aD;
    }
    
    /**
     * An empty or null uri means the descriptor lives directly under rootDir; otherwise uri names
     * a volume opened relative to rootDir. On any failure topDir is left unchanged, so build()
     * returns null only if it was never set.
     */
    protected void setTopDir() // Sets topDir to contain the relevant entries
    // (file or dir)
    {
        if (uri == null || uri.length() == 0)
        {
            topDir = rootDir;
        } else
        {
            try
            {
                Volume jarFS = rootDir.openVolume(uri, null);
                if (jarFS == null) {
                	log.error("File not found: \"" + uri + "\"");
                	return;
                }
                topDir = jarFS.getRootDir();
            } catch (IOException e)
            {
                log.error("Error opening jar \"" + uri + "\"", e);
                return;
            }
            if (topDir == null) {
            	log.error("File not found: \"" + uri + "\"");
            	return;
            }
            // Set only after both the volume and its root directory were obtained; build() resets
            // it in its finally block.
            jarOpenedLocally = true;
        }
    }

    /**
     * Returns null when the descriptor cannot be opened, in which case build() skips parsing and
     * then returns null because no document was set.
     */
    protected InputStream getInputStream()
    {
    	try
    	{
    		if (alternateDescriptor != null) {
    			return new BufferedInputStream(alternateDescriptor.getInputStream()); // Normally null, unless explicitly set by setAlternateDescriptor
    		} else {
    			log.info("Reading file " + getDescriptorPath() + " from " + topDir.getVolume());
    			FileHandle fs = topDir.openFile(getDescriptorPath());
    			if (fs != null) {
    				InputStream in = fs.getInputStream();
    				return new BufferedInputStream(in);
    			}
    		}
    	} catch (IOException e)
    	{
    		log.error("Opening " + getDescriptorPath() + ": " + e);
    	}
    	
    	// Reached both when openFile returned null and after an IOException, so either case ends
    	// in a null return.
    	log.warn("Could not open embedded descriptor \"" + getDescriptorPath() + "\" in " + topDir.getVolume());
    	return null;
    }

    /**
     * On a SAXParseException top is cleared so build() returns null; any other exception is only
     * logged and leaves the document unset. The stream is always closed here, whatever the
     * outcome.
     */
    protected void parseDocument(InputStream is)
    {
    	DocumentBuilderFactory documentBuilderFactory;
		try
        {

    		// Changes the JVM-wide default locale, not just this parse, and the change is never
    		// reverted.
    		if (! Locale.ENGLISH.equals(Locale.getDefault())) {
    			if (log.isDebugEnabled()) {
    				log.debug("Changing locale from " + Locale.getDefault() + " to " + Locale.ENGLISH);
    			}
    			Locale.setDefault(Locale.ENGLISH);
    		}
    		
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            if (log.isDebugEnabled())
                log.debug("DocumentBuilderFactory: " + documentBuilderFactory.getClass().getName());

	        if (xmlValidating) {
	        	if (log.isDebugEnabled())
	        		log.debug("Running with XML validation " + this);

	        	// validating parser
	        	documentBuilderFactory.setValidating(true);
	        	
	        	// read stream: determine whether a doctype is present
	        	ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
	        	// The whole descriptor is read into memory so it can be scanned for a doctype and
	        	// then parsed again from the same bytes.
	        	StreamUtil.copyStream(is, bufferStream);
	        	byte[] buffer = bufferStream.toByteArray();
	        	ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
	        	// Uses the platform charset; this only matters for finding the ASCII text
	        	// "<!DOCTYPE" on some line.
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
	        	boolean useDoctype = false;
	        	for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	        		if (line.indexOf("<!DOCTYPE") != -1) {
	        			useDoctype = true;
	        			break;
	        		}
	        	}
	        	is = new ByteArrayInputStream(buffer);

	            /*
	             * This is needed with a validating parser and XML schema. But 
	             * we must know whether the document contains a doctype (useDoctype),
	             * as we cannot have schema and doctype.
	        	 */
	        	documentBuilderFactory.setNamespaceAware(true);

	        	// Schema validation is requested only when no doctype was found, since a document
	        	// cannot be validated by both DTD and schema; with a doctype the parser validates
	        	// against the DTD.
	        	if (! useDoctype) {
	        		try {
	        			documentBuilderFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	        		} catch ( IllegalArgumentException ex ) {
	        			// The parse still goes ahead, validating without schema support.
	        			log.error("JAXP 1.2 not supported by parser", ex);
	        		}
	        	}
	        }
	        else {
	        	if (log.isDebugEnabled())
	        		log.debug("Running without XML validation " + this);
	        	// don't bother about validation
	        	documentBuilderFactory.setValidating(false);
	        }

	        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
	        // The resolver decides where external entities such as DTDs are loaded from during the
	        // parse.
	        builder.setEntityResolver(new p());
	        // This handler only logs, so parse errors other than fatal ones do not stop the build.
	        builder.setErrorHandler(new DOMErrorHandler(getDescriptorPath()));
	        Document doc = builder.parse(is);
	        doc.getDocumentElement ().normalize();
            setDocument(doc);
        }
        catch (SAXParseException e)
        {
            top = null;
        }
        catch (Exception ex)
        {
            log.error("parseDocument", ex);
        }
        finally
        {
            if (is != null) {
            	try {
					is.close();
				} catch (IOException e) {
					log.error("", e);
				}
            }
        }
    }
    
    /**
     * Logs every parse problem with the descriptor name, line and, when known, column; none of its
     * methods rethrow.
     */
    static class DOMErrorHandler implements ErrorHandler {
        
    	String filename;
    	
    	public DOMErrorHandler(String filename) {
    		this.filename = filename;
    	}
    	
		public void error(SAXParseException err) {
			log.error("Parse error " + filename + ", " + "line " + err.getLineNumber()
					+ ((err.getColumnNumber() == -1)?"":(", column " + err.getColumnNumber()))
					+ ": " + err.getMessage());			
		}
		
		public void fatalError(SAXParseException err) {
			log.error("Fatal parse error " + filename + ", " + "line " + err.getLineNumber()
					+ ((err.getColumnNumber() == -1)?"":(", column " + err.getColumnNumber()))
					+ ": " + err.getMessage());			
		}
		
		public void warning(SAXParseException err) {
			log.warn("Parse warning " + filename + ", " + "line " + err.getLineNumber()
					+ ((err.getColumnNumber() == -1)?"":(", column " + err.getColumnNumber()))
					+ ": " + err.getMessage());			
		}

    }
    
    /**
     * Order matters: topDir, descriptor parse, preBuild, visitor setup, manifest, document visit,
     * module root and URI, then postBuild. Returns null if the volume or descriptor is unavailable
     * or anything throws.
     */
    public Namespace build() {
		setTopDir(); // sets topDir to the relevant entries (file or dir)
		if (topDir == null)
		{
			return null;
		}
		try
		{
			InputStream is = getInputStream();
			if (is != null) {
				parseDocument(is);
				// parseDocument already closed this stream; the second close is harmless for these
				// streams.
				is.close();
			}
			if (getDocument() != null) {
				preBuild();
				addVisitMethodObjects();
				// The manifest is optional; when present its main attributes are visited before
				// the descriptor document.
				FileHandle fs = topDir.openFile("META-INF/MANIFEST.MF");
				if (fs != null) {
					if (log.isDebugEnabled())
						log.debug("Manifest File:" + fs);
					InputStream manifestInputStream = new BufferedInputStream(fs.getInputStream());
					Manifest mf = new Manifest(manifestInputStream);
					if (manifestInputStream != null)
						manifestInputStream.close();
					visitManifest(mf.getMainAttributes());
				}
				visitDocument();
				// Only J2EEModule tops get the directory and URI they were built from.
				if ((top != null) && (top instanceof J2EEModule)) {
					((J2EEModule)top).setRootDir(topDir);
					((J2EEModule)top).setURI(uri);
				}
				postBuild();
			} else {
				return null;
			}
		} catch (Exception ex)
		{
			log.error("build", ex);
			// Any failure during the build discards the partial model.
			top = null;
		} finally
		{
			// Reset even after a failure, though the opened volume itself is not closed here.
			jarOpenedLocally = false;
		}
		return top;
    }
    
    protected void preBuild() {
    }

	protected void postBuild() {
	}

	protected void addVisitMethodObjects() {
	}

	protected void visitManifest(Attributes attributes) {
	}

	/**
	 * Path of the descriptor relative to topDir; may be null in subclasses when no descriptor
	 * exists.
	 */
	protected abstract String getDescriptorPath();

    /***************************************** modelLookup ************************************/
    /**
     * @param name - Identifier of model object
     * @param fc - Class of the object
     * @return ModelElement - the model object being requested 
     */
    public com.obnefen.eas.api.metamodel.ModelElement modelLookup(String name, Class fc)
    {
        return modelLookup(new NameTypePredicate(name, fc), top);
    }

    /**
     * @param name - Identifier of model object
     * @param fc - Class of the object
     * @param ns - Namespace in which the modelLookup is performed
     * @return ModelElement - the model object being requested 
     */
    public com.obnefen.eas.api.metamodel.ModelElement modelLookup(String name, Class fc, Namespace ns)
    {
        return modelLookup(new NameTypePredicate(name, fc), ns);
    }

    /**
     * @param p - Predicate defining the requested model object
     * @param ns - Namespace in which the modelLookup is performed
     * @return ModelElement - the model object being requested 
     */
    public com.obnefen.eas.api.metamodel.ModelElement modelLookup(Predicate p, Namespace ns) {
    	// On a miss the whole document is visited again before the second lookup, so a failed
    	// lookup costs a full pass and may add elements to the model.
    	com.obnefen.eas.api.metamodel.ModelElement el = ns.selectModelElement(p);
        if (el == null)
        {
        	if (log.isDebugEnabled()) {
            	log.debug("modelLookup(" + p + ") failed - restarting");
        	}
            visitDocument();
            el = ns.selectModelElement(p);
        }
        return el;
    }
    
    /**
     * Sets the xmlValidating parameter for this Model Builder. <code>true</code> is default.
     * If it is set to <code>false</code>, no validation is done. If it is <code>true</code>,
     * a document with a doctype is validated against its DTD, otherwise schema validation
     * is used.
     * 
     * @param xmlValidating
     */
    public void setXmlValidating(boolean xmlValidating) {
        this.xmlValidating = xmlValidating;
    }

    /**
     * Returns the xmlValidating parameter for this Model Builder. 
     *  
     * @return <code>boolean</code> the specified value
     */
    public boolean getXmlValidating()
    {
        return xmlValidating;
    }

    /**
     * @param file - File containing Obnefen descriptor
     */
    public void setObnefenDescriptor(File file) {
        obnefenDescriptor = file;
    }
    
    /**
     * @return - File containing Obnefen descriptor
     */
    public File getObnefenDescriptor() {
        return obnefenDescriptor;
    }

    public DirHandle getTopDir() {
		return topDir;
	}

    public DirHandle getRootDir() {
		return rootDir;
	}

    public Namespace getCurrentNamespace() {
        return top;
    }

}
