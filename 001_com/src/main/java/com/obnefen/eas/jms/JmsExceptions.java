/*
 * Converts exceptions from naming and transaction code into JMSExceptions, keeping the original as
 * both linked exception and cause.
 */
package com.obnefen.eas.jms;

import javax.jms.JMSException;
import javax.jms.TransactionRolledBackException;
import javax.transaction.RollbackException;

class JmsExceptions {

	static JMSException translate(Exception exc) {
		return translate(exc.getMessage(), exc);
	}

	static JMSException translate(String msg, Exception exc) {
		if (msg == null) msg= "";

		{
			String excMsg= exc.getMessage();
			// With msg "connect failed" and a cause message of "timeout" the result is "connect
			// failed(timeout)"; equal messages are not repeated.
			if (msg != excMsg && !msg.equals(excMsg)) {
				msg = msg + "(" + excMsg + ")";
			}
		}

		JMSException res;
		if (exc instanceof RollbackException) {
			res = new TransactionRolledBackException(msg);

		} else if (exc instanceof IllegalStateException) {
			res = new javax.jms.IllegalStateException(msg);

		} else if (exc instanceof RuntimeException) {
			throw (RuntimeException)exc;

		} else {
			res = new JMSException(msg);
		}

		res.setLinkedException(exc);
		try {
			/* ignored when a cause has already been set */
			res.initCause(exc);

		} catch (IllegalStateException ignored) { }
		return res;
	}

}
