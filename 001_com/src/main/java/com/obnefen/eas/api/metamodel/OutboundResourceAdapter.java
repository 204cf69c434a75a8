package com.obnefen.eas.api.metamodel;

public interface OutboundResourceAdapter extends com.obnefen.eas.api.metamodel.Namespace {
	public com.obnefen.eas.api.metamodel.ConnectionDefinition[] getConnectionDefinitions();
	public java.lang.String getTransactionSupportLevel();
	public void setReauthenticationSupport(boolean flag);
	public void setTransactionSupportLevel(java.lang.String name);
}
