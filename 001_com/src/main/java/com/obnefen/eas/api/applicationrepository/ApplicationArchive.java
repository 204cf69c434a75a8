package com.obnefen.eas.api.applicationrepository;

import java.io.Serializable;

/**
 * An application archive as it is handed to and from the application
 * repository, possibly to another process.
 */
public interface ApplicationArchive extends Serializable {
}
