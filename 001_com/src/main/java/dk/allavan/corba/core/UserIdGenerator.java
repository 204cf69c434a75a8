/*
 * User-assigned ids: any id passes validation, and create always refuses with WrongPolicy.
 */
package dk.allavan.corba.core;

class UserIdGenerator extends IdGenerator {

	void validate(byte[] id) {
		// OK.
	}

	byte[] create() throws org.omg.PortableServer.POAPackage.WrongPolicy {
		throw new org.omg.PortableServer.POAPackage.WrongPolicy();
	}

}
