package com.obnefen.eas.ejbtimer;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Undoes a timer change when the transaction it was made in rolls back.
 */
abstract class e implements Synchronization
{
  protected final a timerImpl;

  e(a timerImpl)
  {
    this.timerImpl = timerImpl;
  }

  public void beforeCompletion()
  {
  }

  public void afterCompletion(int status)
  {
    if (status == Status.STATUS_ROLLEDBACK)
    {
      handleRollback();
    }
  }

  /**
   * Restores the timer as it was before the transaction.
   */
  protected abstract void handleRollback();
}
