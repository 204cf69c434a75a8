/*
 * Model of a resource adapter module: inbound and outbound adapter parts, adapter class, EIS type,
 * vendor, version and license flag, of which the last five have setters only.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The connector element of the deployment model.
 */
public interface Connector extends J2EEModule, ConnectorConfigPropertyHolder {

	public InboundResourceAdapter getInboundResourceAdapter();

	public OutboundResourceAdapter getOutboundResourceAdapter();

	public void setEISType(String eisType);

	public void setLicenseRequired(boolean licenseRequired);

	public void setResourceAdapterClass(Class resourceAdapterClass);

	public void setVendorName(String vendorName);

	public void setVersion(String version);
}
