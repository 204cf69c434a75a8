/*
 * Exposes a servlet's service-time figures as a J2EE management ServletStats object. The
 * constructor builds one time statistic and registers it in the inherited name and statistic
 * arrays. Each update call then copies the component's minimum, maximum and total invocation time
 * and its invocation count into that statistic and stamps the sample time, so readers see values
 * as of the last update.
 */
package com.obnefen.eas.web.management;

import com.obnefen.eas.api.management.servermodel.AbstractStats;
import com.obnefen.eas.api.management.util.TimeStatisticImpl;
import com.obnefen.eas.api.metamodel.WebComponent;

import javax.management.j2ee.statistics.ServletStats;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.TimeStatistic;

public class ServletMOStats extends AbstractStats implements ServletStats
{
    /**
     * Transient, so a serialized copy keeps the last sampled statistic but not the component it
     * was sampled from.
     */
    protected transient WebComponent servletComponent;
    protected TimeStatisticImpl serviceTime;

    public ServletMOStats(WebComponent servletComponent) {
        this.servletComponent = servletComponent;
        serviceTime = new TimeStatisticImpl();
        serviceTime.setName("ServiceTime");
        serviceTime.setDescription("The amount of time spent in the Servlet.service() method");
        statisticNames= new String[] {"ServiceTime"};
       statistics = new Statistic[] {serviceTime};
    }


    public TimeStatistic getServiceTime() {
        return serviceTime;
    }


    public void update() { sampleServiceTime(); }


    /**
     * Copies the servlet component's invocation statistics into the service time statistic.
     */
    protected void sampleServiceTime() {
        long currentTime = System.currentTimeMillis();
        serviceTime.setMinTime(servletComponent.getMinInvocationTime());
        serviceTime.setMaxTime(servletComponent.getMaxInvocationTime());
        serviceTime.setTotalTime(servletComponent.getTotalInvocationTime());
        serviceTime.setCount(servletComponent.getTotalInvocations());
        serviceTime.setLastSampleTime(currentTime);
    }
}
