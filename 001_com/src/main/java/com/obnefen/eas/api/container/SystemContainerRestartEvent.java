package com.obnefen.eas.api.container;

public class SystemContainerRestartEvent {
	public SystemContainerRestartEvent(com.obnefen.eas.api.container.SystemContainer systemContainer) {
	}
	public void setAfterRestart() {
		
	}
}
