package com.obnefen.eas.api.metamodel;

public interface Connector extends J2EEModule, ConnectorConfigPropertyHolder {

	public InboundResourceAdapter getInboundResourceAdapter();

	public OutboundResourceAdapter getOutboundResourceAdapter();

	public void setEISType(String name);

	public void setLicenseRequired(boolean flag);

	public void setResourceAdapterClass(Class aClass);

	public void setVendorName(String name);

	public void setVersion(String name);
}
