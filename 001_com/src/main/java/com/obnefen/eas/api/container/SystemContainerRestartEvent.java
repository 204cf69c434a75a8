package com.obnefen.eas.api.container;

public class SystemContainerRestartEvent {
	public SystemContainerRestartEvent(com.obnefen.eas.systemcontainer.DefaultSystemContainer defaultSystemContainer) {
	}
	public void setAfterRestart() {
		
	}
}
