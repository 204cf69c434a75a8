package com.obnefen.eas.api.management.model;

public interface J2EEManagedObject {
}
