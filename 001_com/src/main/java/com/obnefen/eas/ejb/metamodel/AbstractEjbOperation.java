/*
 * Base for operation metadata that keeps a remote/local flag and a transaction strategy, and
 * records invocation statistics for each operation. Every classification query returns a fixed
 * default that subclasses override for the kinds they represent. The setters for the home,
 * business, create, find and remove traits throw IllegalStateException here.
 * isApplicationException uses the operation's reflected method to sort a thrown exception into the
 * application or the system category. Each updateStatistics call counts one invocation, and the
 * getters report totals, extremes and error counts from those calls.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.a.n;
import com.obnefen.eas.ejb.api.l;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.apache.log4j.Category;

public abstract class AbstractEjbOperation extends n
                                           implements MetaOperation {
    private static final Category log = 
    	Category.getInstance(AbstractEjbOperation.class.getName());

	// Run-time objects:
	
	protected l txStrategy;
	/**
	 * Defaults to false, so an operation counts as local until setRemoteOperation(true) is called;
	 * isLocalOperation is just the negation of this flag.
	 */
	protected boolean isRemoteOperation;
    protected long totalInvocations;
    protected long totalInvocationTime;
    /**
     * Starts at Long.MAX_VALUE so that the first recorded time always becomes the minimum;
     * getMinInvocationTime reports this starting value as 0 when nothing has been recorded.
     */
    protected long minInvocationTime = Long.MAX_VALUE;
    protected long maxInvocationTime;
    protected long userErrorInvocations;
    protected long systemErrorInvocations;

	public void setTxStrategy(l txStrategy) {
		this.txStrategy = txStrategy;
	}
	
	public l getTxStrategy() {
		return this.txStrategy;
	}

	public boolean isAPICallbackOperation() {
		return false;
	}
	
	 /**
     * Returns true if this is an operation that are allowed to use
     * the EJB context object.
     */
	public boolean isEJBContextOperation() {
		return false;
	}

	public boolean isInstanceOperation() {
		return false;
	}

	public void setHomeOperation(boolean isHomeOperation) {
		// Always throws: whether an operation is a home operation comes from isHomeOperation,
		// which subclasses override, not from a per-instance flag.
		throw new IllegalStateException();
	}

	public void setRemoteOperation(boolean isRemoteOperation) {
		this.isRemoteOperation = isRemoteOperation;
	}

	public boolean isRemoteOperation() {
		return this.isRemoteOperation;
	}

	public boolean isLocalOperation() {
		return !this.isRemoteOperation;
	}
	
	public boolean isHomeOperation() {
		return false;
	}
	
	public void setBusinessOperation(boolean isBusinessOperation) {
		throw new IllegalStateException();
	}
	
	public boolean isBusinessOperation() {
		return false;
	}
	
	public boolean isEjbTimeoutOperation() {
		return false;
	}

	public void setCreateOperation(boolean value) {
		throw new IllegalStateException();
	}
	
	public boolean isCreateOperation() {
		return false;
	}

	public void setFindOperation(boolean value) {
		throw new IllegalStateException();
	}
	
	public boolean isFindOperation() {
		return false;
	}

	public void setRemoveOperation(boolean value) {
		throw new IllegalStateException();
	}
	
	public boolean isRemoveOperation() {
		return false;
	}
	
	public boolean isAPIOperation() {
		return false;
	}
	
	public boolean isHomeAPIOperation() {
		return false;
	}
	
	public boolean isApplicationException(Throwable t) {
		// With no reflected method there are no declared exceptions to compare against, so nothing
		// counts as an application exception.
		if(this.method == null) {
			return false;
		}

		// Remote and unchecked exceptions are always system exceptions, and this test comes before
		// the lifecycle exceptions below.
		if(t instanceof RemoteException
				|| t instanceof RuntimeException) {
			return false;
		}

		// The standard create, remove and finder exceptions count as application exceptions even
		// when the method does not declare them.
		if(t instanceof CreateException
				|| t instanceof RemoveException
				|| t instanceof FinderException) {
			return true;
		}
		
		// Otherwise t counts only if it is an instance of some declared exception type or a
		// subclass of one; for example, a method declaring IOException makes a
		// FileNotFoundException match.
		Class exTypes[] = this.method.getExceptionTypes();
		for(int i=0; i<exTypes.length; i++) {
			if(exTypes[i].isAssignableFrom(t.getClass())) {
				return true;
			}
		}
		
		return false;
	}

    /**
     * Synchronized so that concurrent invocations don't lose increments. A non-null userException
     * and a non-null systemException each bump their own counter, so one call can raise both.
     * Example: times 5 then 12 give 2 invocations, total 17, min 5 and max 12.
     */
    public synchronized void updateStatistics(long invocationTime, Throwable userException, Throwable systemException) {
        ++this.totalInvocations;
        this.totalInvocationTime += invocationTime;
        
        if(invocationTime < this.minInvocationTime) this.minInvocationTime = invocationTime;
        if(invocationTime > this.maxInvocationTime) this.maxInvocationTime = invocationTime;

        if(userException != null) ++this.userErrorInvocations;
        if(systemException != null) ++this.systemErrorInvocations;
    }

    public long getTotalInvocations() {
        return this.totalInvocations;
    }

    public long getTotalInvocationTime() {
        return this.totalInvocationTime;
    }

    public long getMinInvocationTime() {
        return (this.minInvocationTime != Long.MAX_VALUE) ? this.minInvocationTime : 0L;
    }

    public long getMaxInvocationTime() {
        return this.maxInvocationTime;
    }

    public long getUserErrorInvocations() {
        return this.userErrorInvocations;
    }

    public long getSystemErrorInvocations() {
        return this.systemErrorInvocations;
    }

}
