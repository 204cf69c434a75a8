package com.obnefen.eas.api.serverbus;

/**
 * Describes a service published in a domain group.
 */
public interface DomainServiceDescriptor {
}
