package dk.allavan.corba.core;

/**
 * The RootLocator initial service: finds the object for a key that names no POA of this ORB,
 * or gives null.
 */
public interface c extends org.omg.CORBA.Object {
    org.omg.CORBA.Object locate(byte[] key);
}
