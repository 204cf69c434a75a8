package dk.allavan.corba.core;

import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * A plain object reference of this ORB; its type is the repository id of its IOR.
 */
class ObjectRef extends ObjectImpl {

    ObjectRef(Delegate delegate) {
        _set_delegate(delegate);
    }

    public String[] _ids() {
        return new String[] { ((ObjectDelegate) _get_delegate()).__origIOR().type_id };
    }
}
