package dk.allavan.corba.core;

/**
 * An object whose life the ORB manages; it knows the ORB it belongs to.
 */
abstract class ManagedObject {
    protected abstract ORB getORB();
}
