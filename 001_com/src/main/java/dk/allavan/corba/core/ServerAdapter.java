/*
 * Creates server invocations from decoded request headers; GiopConnection passes a null terminator
 * when no reply is expected. getUsableProfiles returns profiles for an IOR given a policy list.
 */
package dk.allavan.corba.core;

import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;

public interface ServerAdapter {
	public ServerRequest createServerInvocation (dk.allavan.corba.core.ReplyTerminator term,
																							 ProfileInfo profile,
																							 int request_id,
																							 String  operation,
																							 CdrInputStream pos,
																							 ServiceContext[] requestSCL);
	
	public void discard ();
	public void activate ();
	
	public ProfileInfo[] getUsableProfiles (IOR ior,
																						PolicyList list);
	
}
