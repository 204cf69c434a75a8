/*
 * Fills two sorted maps once, keyed by method name and by a name-and-parameter-types key, and
 * answers lookups by name, by another Method's signature, or by a prefix range of signature keys.
 */
package com.obnefen.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

/** 
 * Index a java Class's methods by name or by signature.
 * Note: Currently this only indexes public/protected methods
 * declared below java.lang.Object.
 */
public class MethodIndex {
    
    TreeMap byName = new TreeMap();
    TreeMap bySignature = new TreeMap();

    public MethodIndex(Class c) {
        // Each class is visited before its superclass, so for a repeated key the superclass
        // method, put last, is the one kept.
        for (Class cls=c; cls != Object.class; cls = cls.getSuperclass()) {
            Method[] methods = cls.getDeclaredMethods();
            for (int i=0; i<methods.length; i++) {
                int mod = methods[i].getModifiers();
                if ((mod & (Modifier.PUBLIC | Modifier.PROTECTED)) != 0) {
                    bySignature.put(makeKey(methods[i]), methods[i]);
                    byName.put(methods[i].getName(), methods[i]);
                }
            }
        }
    }

    /**
     * For example foo(int, String) gives "foo:int:java.lang.String".
     */
    static String makeKey(Method method) {
        StringBuffer key = new StringBuffer(method.getName());
        Class[] params = method.getParameterTypes();
        for (int i=0; i<params.length; i++) {
            key.append(":" + params[i].getName());
        }
        return key.toString();
    }

    public Method getBySignature(Method method) {
        return (Method) bySignature.get(makeKey(method));
    }

    public Method getByName(String name) {
        return (Method) byName.get(name);
    }

    static Method[] emptyMethodArray = {};

    public Method[] getByPrefix(String prefix) {
        StringBuffer suffix = new StringBuffer(prefix);
        // prefix must be non-empty; bumping its last character gives the exclusive bound, e.g.
        // "get" to "geu", so the range holds all keys starting "get".
        suffix.setCharAt(prefix.length()-1, (char)(1+prefix.charAt(prefix.length()-1)));
        return (Method[]) bySignature.subMap(prefix, suffix.toString()).values().toArray(emptyMethodArray);
    }

}
