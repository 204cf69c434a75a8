/*
 * Base for generators, holding the two inputs they share: the output file and the model
 * definition, set through plain setters or a subclass constructor.
 */
package com.obnefen.jaxrpc.i.a.b;

import com.obnefen.jaxrpc.i.a_2;

import java.io.File;

public abstract class AbstractGenerator implements a_2 {
	protected File outputFile;
	protected com.obnefen.jaxrpc.f.d.a_2 definition;

	public File getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public com.obnefen.jaxrpc.f.d.a_2 getDefinition() {
		return definition;
	}

	public void setDefinition(com.obnefen.jaxrpc.f.d.a_2 definition) {
		this.definition = definition;
	}
}
