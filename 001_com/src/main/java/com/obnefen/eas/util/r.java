package com.obnefen.eas.util;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * A UserTransaction that demarcates through the transaction manager the kernlet discovers, for
 * kernlets that do not coordinate transactions locally.
 */
public class r implements UserTransaction
{
    protected AbstractEASKernlet kernlet;

    public r(AbstractEASKernlet kernlet)
    {
        this.kernlet = kernlet;
    }

    public void begin() throws NotSupportedException, SystemException
    {
        kernlet.getTransactionManager().begin();
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException
    {
        kernlet.getTransactionManager().commit();
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException
    {
        kernlet.getTransactionManager().rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException
    {
        kernlet.getTransactionManager().setRollbackOnly();
    }

    public int getStatus() throws SystemException
    {
        return kernlet.getTransactionManager().getStatus();
    }

    public void setTransactionTimeout(int seconds) throws SystemException
    {
        kernlet.getTransactionManager().setTransactionTimeout(seconds);
    }
}
