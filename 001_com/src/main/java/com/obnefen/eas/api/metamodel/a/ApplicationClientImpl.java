package com.obnefen.eas.api.metamodel.a;

public class ApplicationClientImpl extends com.obnefen.eas.api.metamodel.a.J2EEModuleBase implements com.obnefen.eas.api.metamodel.ApplicationClient {
}
