/*
 * Declares the same members as Rb apart from the downloaded WSDL directory: metamodel top node and
 * its type, archive handle, output jar directory and name, and whether generated classes are kept.
 */
package com.obnefen.eas.api.l;

import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

public interface Sb extends b {

	/**
	 * If set we generate AppPackager framework classes and compile them.
	 * @param top
	 */
	public abstract void setMetaModelTopNode( Namespace top );

	public abstract void setTopNodeType( String topNodeType );

	public abstract void setArchive( DirHandle archive );

	public abstract File getOutputJarDir();
		
	public abstract String getOutputJarName();

	public abstract void setOutputJarDir( File outputJarDir );
	
	public abstract void setOutputJarName( String outputJarName );

	public abstract boolean getKeepGeneratedClasses();

	public abstract void setKeepGeneratedClasses( boolean keepGeneratedClasses );
}
