package com.obnefen.eas.api.metamodel.a;

public class ResourceReferenceImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ResourceReference {
}
