package com.obnefen.eas.api.metamodel;

/**
 * The outbound resource adapter element of the deployment model.
 */
public interface OutboundResourceAdapter extends Namespace {

	public ConnectionDefinition[] getConnectionDefinitions();

	public String getTransactionSupportLevel();

	public void setReauthenticationSupport(boolean reauthenticationSupport);

	public void setTransactionSupportLevel(String transactionSupportLevel);
}
