package com.obnefen.eas.api.jta;

import javax.transaction.xa.XAResource;

/**
 * A resource that can only take part in a transaction with a one-phase
 * commit; the transaction manager commits it last, after all others prepared.
 */
public interface OnePhaseXAResource extends XAResource {
}
