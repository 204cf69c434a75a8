package com.obnefen.eas.api.a;

public interface ManagementState {
}
