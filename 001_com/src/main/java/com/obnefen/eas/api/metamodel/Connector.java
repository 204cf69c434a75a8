package com.obnefen.eas.api.metamodel;

public interface Connector extends com.obnefen.eas.api.metamodel.J2EEModule, com.obnefen.eas.api.metamodel.ConnectorConfigPropertyHolder {
	public com.obnefen.eas.api.metamodel.InboundResourceAdapter getInboundResourceAdapter();
	public com.obnefen.eas.api.metamodel.OutboundResourceAdapter getOutboundResourceAdapter();
	public void setEISType(java.lang.String name);
	public void setLicenseRequired(boolean flag);
	public void setResourceAdapterClass(java.lang.Class aClass);
	public void setVendorName(java.lang.String name);
	public void setVersion(java.lang.String name);
}
