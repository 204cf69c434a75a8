/*
 * Holds one mutable string body that callers set and read back through the two accessors.
 */
package com.obnefen.eas.e;

public class BodyHolder {

    String body;

    public void setBody(String body) {
        this.body = body;
    }
    public String getBody() {
        return body;
    }

}
