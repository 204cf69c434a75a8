package com.obnefen.eas.api.management.servermodel;

public interface J2EESystemContainerImplMBean {
}
