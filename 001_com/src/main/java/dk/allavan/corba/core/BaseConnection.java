package dk.allavan.corba.core;

public abstract class BaseConnection extends Task implements Connection {
	
	/** used to force a close of the connection */
	abstract void close();
}
