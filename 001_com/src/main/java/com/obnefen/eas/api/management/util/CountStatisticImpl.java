/*
 * Holds one count that each setCount or update call replaces outright. Each call stamps the sample
 * time, and the first sample also sets the start time.
 */
package com.obnefen.eas.api.management.util;

import javax.management.j2ee.statistics.CountStatistic;

public class CountStatisticImpl extends StatisticImpl 
                                implements CountStatistic {
  // Fields ///////////////////////////////////////////////////////////
  protected long count;
  
  
  // CountStatistic //////////////////////////////////////////////////
  public long getCount () {
    return this.count;
  }
  
 
  
  // Utility Methods ///////////////////////////////////////////////// 
  public void setCount ( long count ) {
    this.update( count );
  }
  
  /**
   * A start time of 0 means no sample has been taken yet. Counts are replaced, not summed:
   * setCount(5) then setCount(3) leaves getCount at 3.
   */
  public void update ( long count ) {
    long lastSampleTime = System.currentTimeMillis();
    if (this.getStartTime() == 0 ) {
      this.setStartTime(lastSampleTime);
    }
    this.count = count;
    this.setLastSampleTime(lastSampleTime);
  }
}
