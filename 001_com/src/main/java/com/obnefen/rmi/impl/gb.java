/*
 * Serves a request on a container object. It maps the IDL operation to a Java method through the
 * jb descriptor, reads the arguments and runs the method through an invocation block from the
 * handler. setTarget must be called before any request, because _invoke and _all_interfaces both
 * use the fields it sets. The outcome becomes a normal reply, a user exception reply or a thrown
 * CORBA exception, and the block is told when marshalling is over.
 */
package com.obnefen.rmi.impl;

import com.obnefen.eas.api.comm.bFactory;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Servant of one request to a container object: it reads the arguments of the operation and
 * runs it as an invocation block of the container's handler, then writes the result or the
 * exception of the block.
 */
class gb extends Servant implements InvokeHandler {
	static Category log = Category.getInstance(gb.class.getName());

	final a state;
	bFactory handler;
	jb descriptor;
	com.obnefen.eas.api.comm.d objectId;

	gb(a state) {
		this.state = state;
	}

	void setTarget(bFactory handler, jb descriptor, com.obnefen.eas.api.comm.d objectId) {
		this.handler = handler;
		this.descriptor = descriptor;
		this.objectId = objectId;
	}

	public String[] _all_interfaces(POA poa, byte[] id) {
		return descriptor.getRepositoryIDs();
	}

	public OutputStream _invoke(String operation, InputStream in, ResponseHandler rh) throws SystemException {
		if (handler == null)
			throw new BAD_INV_ORDER("servant has no target");
		// An operation name the descriptor does not map ends in BAD_OPERATION before any argument
		// is read.
		Method m = descriptor.getMethod(operation);
		if (m == null)
			throw new BAD_OPERATION(operation);
		Object[] args = descriptor.readArguments(m, in);

		Object selector = handler.getSelector(descriptor.getJavaClass(), m);
		com.obnefen.eas.api.comm.b block = handler.createInvocationBlock(objectId, selector);
		Object result = null;
		Throwable thrown = null;
		// Throwables from invoke are held, not thrown, so the reply logic below decides how each
		// one leaves.
		try {
			result = block.invoke(args);
		} catch (Throwable t) {
			thrown = t;
		}
		try {
			// A failed block overrides the caught throwable, and its system exception wins over
			// its user exception.
			if (block.failed()) {
				if (block.getSystemException() != null)
					thrown = block.getSystemException();
				else if (block.getUserException() != null)
					thrown = block.getUserException();
			}
			if (thrown != null) {
				// Only checked exceptions the method declares go back as a user exception reply. A
				// SystemException is rethrown as is, and anything else is wrapped in
				// UnknownException.
				if (jb.declaredException(m, thrown) != null) {
					OutputStream out = rh.createExceptionReply();
					descriptor.writeException(out, thrown);
					return out;
				}
				if (thrown instanceof SystemException)
					throw (SystemException) thrown;
				if (log.isDebugEnabled())
					log.debug("invocation of " + operation + " failed", thrown);
				throw new UnknownException(thrown);
			}
			OutputStream out = rh.createReply();
			if (m.getReturnType() != Void.TYPE)
				jb.writeValue(out, m.getReturnType(), result);
			return out;
		} finally {
			// Runs after the reply is written and also when an exception leaves, so once a block
			// exists it hears of the end of marshalling on every path.
			block.finishedMarshallingReturnValue();
		}
	}
}
