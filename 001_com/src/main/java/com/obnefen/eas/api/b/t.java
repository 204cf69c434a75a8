package com.obnefen.eas.api.b;

public interface t {
}
