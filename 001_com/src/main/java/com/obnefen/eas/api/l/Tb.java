package com.obnefen.eas.api.l;

import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.util.dir.DirHandle;

public interface Tb extends b {

	/**
	 * Set AppPackager Object model
	 * @param ns
	 */
	public abstract void setMetaModelTopNode( Namespace ns );

	public abstract void setTopNodeType( String topNodeType );

	public abstract void setArchive( DirHandle archive );

	/**
	 * WSDL output directory to be generated.
	 * @param wsdlDirectory
	 */
	public abstract void setWsdlOutputDir(String wsdlDirectory);
	
    /**
     * The WSDL output directory is a String here, whereas Rb and Sb use File for their output
     * directory.
     */
    public abstract String getWsdlOutputDir();
}
