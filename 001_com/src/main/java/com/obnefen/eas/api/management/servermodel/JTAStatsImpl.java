package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.util.CountStatisticImpl;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

/**
 * A simple implementation of the JTA statistics. Just follow the comments below
 * for creating statistics in a specific model.
 *
 */
public abstract class JTAStatsImpl extends AbstractStats {
  
  protected CountStatisticImpl activeCount;
  protected CountStatisticImpl committedCount;
  protected CountStatisticImpl rolledbackCount;
  
  /**
   * Adding a statistic needs a field, an entry at the same index in both arrays, a getter and a
   * sample call in update.
   */
  public JTAStatsImpl() {
    // 1. construct statistics
  	activeCount = new CountStatisticImpl();
    // Each name must match its entry in statisticNames. That array and statistics must list
    // entries in the same order, so index i names statistic i.
    activeCount.setName("ActiveCount");
    activeCount.setDescription("Number of active transactions");
    
  	committedCount = new CountStatisticImpl();
    committedCount.setName("CommittedCount");
    committedCount.setDescription("Number of committed transactions");
  
  	rolledbackCount = new CountStatisticImpl();
    rolledbackCount.setName("RolledbackCount");
    rolledbackCount.setDescription("Number of rolled-back transactions");
    
    // 2. add to statisticNames array member ..
    super.statisticNames = new String[] {
        "ActiveCount",
        "CommittedCount",
        "RolledbackCount"
    };
    
    // 3. add to statistics array member
    super.statistics = new Statistic[] {
      activeCount,
      committedCount,
      rolledbackCount
    };
  }
  
  /**
   */
  public CountStatistic getActiveCount() { return activeCount; }
  
  /**
   */
  public CountStatistic getCommittedCount() { return committedCount; }
  
  /**
   */
  public CountStatistic getRolledbackCount() { return rolledbackCount; }
  
  // ---------------------------------------------------- Sampling
  
  /**
   * This is the method that needs customizing in order to add/remove
   * or modify the behaviour of underlying sampler(s).
   * <p>
   */
  public void update() {
    // 1. Make a call to each underlying sample method, e.g. a separate sample method for each statistic
    sampleActiveCount();
    // Subclasses supply the three samplers; update runs them in this fixed order.
    sampleCommittedCount();
    sampleRolledbackCount();
  }
  
  /**
   * Implementations update the matching CountStatisticImpl field.
   */
  protected abstract void sampleActiveCount();
  
  protected abstract void sampleCommittedCount();
  
  protected abstract void sampleRolledbackCount();
}
