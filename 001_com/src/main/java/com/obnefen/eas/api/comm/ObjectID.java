package com.obnefen.eas.api.comm;

/**
 * Identifies a remote object; its byte form is the object key sent over the wire.
 */
public interface ObjectID extends d {
}
