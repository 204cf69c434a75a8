package com.obnefen.eas.jta;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;

/**
 * Maps the error codes of XAExceptions onto the JTA exceptions.
 */
final class f {

    private f() {
    }

    /**
     * True for the rollback codes XA_RBBASE to XA_RBEND: the resource manager rolled the branch
     * back.
     */
    static boolean isRollbackException(XAException xae) {
        return xae.errorCode >= XAException.XA_RBBASE && xae.errorCode <= XAException.XA_RBEND;
    }

    /**
     * A rollback code gives a RollbackException, a protocol error (the resource used outside its
     * order of calls) an IllegalStateException, any other code a SystemException. The
     * XAException is the cause of each.
     */
    static Exception translateException(XAException xae) {
        Exception ex;
        if (isRollbackException(xae)) {
            ex = new RollbackException("resource rolled back (XA code " + xae.errorCode + "): " + xae.getMessage());
        } else if (xae.errorCode == XAException.XAER_PROTO || xae.errorCode == XAException.XAER_OUTSIDE) {
            ex = new IllegalStateException("resource in wrong state (XA code " + xae.errorCode + "): " + xae.getMessage());
        } else {
            SystemException se = new SystemException("resource manager error (XA code " + xae.errorCode + "): " + xae.getMessage());
            se.errorCode = xae.errorCode;
            ex = se;
        }
        ex.initCause(xae);
        return ex;
    }
}
