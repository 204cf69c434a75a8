package com.obnefen.eas.ejb.a;

import javax.transaction.Transaction;

/**
 * Base of the local stubs (EJBLocalObject implementations) the container makes. A local stub
 * names its object by id and is bound to the transaction it was handed out in; two stubs of the
 * same object are equal.
 */
public class b
{
    /**
     * Id of the object this stub stands for.
     */
    public final com.obnefen.eas.ejb.api.b ejbid;

    /**
     * Transaction the stub was created in; null outside a transaction.
     */
    protected final Transaction transaction;

    public b(com.obnefen.eas.ejb.api.b ejbid, Transaction transaction)
    {
        this.ejbid = ejbid;
        this.transaction = transaction;
    }

    public Transaction getTransaction()
    {
        return transaction;
    }

    public boolean equals(Object o)
    {
        return o instanceof b && ejbid.equals(((b) o).ejbid);
    }

    public int hashCode()
    {
        return ejbid.hashCode();
    }

    public String toString()
    {
        return "LocalStub[" + ejbid + "]";
    }
}
