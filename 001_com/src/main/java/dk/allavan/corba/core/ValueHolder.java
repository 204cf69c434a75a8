package dk.allavan.corba.core;

/**
 * Hands the output stream of a new request back from its connection.
 */
class ValueHolder {
    CdrOutputStream value;
}
