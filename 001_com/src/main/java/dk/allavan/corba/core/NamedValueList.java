/*
 * Keeps named values in insertion order in a growable list; add methods append and return the new
 * entry, while item and remove throw Bounds outside 0 to count minus one.
 */
package dk.allavan.corba.core;

import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;

/** An implementation of the variable-length List of NamedValue objects. */
class NamedValueList extends NVList {
    ArrayList entries;

    ORB orb;

    NamedValueList(ORB orb, int capacity) {
        this.orb = orb;
        // Capacity only presizes the list; count still starts at zero.
        entries = new ArrayList(capacity);
    }

    public int count() {
        return entries.size();
    }

    public NamedValue add(int flags) {
        // Uses an empty name and a fresh Any from the ORB.
        return add_value("", orb.create_any(), flags);
    }

    public NamedValue add_item(String name, int flags) {
        return add_value(name, orb.create_any(), flags);
    }

    public NamedValue add_value(String name, Any value, int flags) {
        // A null value is rejected before anything is appended.
        if (value == null) {
            throw new BAD_PARAM();
        }
        NamedValue namedValue = new qb(name, value, flags);
        entries.add(namedValue);
        return namedValue;
    }

    public NamedValue item(int index) throws Bounds {
        if (index < 0 || index >= count()) {
            throw new Bounds();
        }
        return (NamedValue) entries.get(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= count()) {
            throw new Bounds();
        }
        // Later entries shift down one index, so after removing index 0 of three, the old index 1
        // is at 0.
        entries.remove(index);
    }
}
