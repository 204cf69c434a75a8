/*
 * Holds the settings for creating a web-service client: WSDL file, mapping file, output archive,
 * target namespace and package-to-namespace entries. validate accepts any combination of them.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.Ob;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebservicesCreateClientCommandImpl extends AbstractToolCommand implements Ob {
	
	protected Map pkg2NsMap = new HashMap();
	
	private File wsdlFile;
	private File mappingFile;
	
	private File outputArchive;
	
	private String targetNamespace;
	
	public void execute() throws Exception {

	}

	public boolean requiresManagementEJB() {
		return false;
	}

    public void addPkg2NsMapping(String argPkg, String argNs) {
    	// HashMap put means a later mapping for the same package replaces the earlier one.
    	pkg2NsMap.put(argPkg, argNs);
    }
    
	public void setWSDLFile(File wsdlFile) {
		this.wsdlFile = wsdlFile;
	}

	public void setMappingFile(File mappingFile) {
		this.mappingFile = mappingFile;
	}

	public void setOutputArchive(File outputArchive) {
		this.outputArchive = outputArchive;
	}

	public void setTargetNamespace(String ns) {
		this.targetNamespace = ns;
	}

	public boolean validate() {
		return true;
	}

	public File getWSDLFile() {
		return this.wsdlFile;
	}

	public File getMappingFile() {
		return this.mappingFile;
	}

	public File getOutputArchive() {
		return this.outputArchive;
	}

	public Map getPkg2NsMap() {
		return this.pkg2NsMap;
	}

	public String getTargetNamespace() {
		// When unset, falls back to the fixed "urn:targetNamespace" rather than deriving one from
		// a class name.
		if (this.targetNamespace == null) {
			return "urn:targetNamespace";
		}
		return this.targetNamespace;
	}

}
