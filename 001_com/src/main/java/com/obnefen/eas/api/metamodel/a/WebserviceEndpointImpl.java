package com.obnefen.eas.api.metamodel.a;

public class WebserviceEndpointImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WebserviceEndpoint {
}
