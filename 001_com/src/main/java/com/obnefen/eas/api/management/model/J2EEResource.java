package com.obnefen.eas.api.management.model;

/**
 * A JSR-77 resource (JDBC, JMS, JavaMail, ... resource) of a server.
 */
public interface J2EEResource extends J2EEManagedObject {
}
