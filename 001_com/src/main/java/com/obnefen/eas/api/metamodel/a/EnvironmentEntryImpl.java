package com.obnefen.eas.api.metamodel.a;

public class EnvironmentEntryImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EnvironmentEntry {
}
