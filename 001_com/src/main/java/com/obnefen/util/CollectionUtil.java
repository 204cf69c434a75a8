/*
 * Static helpers over raw collections: forEach runs an Action callback on each element of a
 * Collection, and the createEnumeration overloads adapt a Collection, an Iterator or an array to
 * the older Enumeration interface.
 */
package com.obnefen.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class CollectionUtil {
    public static void forEach(Collection collection, Action action) {
        // A null collection or a null action makes the call do nothing instead of throwing.
        if (collection != null && action != null) {
            for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                action.execute(element);
            }
        }
    }

    public interface Action {
        public void execute(Object element);
    }

    public static Enumeration createEnumeration(Collection collection) {
        // Delegates to the Iterator overload, so a null collection throws NullPointerException
        // here.
        return createEnumeration(collection.iterator());
    }

    public static Enumeration createEnumeration(Iterator iterator) {
        // The wrapper holds the caller's iterator, so moving either one forward also moves the
        // other.
        class IteratorEnumeration implements Enumeration {
            Iterator iterator;

            IteratorEnumeration(Iterator iterator) {
                this.iterator = iterator;
            }

            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            public Object nextElement() {
                return iterator.next();
            }
        }

        return new IteratorEnumeration(iterator);
    }

    public static Enumeration createEnumeration(Object array[]) {
        class ArrayEnumeration implements Enumeration {
            Object elements[];
            int pos =0;

            ArrayEnumeration(Object elements[]) {
                this.elements = elements;
            }

            public boolean hasMoreElements() {
                // pos only moves forward: for a two-element array this turns false once pos is 2,
                // and a further nextElement throws ArrayIndexOutOfBoundsException.
                return pos < elements.length ? true : false;
            }

            public Object nextElement() {
                return elements[pos++];
            }
        }

        return new ArrayEnumeration(array);
    }
}
