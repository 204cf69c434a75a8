/*
 * Delegates the before and after invocation steps to the transaction strategy of the operation
 * being invoked. The strategy is looked up again on every call, so each operation can carry its
 * own transaction behaviour.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.j;

import org.apache.log4j.Category;

public class TransactionInterceptor implements j
{
    private final static Category log = Category.getInstance(TransactionInterceptor.class.getName());


    public TransactionInterceptor ()
    {
    }


    public void beforeInvocation (c      invocationBlock)
    {
        com.obnefen.eas.ejb.api.l       txStrategy;


        txStrategy = invocationBlock.getEjbOperation().getTxStrategy();
        txStrategy.beforeInvocation(invocationBlock);
    }


    public void afterInvocation (c      invocationBlock)
    {
        com.obnefen.eas.ejb.api.l       txStrategy;


        txStrategy = invocationBlock.getEjbOperation().getTxStrategy();
        txStrategy.afterInvocation(invocationBlock);
    }
}
