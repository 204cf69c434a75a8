package com.obnefen.eas.api.metamodel;

public interface OutboundResourceAdapter extends Namespace {

	public ConnectionDefinition[] getConnectionDefinitions();

	public String getTransactionSupportLevel();

	public void setReauthenticationSupport(boolean flag);

	public void setTransactionSupportLevel(String name);
}
