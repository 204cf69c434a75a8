package com.obnefen.eas.api.k;

public interface RegisteredEndpoint extends a {
}
