/*
 * When handleRollback runs, calls reschedule on the inherited timerImpl instead.
 */
package com.obnefen.eas.ejbtimer;

class RescheduleTimer extends e
{
  public RescheduleTimer(a ti)
  {
    super(ti);
  }
  
  protected void handleRollback() 
  { 
    super.timerImpl.reschedule();
  }
}
