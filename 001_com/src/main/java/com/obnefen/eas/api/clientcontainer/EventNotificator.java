package com.obnefen.eas.api.clientcontainer;

public interface EventNotificator {
}
