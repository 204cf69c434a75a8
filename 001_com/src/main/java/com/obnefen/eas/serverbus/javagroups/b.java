package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Base of the cluster and domain groups: a member joined to one jgroups
 * channel named after the group.
 */
abstract class b extends AbstractServerBusCluster
{
    private final static Category log = Category.getInstance(b.class);

    b(e memberInfo, com.obnefen.eas.api.a.ManagementState state)
        throws Exception
    {
        super(memberInfo, state);
    }

    /**
     * A service that cannot be revoked is logged; the others still see it
     * until this member leaves.
     */
    public void revokeService(ServerBusService service)
    {
        try {
            super.revokeService(service);
        } catch (IOException e) {
            log.error("Unable to revoke service "+service, e);
        }
    }

    /**
     * Leaves the group: the other members see this one leave with all its
     * services.
     */
    void leave()
    {
        if (addr2memberinfo != null) {
            addr2memberinfo.getChannel().close();
        }
    }
}
