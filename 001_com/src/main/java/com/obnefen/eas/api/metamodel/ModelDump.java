package com.obnefen.eas.api.metamodel;

/**
 * Implemented by the classes JavaDumpVisitor writes: <CODE>load()</CODE>
 * rebuilds the dumped model with the factory given to the constructor.
 */
public interface ModelDump {

	public Namespace load() throws Exception;
}
