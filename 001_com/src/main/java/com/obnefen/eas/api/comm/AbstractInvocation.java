package com.obnefen.eas.api.comm;

import com.obnefen.eas.api.service.a;

import javax.transaction.Transaction;

/**
 * Base implementation of the invocation interface b.
 */
public abstract class AbstractInvocation implements b
{
 protected Throwable systemException;
 protected Throwable userException;
 final Object instanceKey;
 b previous; // set by prepareInvocation to remember the previous b (or null), restored in finishedMarshallingReturnValue

 public AbstractInvocation(Object instanceKey)
 {
	 this.instanceKey = instanceKey;
 }

 protected abstract Object handleInvocation(Object instanceKey, Object[] args);

 /** Must be implemented to return the transaction manager that should be used for the receiver. */
 protected abstract a getComponentTransactionManager();

 public Object invoke(Object[] args) throws Throwable { this.prepareInvocation(); return this.doInvocation(args); }

 /**
  * Order matters: the previous thread-current invocation is remembered and its resources delisted
  * before this one becomes current. finishedMarshallingReturnValue undoes this and must follow it.
  */
 protected void prepareInvocation()
 {
	 // find a b, if any, previous on the thread
	 this.previous = (b)b.currentInvocationBlock.get();

	 // delist the resources of the previous b from the current transaction:
	 a stm = this.getComponentTransactionManager();
	 if (stm != null)
	 {
		 Transaction foreign_transaction = null;
		 // If the transaction lookup fails, the transaction passed is null.
		 try { foreign_transaction = stm.getTransaction(); } catch (Exception e) {}
		 if (this.previous != null) stm.delistComponentResources(this.previous.getInstanceKey(), foreign_transaction, true);
	 }

	 // make this b current:
	 b.currentInvocationBlock.set(this);
 }

 protected Object doInvocation(Object[] args)
 {
	 // Call handleInvocation, recording any exception as a system exception:
	 try
	 {
		 return this.handleInvocation(this.instanceKey, args);
	 }
	 catch (ThreadDeath t) { throw t; }
	 catch (Throwable t)
	 {
		 this.systemException = t;
		 return null;
	 }
 }

 // Restores the previous b and enlists its resources again.
 public void finishedMarshallingReturnValue()
 {
   // This may restore null when the invocation was outermost, and then nothing is re-enlisted.
   b.currentInvocationBlock.set(this.previous);
	 a stm = this.getComponentTransactionManager();
	 if (stm != null)
	 {
		 Transaction foreign_transaction = null;
		 try { foreign_transaction = stm.getTransaction(); } catch (Exception e) {}
		 if (this.previous != null) stm.enlistComponentResources(this.previous.getInstanceKey(), foreign_transaction);
	 }
 }

 protected void enlistComponentResources()
 {
	 a stm = this.getComponentTransactionManager();
	 if (stm != null)
	 {
		 Transaction foreign_transaction = null;
		 try { foreign_transaction = stm.getTransaction(); } catch (Exception e) {}
		 stm.enlistComponentResources(this.getInstanceKey(), foreign_transaction);
	 }
 }

 protected void delistComponentResources(boolean success)
 {
	 a stm = this.getComponentTransactionManager();
	 if (stm != null)
	 {
		 Transaction foreign_transaction = null;
		 try { foreign_transaction = stm.getTransaction(); } catch (Exception e) {}
		 stm.delistComponentResources(this.getInstanceKey(), foreign_transaction, success);
	 }
 }

 public Throwable getSystemException() { return this.systemException; }

 public Throwable getUserException() { return this.userException; }

 public boolean failed() { return (this.userException != null || this.systemException != null); }

 public Object getInstanceKey()
 {
	 return this.instanceKey;
 }
}
