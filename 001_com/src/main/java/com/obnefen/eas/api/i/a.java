package com.obnefen.eas.api.i;

public interface a {
}
