/*
 * Sends replies for a ServerRequest, which calls prepareReply or prepareUserException before the
 * body is marshalled and the matching send afterwards; systemException and forward are single
 * calls.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.SystemException;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;

public interface ReplyTerminator {

	public void prepareReply (ServerRequest invocation, ServiceContext[] replySCL);
	
	public void sendReply (ServerRequest invocation);

	public void prepareUserException (ServerRequest invocation, ServiceContext[] replySCL);
	
	public void sendUserException (ServerRequest invocation);
	
	public void systemException (ServerRequest invocation, SystemException exc, ServiceContext[] replySCL);
	
	public void forward (ServerRequest invocation, IOR location, boolean permanent, ServiceContext[] replySCL);
}
