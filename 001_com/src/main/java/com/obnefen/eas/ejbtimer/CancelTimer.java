/*
 * When handleRollback runs, calls cancel on the inherited timerImpl.
 */
package com.obnefen.eas.ejbtimer;

class CancelTimer extends e
{
  public CancelTimer(a ti)
  {
    super(ti);
  }
  
  protected void handleRollback() 
  { 
    super.timerImpl.cancel();
  }
}
