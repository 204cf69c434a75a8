/*
 * Marker interface that groups session-bean operations under the MetaOperation contract.
 */
package com.obnefen.eas.ejb.metamodel;

public interface SessionOperation extends MetaOperation {
}
