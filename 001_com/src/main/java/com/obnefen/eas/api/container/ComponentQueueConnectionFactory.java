package com.obnefen.eas.api.container;

public interface ComponentQueueConnectionFactory {
}
