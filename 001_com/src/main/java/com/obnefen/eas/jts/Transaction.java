/*
 * Drives one distributed transaction through a set of state objects, each a shared singleton whose
 * methods either move the transaction's state field or throw when the operation is not allowed in
 * that state. commit() and rollback() first call begin_commit or begin_rollback while holding the
 * transaction's lock. They then call process_commit or process_rollback on whatever the current
 * state is, over and over, until a terminal state is reached. Each step does its work
 * (synchronizer before_completion, prepare voting, resource commit or rollback) and advances
 * tx.state. Resources, synchronizers and prepare votes live in lists on the transaction that all
 * states share. Progress goes to the JTSEventListener and, when one exists, to the recovery
 * manager; afterwards after_completion runs and destroy() ends the object.
 */
package com.obnefen.eas.jts;

import com.obnefen.eas.api.service.JTSEventListener;
import com.obnefen.eas.api.service.q;
import com.obnefen.eas.util.Util;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.Inactive;
import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.Synchronization;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.Vote;
import org.omg.CosTransactions.otid_t;

/** 
 * Implements the distributed transactional logic.
 */
final class Transaction implements com.obnefen.util.h {

    /**
     * Receives the created and destroyed events and every will/did notification sent from the
     * state classes; the constructor calls it without a null check, so a null listener makes
     * construction fail with NullPointerException.
     */
    private JTSEventListener listener;

    /**
     * Static so the nested static state classes can log through it too.
     */
    static org.apache.log4j.Category log =
        org.apache.log4j.Category.getInstance(Transaction.class.getName());

    // a list of the participating resources (RMs) 
    private java.util.List resources;
    /**
     * Created lazily by ActiveState on the first registration; null means none were registered,
     * which BeforeCommitState, MarkedRollbackCompletionState and run_after_completion all check
     * before looping.
     */
    private java.util.List synchronizers;
    /**
     * Filled only by PreparingState, and only when there are two or more resources; entry i is the
     * vote of resources.get(i). Preparing stops at the first rollback vote or heuristic, so this
     * list can be shorter than resources, which is why readers compare its size with the index
     * before calling get.
     */
    private java.util.List votes;

    /**
     * Delegates to the owning factory.
     */
    public org.omg.PortableServer.POA getPOA() {
        return factory.getPOA();
    }
    
    /* ----------------------- STATE GRAPH ----------------------------
    
      
      [active] --> commit/rollback -->    
           \
            \--> [markedrollback] --> commit/rollback -->
            
    [ preparing ] -> all prepared OK -> [ prepared ]     
        \ \                            
         \ \--> some rolledback ------/                   
          rollback   
          
    [ prepared ] -> commit -> [ committing ]             
         \ \ 
          \--> rollback ----> [ rollingback ]
               
                   
                   
                
    if the transaction marks something heuristically incorrect it will be marked as
    [ unknown ] to exclude the possibility of later rollback or commit, the transaction object 
    will be destroyed.  
          
    ------------------------------------------------------------------------- */
    
    b ctrl;
    /**
     * Both are built around this transaction in the constructor; getIdentity() passes their
     * getObject() results as the coordinator and terminator of the TransIdentity.
     */
    d term;
    e coor;

    // the factory which created this transaction object (parent object)
    f factory;

    /**
     * Assigned by createTransactionID(); its tid bytes are the upper-case hex text of a counter
     * value and serve as the key for listener and recovery-manager calls.
     */
    otid_t otid; // unique id

    //state of the transaction
    TransactionState state = active_state;
    /**
     * The states hold no per-transaction data, so one instance of each serves every transaction;
     * all per-transaction data stays in Transaction fields and reaches the states as the tx
     * argument.
     */
    static final TransactionState active_state = new ActiveState();
    static final TransactionState committed_state = new CommittedState();
    static final TransactionState committing_state = new CommittingState();
    static final TransactionState markedrollback_state = new MarkedRollbackState();
    static final TransactionState prepared_state = new PreparedState();
    static final TransactionState preparing_state = new PreparingState();
    static final TransactionState rolledback_state = new RolledBackState();
    static final TransactionState rollingback_state = new RollingBackState();
    static final TransactionState unknown_state = new UnknownState();
    /**
     * Entered from ActiveState.begin_commit; while in it the synchronizers' before_completion
     * calls run.
     */
    static final TransactionState beforecommit_state = new BeforeCommitState();
    /**
     * Set last by destroy(); isDestroyed() compares against it to stop a second destruction.
     */
    static final TransactionState destroyed_state = new DestroyedState();
	/**
	 * Set by BeforeCommitState when a synchronizer throws; RollingBackState.process_commit
	 * attaches it as the cause of the TRANSACTION_ROLLEDBACK it throws.
	 */
	Throwable before_completion_error;

    /** 
     * Constructor of the transaction. 
     */
    Transaction(f factory, int timeout, JTSEventListener listener) {
        // The id must be created before listener.created is called, because that call passes otid.
        this.factory = factory;
        this.ctrl = new b(this);
        this.term = new d(this);
        this.coor = new e(this);
        this.listener = listener;
        this.timeout = timeout;
        // Absolute deadline in milliseconds, e.g. timeout 30 gives now + 30000; multiplying by
        // 1000L widens to long first so large timeouts do not overflow int. It is handed to the
        // recovery manager in twoPhaseBegin.
        abstimeout = System.currentTimeMillis() + timeout * 1000L;

        createTransactionID();
        this.listener.created(otid);
        // Registers this object with the shared timer for timeout seconds converted to
        // milliseconds; destroy() later uses the result of cancel(this) to decide whether to tell
        // the factory to forget this transaction.
        com.obnefen.util.j.sharedTimer().schedule(1000L * timeout, this, this);
    }

    f getFactory() {
        return factory;
    }
    
    /**
     * Runs the timeout handling.
     */
    public void execute() {
    	timeout();
    }

    /**
     * This method is called when the timeout of a transaction has passed.
     * When this routine is invoked the transaction
     * is most likely still in an active state, but may have progressed to another state.
     * The purpose is the rollback orphaned transactions.
     * 
     * Therefore, it is possible that if the call to State.begin_rollback() fails, all is well.
     */
    void timeout() {
        // If the transaction has already left the active or marked-rollback states, begin_rollback
        // in the base state throws INVALID_TRANSACTION; that lands in the catch below and is only
        // logged.
        try {
            log.info("Transaction " + getTransactionName() + " timed out (" + timeout
                + " sec) -- rolling back");
            // rollback() already calls destroy() in its own finally, so the destroy() below then
            // returns at once through the isDestroyed() guard.
            rollback();
 
            
        } catch(Exception e){        
            log.warn("exeption in time-out rollback", e);
        } finally {
        	destroy();
        }
    }

    boolean isDestroyed() {
        return state == destroyed_state;
    }


    void destroy() {
        // Keeps the listener's destroyed event and the factory call from happening twice for
        // sequential calls.
        if ( isDestroyed() ) return; // no double destruction
        
        try{
                // A non-null result from cancel leads to factory.forget; a null result only logs.
                // In both cases the finally block still marks the transaction destroyed.
                if ( com.obnefen.util.j.sharedTimer().cancel(this) != null ) {
                    factory.forget(this);
                    
                    factory = null;
                    if(log.isDebugEnabled()) log.debug("TX DELETE SUCCESSFUL "+this.getTransactionName());
                } else {
                    if(log.isDebugEnabled()) log.debug("Not deleting since already timed out: "+this.getTransactionName());
                        
                }
        } catch(ThreadDeath t){
        	// ThreadDeath is rethrown so the catch of Throwable below does not swallow a thread
        	// stop.
        	throw t;  
        }catch (Throwable e) {
            log.error("Failed to destroy transaction "+this, e);
        } finally {
            // Runs even if forget or cancel failed, so the state and the destroyed event are
            // always updated once destroy() gets past the guard.
            state = destroyed_state;
            listener.destroyed(otid);
        }
    }

    /**
     * Base state: by default every operation is refused, with Inactive for setRollbackOnly and
     * registration, INVALID_TRANSACTION for begin_commit/begin_rollback and INTERNAL for the
     * process steps; subclasses override only the moves that are legal in their state.
     */
    static abstract class TransactionState
    {
        final Status            status;
        final String            printName;

    	public String toString() {
    		return printName;
    	}
    
        /**
         * Ends the process loops in commit() and rollback(); CommittedState, RolledBackState,
         * UnknownState and DestroyedState return true.
         */
        boolean isTerminal()      { return false; }
    
        TransactionState( Status status )
        {
            this.status   = status;
            String clnam  = this.getClass().getName();
            // Keeps the nested class name after the last '$', e.g. "Transaction$ActiveState"
            // becomes "ActiveState"; toString and debug output show it.
            this.printName= clnam.substring(clnam.lastIndexOf('$')+1);   
        }
        final Status getStatus()
            { return status; }
    
        RecoveryCoordinator registerResource(Transaction tx, Resource r) throws Inactive {
            throw new Inactive();
        }
        void registerSynchronization( Transaction tx, Synchronization s )  throws Inactive {
            throw new Inactive();
        }
    
        void begin_commit(  Transaction tx)
            { throw new INVALID_TRANSACTION(); }
        void begin_rollback(Transaction tx)
            { throw new INVALID_TRANSACTION(); }
        void setRollbackOnly(Transaction tx) throws Inactive {
            throw new Inactive();
        }
        void process_commit( Transaction tx ) throws HeuristicMixed, HeuristicHazard {
                // An INTERNAL from here means the commit loop reached a state that has no commit
                // step.
                throw new INTERNAL(); 
        }
        void process_rollback( Transaction tx )
            { throw new INTERNAL(); }
    } //state 
    
    
    
    /** 
     * Transaction is on-going, more work can be arranged.
     */
    static class ActiveState extends TransactionState
    {
        ActiveState()
            { super(Status.StatusActive); }
        
        /**
         * Locks tx so two registrations cannot both create or grow the lazy list at once; the same
         * resource registered twice is kept twice and so is prepared and committed twice. Returns
         * a null RecoveryCoordinator.
         */
        RecoveryCoordinator registerResource(Transaction tx, Resource rs) {
            synchronized (tx) {
                if (tx.resources == null)
                    tx.resources = new java.util.ArrayList<Resource>(3);
                tx.resources.add(rs);
            }
            return null;
        }
        

        /**
         * Same lazy, locked creation as registerResource; order of registration is the order
         * before_completion and after_completion are called in.
         */
        void registerSynchronization(Transaction tx, Synchronization s) {
            synchronized (tx) {
                if (tx.synchronizers == null)
                    tx.synchronizers = new java.util.ArrayList<Synchronization>(3);
                tx.synchronizers.add(s);
            }
        }

        //Note: will not throw exception even if not active.
        void setRollbackOnly(Transaction tx) throws Inactive {
            // Only moves the state; the work of rolling back happens later, when commit or
            // rollback runs.
            tx.state = markedrollback_state;
        }
        

        /**
         * Only the state changes here; the next process_commit in the commit loop runs the
         * before_completion calls.
         */
        void begin_commit(Transaction tx)
            { tx.state = beforecommit_state; }
    
        /**
         * Goes straight to rolling back, so no before_completion is run on this path.
         */
        void begin_rollback(Transaction tx)
            { tx.state = rollingback_state; }
    }
    
    /**
     * Commit has begun and before_completion is run on the synchronizers,
     * no more synchronizations can be registered.
     */
    static class BeforeCommitState extends ActiveState
    {

        /**
         * Since this class extends ActiveState, resources may still be registered and
         * setRollbackOnly still works while before_completion runs; only new synchronizations are
         * refused.
         */
        void registerSynchronization(Transaction tx, Synchronization s) {
            throw new INVALID_TRANSACTION("calling register_synchronization during before completion");
        }

        /**
         * Calls before_completion in registration order and stops at the first failure, leaving
         * later synchronizers uncalled. A synchronizer that calls setRollbackOnly also changes
         * tx.state, which the check at the end sees.
         */
        void process_commit(Transaction tx) throws HeuristicMixed, HeuristicHazard {
            java.util.List synchronizers = tx.synchronizers;
            // Cleared on each run so a cause from an earlier attempt is not attached to this one.
            tx.before_completion_error = null;
            if ( synchronizers != null )
            {
                for( int i = 0; i < synchronizers.size(); ++i )
                {
                    Synchronization sync = (Synchronization)synchronizers.get(i);
                    try
                    {
                        sync.before_completion();
                    } catch(java.lang.Throwable t) {
                        // INVALID_TRANSACTION is kept out of the error-level log, but it still
                        // marks the transaction below like any other failure.
                        if ( !(t instanceof INVALID_TRANSACTION) )
                        {
                            log.error("exception in synchronizer", t);
                        }
                        
                        //mark transaction, we do not pass on the invalid transaction exception.
                        //Instead, we mark the transaction for rollback
                        log.warn("exception in Synchronization.before_completion", t);
                        // The first failing synchronizer decides the outcome; leaving tx.state off
                        // this makes the check after the loop skip the move to preparing.
                        tx.state = markedrollback_state;
						tx.before_completion_error = t;
                        break;
                    }
                }
            } 

            //only move on if no synchronizer marked the transaction for rollback
            if ( tx.state == this ) 
                tx.state = preparing_state;
        }
    }

    /**
     *  Runs before_completion on the synchronizers before rolling back.
     */
    static class MarkedRollbackCompletionState extends TransactionState {
        MarkedRollbackCompletionState()
        { super(Status.StatusMarkedRollback); }
    
        void registerSynchronization(Transaction tx, Synchronization s) {
            throw new INVALID_TRANSACTION("calling register_synchronization during before completion");
        }

        /**
         * Unlike BeforeCommitState, a SystemException from one synchronizer is logged and the loop
         * goes on to the next; other throwables propagate out.
         */
        void process_rollback(Transaction tx) {
            java.util.List synchronizers = tx.synchronizers;
            if ( synchronizers != null )
            {
                for( int i = 0; i < synchronizers.size(); ++i )
                {
                    Synchronization sync = (Synchronization)synchronizers.get(i);
                    try
                    {
                        sync.before_completion();
                    } catch(org.omg.CORBA.SystemException ex) {
                        log.error("process_rollback", ex);
                    }
                }
            }

            //if nothing changed then update state
            if ( tx.state == this )
                tx.state = rollingback_state;
        }
    }

    
    static class CommittedState extends TransactionState
    {
        CommittedState()
            { super(Status.StatusCommitted); }
            
        boolean isTerminal() { return true; }
    }

    static class CommittingState extends TransactionState
    {
        CommittingState()
            { super(Status.StatusCommitting); }
    
        /**
         * Commit step: zero resources need no work, one resource gets commit_one_phase without any
         * prepare, and two or more use the votes PreparingState gathered.
         */
        void process_commit( Transaction tx ) throws HeuristicMixed, HeuristicHazard {

            java.util.List resources = tx.resources;
            // Passes 0 rather than failing when no resource was ever registered.
            tx.listener.willCommitTransaction(tx.otid, resources == null ? 0 : resources.size());
            
            // Tells the finally block whether to report twoPhaseEnded to the recovery manager.
            boolean didCommitTx = false; // set to true once the resources have been processed
            
            try {
                final int size = resources == null ? 0 : resources.size();
                
                switch(size){
                    case 0:
                        didCommitTx = true;
                        break;
                        
                    // With a single resource PreparingState skipped prepare and recorded no votes,
                    // so this resource decides the outcome alone.
                    case 1: // single phase commit
                        Resource res = (Resource)resources.get(0);
                        try{
                            tx.listener.willCommitResource(tx.otid, 0);                            
                            res.commit_one_phase();
                            
                            didCommitTx = true;                            
                        } catch(HeuristicHazard he){
                            // we don't know how to handle this in a single phase transaction, so 
                            // we will just have to forget the resource
                            res.forget();       
                            // The resource is forgotten and the state set to unknown before
                            // rethrowing; commit() catches HeuristicHazard and rethrows it only
                            // when report_heuristics is true.
                            tx.state = unknown_state;  
                            didCommitTx = true;
                            throw he;
                        } catch(org.omg.CORBA.TRANSACTION_ROLLEDBACK re){
                            // Setting rolledback here makes the finally block send
                            // didRollbackTransaction instead of didCommitTransaction; commit()
                            // rethrows the exception.
                            tx.state = rolledback_state;  
                            didCommitTx = true;
                            throw re;
                        }
                        break;
                    
                    default: // two phase commit                    
                        java.util.List votes = tx.votes;
    
                        // Example: votes [VoteCommit, VoteReadOnly, VoteCommit] commits resources
                        // 0 and 2 and skips 1; an index past the end of votes gets a null vote and
                        // is also skipped.
                        for ( int i = 0; i < resources.size(); i++ ) {
                            Resource rs = (Resource)resources.get(i);
                            Vote vote = null;
                            if ( votes.size() > i ) 
                                vote = (Vote)votes.get(i);
                            
                            // commit can only be called on committed resources
                            if ( vote == Vote.VoteCommit ) {                            
                                try {
                                    tx.listener.willCommitResource(tx.otid, i);                            
                                    rs.commit();
                                    tx.listener.didCommitResource(tx.otid, i, null);
                                }
                                catch (NotPrepared e) { //should never happen
                                    tx.listener.didCommitResource(tx.otid, i, e);
                                    tx.state = unknown_state;
                                    throw new INTERNAL("error in ots: NotPrepared");
                                }
                                catch (HeuristicRollback hr) {
                                    tx.listener.didCommitResource(tx.otid, i, hr);
                                    // After a heuristic outcome the resource is forgotten and the
                                    // loop goes on with the next resource; the transaction still
                                    // ends as committed.
                                    rs.forget(); //not good reason to keep it
                                }
                                catch (org.omg.CosTransactions.HeuristicMixed hm) {
                                    tx.listener.didCommitResource(tx.otid, i, hm);
                                    rs.forget();
                                }
                                catch (org.omg.CosTransactions.HeuristicHazard hh) {
                                    tx.listener.didCommitResource(tx.otid, i, hh);
                                    rs.forget();
                                } catch(RuntimeException ex) {
                                    // The listener is told before rethrowing; didCommitTx stays
                                    // false, so the recovery manager gets no twoPhaseEnded.
                                    tx.listener.didCommitResource(tx.otid, i, ex);
                                    throw ex;
                                }
                            }
                            else {
                                // Any vote other than commit, read-only or null (i.e.
                                // VoteRollback) puts the transaction in the unknown state and
                                // aborts with INTERNAL.
                                if ( vote != Vote.VoteReadOnly && vote != null ) { 
                                    tx.state = unknown_state;                         
                                    throw new INTERNAL("error in ots!");
                                }
                            }
                        }
                        
                        didCommitTx = true;
                }
            } finally {
                // 2phase should always end, no matter the exception
                if(didCommitTx && tx.recoverable){
                    q rm = tx.getRecoveryManager();
                    if( rm != null ) rm.twoPhaseEnded(tx.otid);
                }
                
                // An unknown outcome sends neither the commit event nor the rollback event.
                if ( tx.state == this ) { // didcommit                
                    tx.listener.didCommitTransaction(tx.otid);
                } else if( tx.state == rolledback_state ) { // it was rolled back
                    tx.listener.didRollbackTransaction(tx.otid);
                }
            }
            
            // Only an unchanged state becomes committed, which ends the commit loop; a state set
            // to unknown or rolledback above is terminal already.
            if ( tx.state == this ) {
                tx.state = committed_state;
            }
        }
    }
    
    static class MarkedRollbackState extends TransactionState
    {
        MarkedRollbackState()
        { super(Status.StatusMarkedRollback); }
    
        /**
         * Commit of a marked transaction turns into a rollback: the commit loop then calls
         * RollingBackState.process_commit, which rolls back and throws TRANSACTION_ROLLEDBACK.
         */
        void begin_commit(Transaction tx)
        { tx.state = rollingback_state; }
        void begin_rollback(Transaction tx)
        { tx.state = rollingback_state; }

		//Note: already marked for rollback, nothing to do.
		void setRollbackOnly(Transaction tx) throws Inactive {
			// A second mark is accepted without error.
			return;
		}

		RecoveryCoordinator registerResource(Transaction tx, Resource r) {
			// Registration after the mark fails with TRANSACTION_ROLLEDBACK instead of the
			// Inactive the base state throws.
			throw new TRANSACTION_ROLLEDBACK();
		}
		
		void registerSynchronization(Transaction tx, Synchronization s) {
			throw new TRANSACTION_ROLLEDBACK();
		}
		
    }

    static class PreparedState extends TransactionState
    {
        PreparedState()
            { super(Status.StatusPrepared); }
    
        void process_commit( Transaction tx ) throws HeuristicMixed, HeuristicHazard  {
            // Only advances to committing; the real work is in CommittingState.
            if ( tx.state == this ) tx.state = committing_state;
        }

    }
    static class PreparingState extends TransactionState
    {
        PreparingState()
            { super(Status.StatusPreparing); }
    
        /**
         * Allows a late mark while prepare is under way; the process_commit loop below does not
         * see it until its final state check.
         */
        void setRollbackOnly( Transaction tx) throws Inactive {
            tx.state = markedrollback_state;
        }

        /**
         * Starts two-phase tracking with the recovery manager when one exists, then asks each
         * resource to prepare and records its vote in tx.votes.
         */
        void process_commit( Transaction tx ) throws HeuristicMixed, HeuristicHazard  {
        	
            java.util.List resources = tx.resources;
            tx.listener.willPrepareTransaction(tx.otid, resources == null ? 0 : resources.size());
            
            q rm = tx.getRecoveryManager();
            if( rm != null ){
                // The only place recoverable is set; CommittingState and RollingBackState read it
                // to decide whether to report twoPhaseEnded.
                tx.recoverable = true;
                rm.twoPhaseBegin(tx.otid, tx.abstimeout);
            }
            
            try {
                // With zero or one resource nothing is prepared and the state still goes on to
                // prepared, so one resource later gets commit_one_phase.
                if ( resources != null && resources.size() > 1 ) {
                    tx.votes = new java.util.ArrayList(resources.size());
                    java.util.List votes = tx.votes;
                    for ( int i = 0; i < resources.size(); i++ ) {
                        Resource r = (Resource)resources.get(i);
                        
                        try {
                            tx.listener.willPrepareResource(tx.otid, i);
                            
                            Vote v = r.prepare();
                            votes.add(v);
                            tx.listener.didPrepareResource(tx.otid, i, v, null);
                            //a Resource has voted rollback
                            if ( v==Vote.VoteRollback ) {
                                tx.state = rollingback_state;
                                break; //do not step into next round and become prepared.
                            }
                        } catch ( HeuristicMixed mixed) {
                            tx.listener.didPrepareResource(tx.otid, i, null, mixed);
                            r.forget();
                            // No vote is appended for index i here, so RollingBackState sees a
                            // null vote for this resource.
                            tx.state = rollingback_state;
                            break;
                        } catch ( HeuristicHazard hazard) {
                            tx.listener.didPrepareResource(tx.otid, i, null, hazard);
                            r.forget();
                            tx.state = rollingback_state;
                            break;
                        } catch (RuntimeException ex) {
                            tx.listener.didPrepareResource(tx.otid, i, null, ex);
                            // The listener hears about the failure before the exception leaves
                            // process_commit.
                            throw ex;
                        }
                    }
                }
            } finally {
                // Prepared means no resource moved the state away from this.
                boolean prepared = tx.state == this;
                
                if( rm != null ) rm.twoPhasePrepared(tx.otid, prepared);
                tx.listener.didPrepareTransaction(tx.otid, prepared);
            }
            
            // Moving to prepared lets the commit loop continue into CommittingState.
            if ( tx.state == this ) tx.state = prepared_state;
        }
    }

    
    static class RolledBackState extends TransactionState
    {
        RolledBackState()
            { super(Status.StatusRolledBack); }
    
            boolean isTerminal() { return true; }
    }

    static class RollingBackState extends TransactionState
    {
        RollingBackState()
            { super(Status.StatusRollingBack); }
    
        /**
         * Rolls back every registered resource except those whose vote was VoteReadOnly or
         * VoteRollback; a resource with no vote, because prepare was never reached or never run,
         * gets rollback.
         */
        void process_rollback( Transaction tx ) {
            java.util.List resources = tx.resources;
            java.util.List votes = tx.votes;
            tx.listener.willRollbackTransaction(tx.otid, resources == null ? 0 : resources.size());
            
            boolean didRollbackTx = false;
            try{
                if ( resources != null ) {
                    try{
                        for ( int i = 0; i < resources.size(); i++ ) {
                            Resource rs = (Resource)resources.get(i);
                            Vote vote = null;
                            if (votes != null && votes.size() > i) vote = (Vote)votes.get(i);
                            
                            // A read-only voter holds nothing to undo and a rollback voter has
                            // already undone its work.
                            if ( vote == Vote.VoteReadOnly || vote == Vote.VoteRollback ) {
                                continue;
                            }
                            
                            try {
                                tx.listener.willRollbackResource(tx.otid, i);
                                
                                rs.rollback();
                                tx.listener.didRollbackResource(tx.otid, i, null);
                            }  catch (HeuristicCommit hc) {
                                tx.listener.didRollbackResource(tx.otid, i, hc);
                                rs.forget();
                                // The loop goes on after a heuristic outcome; the unknown state
                                // makes the final check below leave the transaction unknown.
                                tx.state = unknown_state;
                            }  catch (HeuristicMixed hm) {
                                tx.listener.didRollbackResource(tx.otid, i, hm);
                                rs.forget();
                                tx.state = unknown_state;
                            } catch (HeuristicHazard hh) {
                                tx.listener.didRollbackResource(tx.otid, i, hh);
                                rs.forget();
                                tx.state = unknown_state;
                            } catch(RuntimeException ex) {
                                tx.listener.didRollbackResource(tx.otid, i, ex);
                                throw ex;
                            }                    
                        }
                        
                        
                        // Reached only when every resource was handled without a RuntimeException;
                        // with no resources it stays false, so no twoPhaseEnded is sent.
                        didRollbackTx = true;
                        
                    } catch (RuntimeException e) {
                        // Logs with this transaction's name and state, then rethrows.
                        log.error("exception during rollback "+tx.toString(), e); 
                        throw e;
                    }
                }
            } finally {
                if(didRollbackTx && tx.recoverable){
                    q rm = tx.getRecoveryManager();
                    if( rm != null ) rm.twoPhaseEnded(tx.otid);
                }
                // Sent in every case, including heuristic or failing rollbacks.
                tx.listener.didRollbackTransaction(tx.otid);
            }
            if ( tx.state == this ) 
                tx.state = rolledback_state;
        }

        /**
         * Commit that ended up rolling back: performs the rollback, then always throws
         * TRANSACTION_ROLLEDBACK, which commit() turns into the rolledback state and rethrows.
         */
        void process_commit( Transaction tx)  throws HeuristicMixed, HeuristicHazard {
            process_rollback( tx );
            org.omg.CORBA.TRANSACTION_ROLLEDBACK tre =new org.omg.CORBA.TRANSACTION_ROLLEDBACK();
			if ( tx.before_completion_error != null ) {
				// Keeps the failing synchronizer's throwable as the cause so callers can see why
				// the commit was rolled back.
				tre.initCause(tx.before_completion_error);// keep the cause of the rollback
			}
			throw tre;
        }
    }

    /**
     * Terminal state for heuristic outcomes, so neither commit nor rollback runs again.
     */
    static class UnknownState extends TransactionState
    {
        UnknownState()
            { super(Status.StatusUnknown); }
    
        boolean isTerminal() { return true; }
    }
    
    static class DestroyedState extends TransactionState
    {
        /**
         * Reports StatusNoTransaction once destroy() has run.
         */
        DestroyedState()
            { super(Status.StatusNoTransaction); }
        
        boolean isTerminal() { return true; }
        
    }

    Status getStatus() {
        debug("getStatus");
        // run_after_completion passes this value to each synchronizer, so they see the final
        // state's status.
        return state.getStatus();
        
    }
    void debug( String aspect) {
        if ( log.isDebugEnabled() ) {
            // The message is built only when debug logging is on.
            log.debug( aspect + "::" + state + "::" + getTransactionName() );
        }
    }

    /**
     *  The recovery manager is provided by the factory.
     */
    public q getRecoveryManager() {
        // Can return null; every caller checks before using it.
        return factory.getRecoveryManager();
        
    }
    /**
     * Commits the transaction; heuristic outcomes are only rethrown
     * when report_heuristics is set.
     */
    void commit( boolean report_heuristics) throws HeuristicMixed, HeuristicHazard {
        try {
            // Taking the lock on this keeps the state change from interleaving with the list
            // updates in ActiveState, which also lock this transaction.
            synchronized ( this ) {
                debug("begin_commit");
                state.begin_commit( this );
            }
            try {
                // Normal path: Active to BeforeCommit (before_completion), Preparing (prepare and
                // votes), Prepared, Committing (commit) and Committed, one process_commit per loop
                // pass.
                while ( !state.isTerminal() ) {
                    debug("process_commit");
                    state.process_commit( this );
                }
                debug("successful commit");
            }
            catch (org.omg.CORBA.TRANSACTION_ROLLEDBACK trle) {
                if (log.isDebugEnabled()) debug("transaction rolled back");
                // Forces the rolledback state so after_completion reports a rolled-back status.
                state = rolledback_state;
                throw trle;
            }
            catch (HeuristicHazard hh) {
                state = unknown_state;
                if (log.isDebugEnabled()) debug("heuristic hazard");
                // Without report_heuristics the heuristic outcome is swallowed and commit returns
                // normally, leaving the state unknown.
                if ( report_heuristics ) throw hh;
                //the user is not interested in knowing about this
            }
            catch(HeuristicMixed hm) {
                state = unknown_state;
                if (log.isDebugEnabled()) debug("heuristic mixed") ;
                if ( report_heuristics ) throw hm;
                //user does not want to know, don't report
            }
            finally {
                debug( "run_after_completion" );
                // Runs for every outcome, including thrown exceptions, so synchronizers always get
                // after_completion with the final status.
                run_after_completion();
            }
        } 
        finally { 
           // Destruction happens after after_completion, so getStatus during those callbacks still
           // returns the outcome rather than StatusNoTransaction.
           destroy(); 
        }
    }

    /**
     * Rollback, No HeuristicXXX
     */
    void rollback() {
        try {
            
            synchronized ( this ) {
                if (log.isDebugEnabled()) debug("begin_rollback");
                // From active or marked-rollback this moves to rollingback; any other state throws
                // INVALID_TRANSACTION, which still passes through after_completion and destroy().
                state.begin_rollback( this );
            }
        
            try {
                // Normally a single pass: RollingBack goes to RolledBack, or to Unknown after a
                // heuristic outcome.
                while ( !state.isTerminal() ) {
                    debug("process_rollback");
                    state.process_rollback( this );
                }
            }
            catch (org.omg.CORBA.TRANSACTION_ROLLEDBACK trle) {
                debug("transaction rolled back");
                state = rolledback_state;
                throw trle;
            }
            finally {
                debug( "run_after_completion" );
                run_after_completion();
            }
        } catch(ThreadDeath td){
        	throw td;
        }
        finally { 
            destroy(); 
        }
    }

    private void run_after_completion() {
        java.util.List synchronizers = this.synchronizers;
        // Nothing to call when no synchronization was ever registered.
        if ( this.synchronizers == null ) return; //nothing to do
        for( int i = 0; i < synchronizers.size(); ++i ) {
            Synchronization sync = (Synchronization)synchronizers.get(i);
            try
            {
                sync.after_completion( getStatus() );
            } catch(org.omg.CORBA.SystemException ex) {
                // OBJECT_NOT_EXIST is skipped in the log, while other SystemExceptions are logged
                // and the loop continues; non-system throwables propagate out.
                if ( !(ex instanceof org.omg.CORBA.OBJECT_NOT_EXIST) )
                    log.error("run_after_completion", ex);
            }
        }
    }

    RecoveryCoordinator registerResource(final Resource r) throws Inactive {
        debug("registerResource");
        // The current state decides the outcome; in ActiveState the result is null.
        RecoveryCoordinator rc = state.registerResource(this, r);
        
        return rc;
    }

    void registerSynchronization(Synchronization s) throws Inactive {
        debug("registerSynchronization");
        // Throws Inactive, INVALID_TRANSACTION or TRANSACTION_ROLLEDBACK depending on the current
        // state.
        state.registerSynchronization(this, s);
    }

    void setRollbackOnly() throws Inactive {
        debug("setRollbackOnly");
        // Legal only in active, preparing or already marked states; the base state throws
        // Inactive.
        state.setRollbackOnly(this);
    }


    /**
     * Timeout in seconds as given to the constructor; also sent in the PropagationContext.
     */
    int timeout;
    long abstimeout;
    /**
     * Low 32 bits of the counter value behind otid, returned by hashCode().
     */
    int  hash;
    boolean recoverable;
    byte[] getByteArrayKey() {
        // Returns the otid's own tid array, not a copy.
        return otid.tid;
    }

    /**
     * Builds the starting counter value: the top 16 bits come from a host address, or from a
     * random number if none is found, and the lower bits hold the current time in milliseconds.
     */
    private static long chooseXIDBase() {
        class AddressSeedAction implements java.security.PrivilegedAction {
            /**
             * Run through doPrivileged so the address lookup uses this class's own permissions.
             */
            public Object run() {
                try {

                    // Create a unique number based on host address and clock
                    java.net.InetAddress ia = java.net.InetAddress.getByName(Util.getLocalHost());
                    byte[] ba = ia.getAddress();
                    if (ba != null && ba.length >= 4) {
                        long id = (ba[0] & 0xFF) << 24 |
                                  (ba[1] & 0xFF) << 16 |
                                  (ba[2] & 0xFF) << 8  |
                                  (ba[3] & 0xFF) << 0;

                        id <<= 48;

                        long time = System.currentTimeMillis() << 0;
                        // The millisecond clock fits below bit 48, so ORing it in does not disturb
                        // the address bits.
                        id |= (time &= ~0L);

                        return new Long(id);
                    }
                    else {
                        // Couldn't get a host address. Use clock and random instead to create seed.
                        return null;
                    }
                } catch (java.net.UnknownHostException ex) {
                    return null;
                }
            }
        }

        Long idBase = (Long) java.security.AccessController.doPrivileged(new AddressSeedAction());

        if( idBase == null ) {
            // Couldn't get a host address. Use clock and random instead to create seed.

            long id =  (long) (java.lang.Math.random() * 65535 );	// 16 bits, four hex digits
            id <<= 48;

            long time = System.currentTimeMillis() << 0;
            id |= (time &= ~0L);

            return id;
        }
        else
            return idBase.longValue();
    }

    /**
     * The first id handed out; getTransactionName subtracts it so names count from TX#0.
     */
    static final long begin = chooseXIDBase();
    /**
     * Incremented only under the class lock in createTransactionID, so concurrent transactions get
     * distinct ids.
     */
    static long next_id = begin;

    /**
     * Conversion table for bit to ASCII - hex format
     */
    static final byte[] digits =
    {
        (byte)'0', (byte)'1', (byte)'2', (byte)'3',
        (byte)'4', (byte)'5', (byte)'6', (byte)'7',
        (byte)'8', (byte)'9', (byte)'A', (byte)'B',
        (byte)'C', (byte)'D', (byte)'E', (byte)'F'
    };

    private void createTransactionID()
    {
        long id;
        // Locks the class, not the instance, because next_id is static.
        synchronized(Transaction.class) { id = next_id++; }

        // The tid is the hex text of the id with no branch qualifier (bqual_length 0).
        otid = new otid_t(0x8008, 0, longToHex(id));
        // Truncates to the low 32 bits, so ids that differ only in their high bits share a hash.
        hash = (int)id;
    }

    /**
     * Converts the id to upper case hex digits without leading zeros.
     */
    static byte[] longToHex(long id)
    {
        // First loop counts hex digits using an unsigned shift, e.g. 0x1A3 gives 3 and 0 gives 1;
        // a negative id gives 16.
        int count = 0;
        long next = id;

        //How many digits are there common?
        do { next >>>= 4; ++count; } while ( next != 0L );
        
        byte[] trid = new byte[count];
        next = id;
        
        do {
            // Fills digits from the right, lowest nibble last in the array, e.g. 0x1A3 becomes the
            // bytes "1A3".
            trid[--count] = digits[(int)(next & 0xF)];
            next >>>= 4;
        } while ( next != 0L && count > 0 );

        return trid;
    }

    public String toString() {
        // Result looks like "TX#5;ActiveState".
        return new StringBuffer( getTransactionName() ).append(";").append(state).toString();
    }

    /**
     * Readable name of the transaction.
     */
     
    String getTransactionName() {

        String transactionName = null;
        long id = 0;
        try {
          //If possible we convert the id to a decimal
          id = Long.parseLong(new String(otid.tid), 16);
          // Example: an id of begin + 5 gives "TX#5".
          transactionName = new StringBuffer("TX#").append(id-begin).toString();
        } catch(NumberFormatException nfe) {
          //if this fails we fall back
          transactionName = new StringBuffer("TX ").append(new String(otid.tid)).toString();
        }
        
        return transactionName;
    }

    public int hashCode() {
        return hash;
    }

	private TransIdentity identity;
	private PropagationContext context;
	
	TransIdentity getIdentity() {
		// Built once and then reused.
		if ( identity != null ) return identity;
		identity =  new TransIdentity	(coor.getObject(), 
										 term.getObject(),
										 otid);
		return identity;
	}
	
	/**
	 * Empty because these transactions are always top level.
	 */
	static TransIdentity[] no_parents = {};
    static org.omg.CORBA.Any server_info = null;
	/**
	 * Return the PropagationContext of this transaction.
	 */
	PropagationContext getContext() {		
		if ( context != null ) return context;

		// Built once for all transactions, from the first caller's factory ORB, with the load
		// factor, server name and domain name read at that moment.
		if(server_info == null){
            com.obnefen.eas.api.b.ClusteredServerInfo serverInfo=new com.obnefen.eas.api.b.ClusteredServerInfo(Util.getLoadFactor(), Util.getServerName(), Util.getDomainName());

          server_info = factory.getORB().create_any();
        com.obnefen.eas.api.b.ClusteredServerInfoHelper.insert(server_info, serverInfo);
		}
		// Cached after the first call, so later changes to the timeout field are not reflected.
		context = new PropagationContext(timeout, getIdentity(),
										 no_parents, server_info);
		return context;
	}

}
