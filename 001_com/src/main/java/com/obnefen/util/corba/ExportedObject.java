package com.obnefen.util.corba;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * A local object for a servant that is exported through a POA only when the object is first
 * passed on as a CORBA reference. Calls made locally go straight to the subclass, which forwards
 * them to the servant. {@link #unexport()} deactivates the servant again.
 */
public abstract class ExportedObject
    extends ObjectImpl
{
    protected final Servant servant;
    protected final POA poa;
    private byte[] oid;

    protected ExportedObject(Servant servant, POA poa)
    {
	this.servant = servant;
	this.poa = poa;
    }

    /**
     * Repository ids come from the servant.
     */
    public String[] _ids()
    {
	return servant._all_interfaces(poa, oid);
    }

    /**
     * The first call activates the servant in the POA and takes the delegate of its reference.
     */
    public synchronized Delegate _get_delegate()
    {
	try {
	    return super._get_delegate();
	} catch (BAD_OPERATION e) {
	    try {
		oid = poa.activate_object(servant);
		ObjectImpl ref = (ObjectImpl) poa.id_to_reference(oid);
		_set_delegate(ref._get_delegate());
		return ref._get_delegate();
	    } catch (UserException ex) {
		INTERNAL err = new INTERNAL("cannot export " + servant.getClass().getName());
		err.initCause(ex);
		throw err;
	    }
	}
    }

    public synchronized boolean isExported()
    {
	return oid != null;
    }

    /**
     * Deactivates the servant if it was exported; an object never exported is left as it is.
     */
    public synchronized void unexport()
    {
	if (oid == null)
	    return;
	try {
	    poa.deactivate_object(oid);
	} catch (UserException e) {
	    // already gone from the POA
	}
	oid = null;
    }
}
