package dk.allavan.corba.core;

public abstract class BaseConnection extends Z implements ReplyTerminator {
	
	/** used to force a close of the connection */
	abstract void close();
}
