/*
 * Callback interface for connection events: incoming input, finished output, availability checks
 * and exceptions, plus CONTINUE/DONE constants.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.SystemException;

public interface D {
    boolean CONTINUE = true;
    boolean DONE = false;

    void inputAvailable(h ci, e in);

    void connectionException(SystemException ex);

    void outputDone(h ci, e parent);

    boolean connectionAvailable(h ci);
}
