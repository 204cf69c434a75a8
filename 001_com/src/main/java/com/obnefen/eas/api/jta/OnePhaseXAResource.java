package com.obnefen.eas.api.jta;

public interface OnePhaseXAResource {
}
