/*
 * Holds three count statistics for one JDBC pool, identified by its JNDI name, and exposes them
 * through the name and statistic arrays the base class uses. The constructor only creates and
 * labels the counters. Their values change only when update pulls current figures from static
 * JdbcPoolKernlet lookups keyed by that name.
 */
package com.obnefen.eas.jdbcpool.management;

import com.obnefen.eas.api.management.servermodel.AbstractStats;
import com.obnefen.eas.api.management.util.CountStatisticImpl;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;

import javax.management.j2ee.statistics.Statistic;

/**
 * Statistics for a JdbcPool instance.
 */
public class JdbcPoolStats extends AbstractStats
{

    protected String jndiName;
    protected CountStatisticImpl usedPooledConnections;
    protected CountStatisticImpl freePooledConnections;
    protected CountStatisticImpl maxPooledConnections;

    public JdbcPoolStats(JdbcPoolKernlet jdbcPoolKernlet, String name)
    {
        jndiName = name;

        usedPooledConnections = new CountStatisticImpl();
        usedPooledConnections.setName("UsedPooledConnections");
        // These are plain counts, so the unit is left empty.
        usedPooledConnections.setUnit("");
        usedPooledConnections
                .setDescription("Number of connections in the pool which is currently in use");

        freePooledConnections = new CountStatisticImpl();
        freePooledConnections.setName("FreePooledConnections");
        freePooledConnections.setUnit("");
        freePooledConnections
                .setDescription("Number of connections in the pool which is currently free for usage");

        maxPooledConnections = new CountStatisticImpl();
        maxPooledConnections.setName("MaxPooledConnections");
        maxPooledConnections.setUnit("");
        maxPooledConnections
                .setDescription("Maximum number of connections allowed in the pool");

        // The two arrays are parallel: each name sits at the same index as its statistic, so
        // reordering one requires reordering the other.
        statisticNames = new String[] {"UsedPooledConnections", "FreePooledConnections",
                "MaxPooledConnections"};

        statistics = new Statistic[] {usedPooledConnections, freePooledConnections,
                maxPooledConnections};
    }

    /**
     * Get the CountStatisticImpl for the free pooled connections
     */
    public CountStatisticImpl getFreePooledConnections()
    {
        // Returns the live counter object, so callers see whatever the latest update wrote.
        return freePooledConnections;
    }

    /**
     * Get the CountStatisticImpl for the maximum connections
     */
    public CountStatisticImpl getMaxPooledConnections()
    {
        return maxPooledConnections;
    }

    /**
     * Get the CountStatisticImpl for the used pooled connections
     */
    public CountStatisticImpl getUsedPooledConnections()
    {
        return usedPooledConnections;
    }

    /**
     * Refresh all statistics from the pool kernlet.
     */
    public void update()
    {
        // Each counter is refreshed by a separate lookup, so a concurrent reader may see used and
        // free values taken at slightly different moments.
        usedPooledConnections
                .update(JdbcPoolKernlet.getUsedPooledConnections(jndiName));
        freePooledConnections
                .update(JdbcPoolKernlet.getFreePooledConnections(jndiName));
        maxPooledConnections.update(JdbcPoolKernlet.getMaxConnections(jndiName));
    }
}
