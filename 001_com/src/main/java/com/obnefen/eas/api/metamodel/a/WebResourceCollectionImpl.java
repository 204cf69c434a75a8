package com.obnefen.eas.api.metamodel.a;

public class WebResourceCollectionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WebResourceCollection {
}
