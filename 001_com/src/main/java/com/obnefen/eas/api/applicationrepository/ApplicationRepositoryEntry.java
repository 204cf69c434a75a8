package com.obnefen.eas.api.applicationrepository;

import java.io.Serializable;

/**
 * One version of an application kept in the application repository, as
 * listed by it.
 */
public interface ApplicationRepositoryEntry extends Serializable {
}
