package com.obnefen.jaxrpc.i;

import java.io.IOException;

/**
 * A code or WSDL generator. Each call of generate produces its output from the model it was
 * created with.
 */
public interface a_2 {

    public void generate() throws IOException;
}
