/*
 * Wraps one GIOP acceptor, either the NIO one or the socket one depending on the transport config,
 * and forwards lifecycle calls to it. After destroy, hold and activate throw INTERNAL and any
 * later destroy does nothing.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.INTERNAL;

final class AcceptorRef extends ManagedObject {
	boolean destroyed = false;
	Lifecycle giop_acceptor;
	ORB orb;

	AcceptorRef(ORB orb, Transport config, ServerAdapter context) {
		// pick the NIO or the socket based acceptor
		if (config.usesNIO()) {
			giop_acceptor = new ServerAcceptor(orb, config, context);
		} else {
			giop_acceptor = new SocketAcceptor(orb, config, context);
		}
		this.orb = orb;
	}

	void destroy() {
		if (destroyed) {
			return;
		}

		// The flag is set before delegating, so a destroy that throws is not retried.
		destroyed = true;
		giop_acceptor.destroy();
	}

	void hold() {
		if (destroyed) {
			throw new INTERNAL();
		}
		giop_acceptor.hold();
	}

	void activate() {
		if (destroyed) {
			throw new INTERNAL();
		}

		giop_acceptor.activate();
	}

	protected ORB getORB() {
		return orb;
	}
	
}
