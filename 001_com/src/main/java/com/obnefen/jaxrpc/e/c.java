package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The values of one message whose serialization is deferred (multi-referenced beans). Values are
 * told apart by identity, so a bean reached twice is written once; ids start at 1 in the order
 * the values are inserted.
 */
public class c {

    protected List infos = new ArrayList();

    public c() {
    }

    /**
     * Returns the id of the value, or 0 when it has not been inserted.
     */
    public int lookupID(Object value) {
        for (int i = 0; i < infos.size(); i++) {
            d info = (d) infos.get(i);
            if (info.getObject() == value) {
                return info.getID();
            }
        }
        return 0;
    }

    /**
     * Adds the value and returns its new id.
     */
    public int insertInfo(Object value, com.obnefen.jaxrpc.a.b.e context, Class javaType, QName xmlType,
            JavaType wsdlType) {
        int id = infos.size() + 1;
        infos.add(new d(id, value, context, javaType, xmlType, wsdlType));
        return id;
    }

    public int size() {
        return infos.size();
    }

    public d getInfoAt(int index) {
        return (d) infos.get(index);
    }
}
