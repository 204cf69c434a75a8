/*
 * Base for POA object id handling: make picks a system-id or user-id generator from the policies,
 * and the default validate rejects every id.
 */
package dk.allavan.corba.core;

abstract class IdGenerator {

	void validate(byte[] id) {
		throw new org.omg.CORBA.BAD_PARAM("invalid id");
	}

	abstract byte[] create() throws org.omg.PortableServer.POAPackage.WrongPolicy;

	static IdGenerator make(N policies) {
		if (policies.hasSystemIdPolicy()) {
			return new SystemIdGenerator(policies.hasPersistentPolicy());
		} else {
			return new UserIdGenerator();
		}
	}
}
