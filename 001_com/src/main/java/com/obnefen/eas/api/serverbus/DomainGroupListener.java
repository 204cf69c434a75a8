package com.obnefen.eas.api.serverbus;

public interface DomainGroupListener {
}
