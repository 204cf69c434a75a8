/*
 * Stores the factories in two HashMaps keyed by a Key of Java class and XML type. register fills
 * them, and getSerializer and getDeserializer both go through lookup, which tries the exact key
 * first and scans the entries only when one half is null. The supported encodings are kept as the
 * array given and returned as that same array.
 */
package com.obnefen.jaxrpc.a.d;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * A TypeMapping that keeps one serializer factory and one deserializer factory per pair of Java
 * class and XML type. A lookup with a null class or a null XML type matches on the other half
 * alone and returns the first entry found.
 */
public class b implements TypeMapping {

    protected com.obnefen.jaxrpc.e.TypeRegistry typeRepository;

    /**
     * Empty until setSupportedEncodings is called, so a fresh mapping reports no encoding style
     * rather than null.
     */
    protected String[] supportedEncodings = new String[0];

    /**
     * Maps Key to SerializerFactory; register fills it and removeSerializer removes one exact key.
     */
    protected Map serializers = new HashMap();

    /**
     * Maps Key to DeserializerFactory, kept apart from the serializers so each side can be set or
     * removed on its own.
     */
    protected Map deserializers = new HashMap();

    public b() {
    }

    public String[] getSupportedEncodings() {
        return supportedEncodings;
    }

    public void setSupportedEncodings(String[] encodingStyleURIs) {
        this.supportedEncodings = encodingStyleURIs;
    }

    /**
     * Needs an exact key, with no partial matching; a pair that has only a deserializer still
     * counts as registered.
     */
    public boolean isRegistered(Class javaType, QName xmlType) {
        return serializers.containsKey(new Key(javaType, xmlType)) || deserializers.containsKey(new Key(javaType, xmlType));
    }

    /**
     * A null factory leaves the current one for that side in place.
     */
    public void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory dsf) {
        // One key serves both maps, so a pair may end up with only one side registered.
        Key key = new Key(javaType, xmlType);
        if (sf != null) {
            serializers.put(key, sf);
        }
        if (dsf != null) {
            deserializers.put(key, dsf);
        }
    }

    public SerializerFactory getSerializer(Class javaType, QName xmlType) {
        return (SerializerFactory) lookup(serializers, javaType, xmlType);
    }

    public DeserializerFactory getDeserializer(Class javaType, QName xmlType) {
        return (DeserializerFactory) lookup(deserializers, javaType, xmlType);
    }

    public void removeSerializer(Class javaType, QName xmlType) {
        serializers.remove(new Key(javaType, xmlType));
    }

    public void removeDeserializer(Class javaType, QName xmlType) {
        deserializers.remove(new Key(javaType, xmlType));
    }

    /**
     * Example: with (String.class, xsd:string) registered, getSerializer(null, xsd:string) misses
     * the exact get on Key(null, xsd:string), and the scan returns that entry;
     * getSerializer(String.class, xsd:int) returns null without scanning.
     */
    private Object lookup(Map factories, Class javaType, QName xmlType) {
        Object factory = factories.get(new Key(javaType, xmlType));
        // A hit, or a miss with both halves given, ends here. Only a miss with exactly one null
        // half goes on to the scan; with both halves null the scan below matches nothing.
        if (factory != null || (javaType != null && xmlType != null)) {
            return factory;
        }
        // Entries come in the HashMap's iteration order, so when several keys share the given
        // half, registration order does not decide which one is returned.
        for (Iterator i = factories.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Key key = (Key) entry.getKey();
            if ((javaType == null && xmlType != null && xmlType.equals(key.xmlType))
                    || (xmlType == null && javaType != null && javaType.equals(key.javaType))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static class Key {

        final Class javaType;

        final QName xmlType;

        Key(Class javaType, QName xmlType) {
            this.javaType = javaType;
            this.xmlType = xmlType;
        }

        /**
         * A null half equals only null, so Key(null, t) is a key of its own and is found only by
         * an exact get.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return (javaType == null ? other.javaType == null : javaType.equals(other.javaType))
                && (xmlType == null ? other.xmlType == null : xmlType.equals(other.xmlType));
        }

        /**
         * XOR of the halves' hashes, with 0 for a null half, which keeps it consistent with
         * equals.
         */
        public int hashCode() {
            return (javaType == null ? 0 : javaType.hashCode()) ^ (xmlType == null ? 0 : xmlType.hashCode());
        }
    }
}
