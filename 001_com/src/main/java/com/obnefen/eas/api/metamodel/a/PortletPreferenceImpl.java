package com.obnefen.eas.api.metamodel.a;

public class PortletPreferenceImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.PortletPreference {
}
