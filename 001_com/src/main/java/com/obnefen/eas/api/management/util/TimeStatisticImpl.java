/*
 * Adds count, minimum, maximum and total time of timed operations to the common statistic fields;
 * the caller sets each value, and the class computes none of them. Its one behaviour of its own is
 * that the first recorded sample time also becomes the start time.
 */
package com.obnefen.eas.api.management.util;

import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Count, minimum, maximum and total of timed operations, in milliseconds.
 */
public class TimeStatisticImpl extends StatisticImpl implements TimeStatistic {

  // Fields /////////////////////////////////////////////////////////////
  protected long count;
  protected long maxTime;
  protected long minTime;
  protected long totalTime;

  /**
   * The unit is fixed here at construction, though the inherited setUnit can still change it.
   */
  public TimeStatisticImpl() {
    this.unit = "MILLISECOND";
  }

  // Public Methods //////////////////////////////////////////////////////
  public long getCount() {
    return this.count;
  }

  public void setCount( long count ) {
    this.count = count;
  }

  public long getMaxTime() {
    return this.maxTime;
  }

  public void setMaxTime( long maxTime ) {
    this.maxTime = maxTime;
  }

  public long getMinTime() {
    return this.minTime;
  }

  public void setMinTime( long minTime ) {
    this.minTime = minTime;
  }

  public long getTotalTime() {
    return this.totalTime;
  }

  public void setTotalTime( long totalTime ) {
    this.totalTime = totalTime;
  }

  /**
   * The first sample also sets the start time.
   */
  public void setLastSampleTime( long lastSampleTime ) {
    // Only while startTime is 0: a sample at 5000 sets both start and last to 5000, and a later
    // one at 9000 moves only the last sample time. A sample time of 0 leaves the start at 0, so
    // the next sample sets it again.
    if (this.startTime == 0)
      this.startTime = lastSampleTime;
    super.setLastSampleTime(lastSampleTime);
  }
}
