package com.obnefen.eas.api.management.servermodel;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

/**
 * Base of the Stats of managed objects. Subclasses fill the parallel arrays
 * <CODE>statisticNames</CODE> and <CODE>statistics</CODE> in their constructor
 * and bring the values up to date in <CODE>update()</CODE>.
 */
public abstract class AbstractStats implements Stats, Serializable {

  protected String[] statisticNames = new String[0];
  protected Statistic[] statistics = new Statistic[0];

  /**
   * Samples every statistic anew.
   */
  public abstract void update();

  /**
   * The statistic of the given name, or null.
   */
  public Statistic getStatistic( String statisticName ) {
    for (int i = 0; i < statisticNames.length; i++) {
      if (statisticNames[i].equals(statisticName)) {
        return statistics[i];
      }
    }
    return null;
  }

  public String[] getStatisticNames() {
    return statisticNames;
  }

  public Statistic[] getStatistics() {
    return statistics;
  }
}
