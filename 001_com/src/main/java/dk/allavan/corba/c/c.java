package dk.allavan.corba.c;

import dk.allavan.corba.a.IiopConnection;

import java.net.Socket;

/**
 * An IIOP connection over an SSL socket.
 */
public class c extends IiopConnection {

    c(Socket socket) {
        super(socket);
    }

    public String protocol() {
        return "SSLIOP";
    }
}
