package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.util.BoundedRangeStatisticImpl;
import com.obnefen.eas.api.management.util.CountStatisticImpl;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;

/**
 * Used to keep JVM statistics, like heap size and uptime.
 *
 */
public class JVMStatsImpl extends AbstractStats implements Cloneable {
  
  protected CountStatisticImpl upTime;
  
  protected long creationTime;
  
  protected BoundedRangeStatisticImpl heapSize;
  
  public JVMStatsImpl() {
    // UpTime is measured from this object's creation, not JVM start. Created at 1000 ms and
    // sampled at 61000 ms gives 60000.
    this.creationTime = System.currentTimeMillis();
    this.upTime = new CountStatisticImpl();
    this.upTime.setName("UpTime");
    this.upTime.setUnit("MILLISECOND");
    this.upTime.setDescription("JavaVM uptime");
    
    this.heapSize = new BoundedRangeStatisticImpl();
    this.heapSize.setName("HeapSize");
    this.heapSize.setUnit("Bytes");
    this.heapSize.setDescription("Java VM heap size");
    
    // 2. add to statisticNames array member ..
    super.statisticNames = new String[] {
        "UpTime",
        "HeapSize"
    };
    
    // 3. add to statistics array member
    super.statistics = new Statistic[] {
      this.upTime,
      this.heapSize
    };
  }
  
  /**
   */
  public CountStatistic getUpTime() {
    return this.upTime;
  }
  
  /**
   */
  public BoundedRangeStatistic getHeapSize() {
    return this.heapSize;
  }
  
  // ---------------------------------------------------- Sampling
  
  /**
   * This is the method that needs customizing in order to add/remove
   * or modify the behaviour of underlying sampler(s).
   * <p>
   */
  public void update() {
    // 1. Make a call to each underlying sample method, e.g. a separate sample method for each statistic
    sampleUpTime();
    sampleHeapSize();
  }
  
  /**
   * Sampling method for the "UpTime" statistic.
   * <p>
   */
  protected void sampleUpTime() {
    long now = System.currentTimeMillis();
    this.upTime.update(now - this.creationTime);
  }
  
  /**
   * Sampling method for the "HeapSize" statistic.
   * <p>
   */
  protected void sampleHeapSize() {
    Runtime rt = Runtime.getRuntime();
    
    // Used heap is total minus free, e.g. a 256 MB total with 100 MB free gives 156 MB. The upper
    // bound is Runtime.maxMemory, which is Long.MAX_VALUE when the heap has no limit.
    this.heapSize.update(rt.totalMemory() - rt.freeMemory());
    this.heapSize.setUpperBound(rt.maxMemory());
  }
  
  // ---------------------------------------------------- Clone
  
  public Object clone() throws CloneNotSupportedException {
    // Builds a fresh instance instead of calling super.clone, so the copy's creationTime is the
    // time of cloning.
    JVMStatsImpl result = new JVMStatsImpl();
    // The copy then shares these statistic objects with this one, so updating either changes both.
    result.upTime = (CountStatisticImpl)getUpTime();
    result.heapSize = (BoundedRangeStatisticImpl)getHeapSize();
    return result;
  }
}
