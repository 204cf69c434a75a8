package dk.allavan.corba.core;

import java.nio.channels.SelectableChannel;

/**
 * One open connection of a transport protocol, on which GIOP messages are sent and received.
 */
public abstract class h {

	public abstract void setSoTimeout (int timeout);

	protected abstract void setBlock (boolean b) ;
	
	public abstract void close ();
	
	public abstract void shutdownInput();

	public abstract void receive (e data, boolean block);
	
	public abstract void receive_timeout (e data, int ms);

	public abstract void send (e data, boolean block) ;
	
	/**
	 * Returns the channel of the connection.
	 * @return SelectableChannel the connection's channel.
	 */

	public abstract SelectableChannel getChannel ();

	public abstract boolean isInputClosed ();

	public abstract boolean isOutputClosed ();

	public abstract boolean isClosed ();
}
