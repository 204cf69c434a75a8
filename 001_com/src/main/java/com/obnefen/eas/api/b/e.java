package com.obnefen.eas.api.b;

public interface e {
	public e.ClusterEjbComponentDescriptor[] getClusteredHomeObjectDescriptors();
}
