/*
 * Adds a lower and upper bound to the range statistic. The bounds are stored exactly as set, and
 * samples never change them. clone builds a fresh instance through the public setters instead of
 * copying fields.
 */
package com.obnefen.eas.api.management.util;

import javax.management.j2ee.statistics.BoundedRangeStatistic;

public class BoundedRangeStatisticImpl extends RangeStatisticImpl 
                                       implements BoundedRangeStatistic, Cloneable {
  // Fields /////////////////////////////////////////////////////////////////
  long upperBound;
  long lowerBound;
  
  // BoundedRangeStatistic // Public Methods ////////////////////////////////
  public void setUpperBound ( long ub ) {
    this.upperBound = ub;
  }
  
  public long getUpperBound () {
    return this.upperBound;
  }
  
  public void setLowerBound ( long lb ) {
    this.lowerBound = lb;
  }
  
  public long getLowerBound () {
    return this.lowerBound;
  }
  

   
  // Object // Public Methods /////////////////////////////////////////////
  @Override
  public Object clone () throws CloneNotSupportedException {
    // setCurrent must come first because it runs update, which stamps the clone's start and last
    // sample times with the clock. The later setLastSampleTime and setStartTime calls then
    // overwrite those with the source's values.
    BoundedRangeStatisticImpl clone = new BoundedRangeStatisticImpl();
    
    clone.setCurrent( this.getCurrent() );
    clone.setDescription( this.getDescription() );
    clone.setLastSampleTime( this.getLastSampleTime() );
    clone.setLowerBound( this.getLowerBound() );
    clone.setName( this.getName() );
    clone.setStartTime( this.getStartTime() );
    clone.setUnit( this.getUnit() );
    clone.setUpperBound( this.getUpperBound() );
     
    return clone;
  }

}
