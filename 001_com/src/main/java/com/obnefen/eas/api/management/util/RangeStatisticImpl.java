/*
 * Tracks the latest sampled value together with the highest and lowest values seen since the first
 * sample. setCurrent and update share one path, which also stamps the sample times.
 */
package com.obnefen.eas.api.management.util;

public class RangeStatisticImpl extends StatisticImpl {

  // Fields /////////////////////////////////////////////////////////////
  protected long highWaterMark;
  protected long lowWaterMark;
  protected long current;

  // Public Methods //////////////////////////////////////////////////////
  public long getHighWaterMark() {
    return this.highWaterMark;
  }

  public long getLowWaterMark() {
    return this.lowWaterMark;
  }

  public long getCurrent() {
    return this.current;
  }

  public void setCurrent( long current ) {
    this.update(current);
  }

  public void update( long value ) {
    long lastSample = System.currentTimeMillis();
    this.current = value;
    this.setLastSampleTime(lastSample);
    
    // The first sample (start time 0) seeds both marks so they do not begin at 0. For example,
    // samples 5, 9, 2 give high 9, low 2 and current 2.
    if (this.getStartTime() == 0 ) {
      this.setStartTime(lastSample);
      this.highWaterMark = value;
      this.lowWaterMark = value;
    } else {
      if (value > this.highWaterMark) {
        this.highWaterMark = value;
      }
      if (value < this.lowWaterMark) {
        this.lowWaterMark = value;
      }
    }
  }
}
