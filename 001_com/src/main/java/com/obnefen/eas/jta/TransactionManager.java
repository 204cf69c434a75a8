package com.obnefen.eas.jta;

import org.omg.CosTransactions.PropagationContext;

/**
 * What a TransactionImpl needs of the manager that made it: the bookkeeping of finished
 * transactions and the association of the calling thread with a transaction.
 */
interface TransactionManager extends javax.transaction.TransactionManager
{
    void transactionCommitted();

    void transactionRolledback();

    /**
     * Forgets the transaction of ctx; the calling thread no longer runs in it.
     */
    void removeTransaction(PropagationContext ctx);

    /**
     * The context of the calling thread's transaction, or null.
     */
    PropagationContext getPropagationContext();

    /**
     * Associates the calling thread with the transaction of ctx; null leaves it without one.
     */
    void setPropagationContext(PropagationContext ctx);

    void setCurrentTransaction(TransactionImpl tx);
}
