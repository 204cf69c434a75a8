/*
 * Abstract per-protocol factory that builds acceptor transports for an address and policies, bound
 * to one ORB.
 */
package dk.allavan.corba.core;

public abstract class TransportFactory {
	protected final ORB orb;

	protected TransportFactory(ORB orb) {
		this.orb = orb;
	}

	public abstract String protocol();
	public abstract Transport getAcceptor(String address, PolicyList options);
}
