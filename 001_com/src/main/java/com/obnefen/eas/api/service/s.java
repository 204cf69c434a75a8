package com.obnefen.eas.api.service;

/**
 * The service class under which the thread pools are offered in the bean
 * context; the service selector names the pool.
 */
public interface s {
}
