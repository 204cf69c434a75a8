/*
 * Tracks an acceptor's connections in a synchronized set so they can all be force-closed together,
 * with callers registering and unregistering each connection.
 */
package dk.allavan.corba.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;
import org.omg.CORBA.SystemException;

abstract class AbstractAcceptor implements Lifecycle {
	private static Category log = Category.getInstance(AbstractAcceptor.class);
	Set connections = Collections.synchronizedSet(new HashSet());
	
	public void registerConnection(BaseConnection conn) {
		connections.add(conn);
	}
	
	public void closeConnections() {
		BaseConnection[] _conns;
		synchronized (connections) {
			// Copy the set under its lock, so size and contents match, then close outside it so a
			// close that unregisters cannot disturb the iteration.
			_conns = (BaseConnection[]) connections.toArray(new BaseConnection[connections.size()]);
		}
		for (int i = 0; i < _conns.length; i++) {
			try {
				// A failing close is only logged, so the remaining connections still get closed.
				_conns[i].close();
			} catch (SystemException ex) {
				// ignore
				if (log.isDebugEnabled()) log.debug("ignoring close exception", ex);
			}
		}
	}
	
	public void unregisterConnection(BaseConnection conn) {
		connections.remove(conn);
	}
}
