package com.obnefen.eas.api.serverbus;

/**
 * A server of a domain group.
 */
public interface DomainMemberInfo {
}
