package com.obnefen.eas.api.comm;

public interface c {
}
