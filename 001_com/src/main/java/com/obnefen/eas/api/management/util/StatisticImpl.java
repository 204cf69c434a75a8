/*
 * Holds the fields all JSR-77 statistics share, name, unit, description, start and last sample
 * time, as plain settable properties; subclasses add the measured values and keep them current.
 */
package com.obnefen.eas.api.management.util;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;

/**
 * Base of the statistics: name, unit, description and the sampling times.
 */
public class StatisticImpl implements Statistic, Serializable {

  // Fields /////////////////////////////////////////////////////////////
  protected String name;
  /**
   * Unit is free text; subclasses may set it in their constructor, as TimeStatisticImpl does with
   * MILLISECOND.
   */
  protected String unit;
  protected String description;
  protected long startTime;
  protected long lastSampleTime;

  // Public Methods //////////////////////////////////////////////////////
  public String getName() {
    return this.name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getUnit() {
    return this.unit;
  }

  public void setUnit( String unit ) {
    this.unit = unit;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription( String description ) {
    this.description = description;
  }

  /**
   * Time of the first sample, 0 before it.
   */
  public long getStartTime() {
    return this.startTime;
  }

  public void setStartTime( long startTime ) {
    this.startTime = startTime;
  }

  public long getLastSampleTime() {
    return this.lastSampleTime;
  }

  /**
   * Only stores the value; TimeStatisticImpl overrides this to also set the start time on the
   * first sample.
   */
  public void setLastSampleTime( long lastSampleTime ) {
    this.lastSampleTime = lastSampleTime;
  }
}
