/*
 * Exposes a TransactionManager as a UserTransaction by forwarding each call unchanged, so each
 * call acts on whatever transaction the manager associates with the calling thread.
 */
package com.obnefen.eas.util.ejb;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public class UserTransactionImpl implements UserTransaction {

    /**
     * Every method depends on this field; with a null manager each call throws
     * NullPointerException.
     */
    private TransactionManager txManager;
    
    public UserTransactionImpl(TransactionManager txManager){
        this.txManager = txManager;
    }
    public void begin()
     throws NotSupportedException, SystemException {
        // Under JTA, begin on a thread that already has a transaction raises NotSupportedException
        // when the manager does not support nested transactions.
        txManager.begin();
    }
    public void commit()
     throws RollbackException, HeuristicMixedException, HeuristicRollbackException, java.lang.SecurityException, java.lang.IllegalStateException, SystemException {
        txManager.commit();
    }
    public void rollback()
     throws java.lang.IllegalStateException, java.lang.SecurityException, SystemException {
        txManager.rollback();
    }
    public void setRollbackOnly()
     throws java.lang.IllegalStateException, SystemException {
        txManager.setRollbackOnly();
    }
    public int getStatus()
     throws SystemException {
        return txManager.getStatus();
    }
    public void setTransactionTimeout(int seconds)
     throws SystemException {
        // Under JTA, zero restores the manager's default timeout.
        txManager.setTransactionTimeout(seconds);
    }
}

// End of UserTransactionImpl.java
