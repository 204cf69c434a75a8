/*
 * Declares a packaging step over b that takes a metamodel top node and its type, a source archive
 * handle, an output jar directory and name, whether generated classes are kept, and a directory
 * for downloaded WSDL.
 */
package com.obnefen.eas.api.l;

import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

public interface Rb extends b {

	/**
	 * If set we generate AppPackager framework classes and compile them.
	 * 
	 * @param top
	 */
	public abstract void setMetaModelTopNode(Namespace top);

	public abstract void setTopNodeType(String topNodeType);

	public abstract void setArchive(DirHandle archive);

	public abstract File getOutputJarDir();
		
	public abstract String getOutputJarName();

	public abstract void setOutputJarDir(File outputJarDir);
	
	public abstract void setOutputJarName(String outputJarName);

	public abstract boolean getKeepGeneratedClasses();

	public abstract void setKeepGeneratedClasses(boolean keepGeneratedClasses);

	/**
	 * The downloaded WSDL directory is the one pair of members that Sb lacks.
	 */
	public abstract File getDownloadedWsdlDir();

	public abstract void setDownloadedWsdlDir(File downloadedWsdlDir);
}
