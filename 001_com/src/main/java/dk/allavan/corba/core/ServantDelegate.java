/*
 * Implements the servant delegate by answering a servant's identity questions from the POA current
 * of the request being dispatched. poa, object_id and the interface checks that use them only work
 * inside such a request; outside one they raise OBJ_ADAPTER.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.portable.Delegate;

class ServantDelegate implements Delegate {

	ORB orb;

	ServantDelegate(ORB orb) { this.orb = orb; }

	/**
	 * Looks the current up afresh on each call and casts it to the ORB's own ServerCurrent type; a
	 * missing reference becomes INITIALIZE.
	 */
	private ServerCurrent current() {
		try {
			return (ServerCurrent)orb.resolve_initial_references("POACurrent");
		} catch (InvalidName ex) {
			throw new INITIALIZE(ex.getMessage());
		}
	}

	public boolean non_existent(Servant self) {
		return false;
	}

	public boolean is_a(Servant self, String id) {
		// The base Object id is answered without a request context; any other id needs the current
		// POA and object id.
		if (id.equals("IDL:omg.org/CORBA/Object:1.0")) {
			return true;
		} else {
			String[] interfaces = self._all_interfaces(poa(self), object_id(self));
			for (int i = 0; i < interfaces.length; i++) {
				if (id.equals(interfaces[i])) {
					return true;
				}
			}
			return false;
		}
	}

	public InterfaceDef get_interface (Servant self) {
		throw new NO_IMPLEMENT();
	}

	public org.omg.CORBA.Object get_interface_def (Servant self) {
		throw new NO_IMPLEMENT();
	}

	public org.omg.CORBA.Object this_object (Servant self) {
		ServerCurrent cur = current();
		POAImpl poa = (POAImpl)poa(self);
		// When self is the servant being invoked right now, the reference is built from the
		// request's object id and the first id from _all_interfaces, falling back to the base
		// Object id when that list is empty. Otherwise the POA looks the servant up.
		if (cur.__getServant() == self) {
			try {
				byte[] oid = cur.get_object_id();
				String[] interfaces = self._all_interfaces(poa, oid);
				if (interfaces.length > 0) {
					return poa.__createReference(oid, interfaces[0]);
				} else {
					return poa.__createReference(oid, "IDL:omg.org/CORBA/Object:1.0");
				}
			} catch (NoContext ex) {
				orb.__fatal(ex);
				return null;
			}
		}

		try {
			return poa.servant_to_reference(self);
		} catch (ServantNotActive ex) {
			throw new OBJ_ADAPTER(ex.getMessage());
		} catch (WrongPolicy ex) {
			throw new OBJ_ADAPTER(ex.getMessage());
		}
	}

	public byte[] object_id(Servant self) {
		try {
			return current().get_object_id();
		} catch (NoContext ex) {
			throw new OBJ_ADAPTER(ex.getMessage());
		}
	}

	public org.omg.CORBA.ORB orb(Servant self) {
		return orb;
	}

	public POA poa(Servant self) {
		try {
			return current().get_POA();
		} catch (NoContext ex) {
			throw new OBJ_ADAPTER("no current POA");
		}
	}

	public POA default_POA(Servant self) {
		try {
			return (POAImpl)orb.resolve_initial_references("RootPOA");
		} catch (InvalidName ex) {
			throw new INITIALIZE("no root poa!");
		}
	}
}
