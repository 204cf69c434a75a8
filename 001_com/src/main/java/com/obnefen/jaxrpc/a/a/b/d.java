package com.obnefen.jaxrpc.a.a.b;

import com.obnefen.jaxrpc.a.a.a.a_2;

import java.lang.reflect.Array;

/**
 * Deserializer may be used directly in combination with a ArrayHandler to reference
 * element in a array in a SOAP body that has an ID and is referenced from an array in
 * an attachment.
 */
public class d
    extends e
{

    protected a_2 arrayHandler;
    protected int arrayIndex;

    public d(int arrayIndex, a_2 arrayHandler)
    {
        this.arrayIndex = arrayIndex;
        this.arrayHandler = arrayHandler;
    }

    public void idResolved(Object value)
    {
        value = checkMimeValue(arrayHandler.getArrayHelper().getArrayElementClass(), value);
        // arrayIndex must lie inside the deserialized array. Array.set throws for an out-of-range
        // index or for a null into a primitive element type.
        Array.set(arrayHandler.getDeserializedValue(), arrayIndex, value);
    }

}
