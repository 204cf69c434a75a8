package com.obnefen.eas.api.metamodel.a;

public class WindowStateImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WindowState {
}
