/*
 * Lets several workers that wait on one channel take turns reading responses. One worker claims
 * the receiver and pulls responses until its own arrives, waking any other worker whose response
 * it read. It then hands receiving over to a pending worker.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESPONSE;

class ResponseReceiver extends R {
	ResponseReceiver(ORB orb, Q.ConnectionRef context,
		h channel, long GIOPrequestID)
	{
		super(orb, context, channel, GIOPrequestID);
	}
	
	/** worker currently reading responses from the channel */
	t worker = null;

	/**
	 * In non-blocking mode, the worker's request timeout bounds how long it waits before it claims
	 * the receiver.
	 */
	public boolean receive(t worker, boolean block) throws x {
		
		long timeout = 0;
		long start = 0;
		
		if (!block) {
			timeout = worker.policies.getRequestTimeout();
			start = System.currentTimeMillis();
		}

		// wait until responded, until no other worker is receiving,
		// or until the timeout has expired
		synchronized(worker.receiveLock) {
			while (true) {
				if (state != 0) {
					throw new x(exception, CompletionStatus.COMPLETED_MAYBE);
				}
				if (!worker.isExpectingResult()) {
					// responded
					return true;
				}
				if (this.worker == null) {
					synchronized(this) {
						// Rechecked under this lock, so only one worker claims the receiver.
						if (this.worker == null) {
							this.worker = worker;
							break;
						}
					}
				}
				try {
					if (block) {
						// Woken by the receiving worker when it reads this worker's response or
						// gives up receiving.
						worker.receiveLock.wait();
					}
					else {
						long remaining = System.currentTimeMillis() - start + timeout;
						if (remaining > 0) {
							worker.receiveLock.wait(remaining);
						}
						else {
							worker.setSystemException(new NO_RESPONSE("timeout while waiting for response", 0, CompletionStatus.COMPLETED_MAYBE));
						}
					}
				}
				catch (InterruptedException ignore) {}
			}
		}
		if (state != 0) {
			throw new x(exception, CompletionStatus.COMPLETED_MAYBE);
		}
		do {
			// wait for responses on channels until responded
			updateTime();
			t other = get_next_response(block);
			// A response for another worker was read, so that worker is woken to see its result.
			if (other != null && other != worker) {
				synchronized(other.receiveLock) {
					other.receiveLock.notify();
				}
			}
		}
		while (worker.isExpectingResult() && state == 0);
		
		// hand over receiving to the next pending worker
		this.worker = null;
		t wake = null;
		// The first pending worker is woken so that it can claim the receiver.
		synchronized(pendingResponses) {
			if (pendingResponses.size() != 0) {
				wake = (t)pendingResponses.values().iterator().next();
			}
		}
		if (wake != null) {
			synchronized(wake.receiveLock) {
				wake.receiveLock.notify();
			}
		}
		if (state != 0) {
			throw new x(exception, exception.completed);
		}
		return true;
	}
}
