package com.obnefen.eas.api.clientcontainer;

public interface EventNotificator {
	public static final java.lang.Object DefaultClientContainer = null;
}
