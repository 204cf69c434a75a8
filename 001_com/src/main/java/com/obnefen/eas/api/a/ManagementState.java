package com.obnefen.eas.api.a;

import org.omg.CORBA.ORB;

/**
 * The context remote management objects are exported in: the ORB that
 * carries their calls.
 */
public interface ManagementState {

	public ORB getORB();
}
