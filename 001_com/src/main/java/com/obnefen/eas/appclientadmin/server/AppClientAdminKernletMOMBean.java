package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.api.management.model.J2EEManagedObject;

/**
 * Management view of the application client administration: the connected clients and the
 * messages published to them.
 */
public interface AppClientAdminKernletMOMBean extends J2EEManagedObject
{
    public com.obnefen.eas.api.clientcontainer.a[] listClients();

    public void publishMessage(d msg);
}
