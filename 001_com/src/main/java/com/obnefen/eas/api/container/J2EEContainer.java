package com.obnefen.eas.api.container;

public interface J2EEContainer {
}
