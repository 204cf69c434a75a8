package com.obnefen.eas.api.f;

public interface HTTPRequest {
}
