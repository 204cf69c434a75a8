/*
 * Identifies an EJB home, a session instance or an entity instance by a kind tag, the component's
 * qualified name, a boxed primary key and a cluster hash, and converts that identity to and from a
 * compact byte array. The constructors take the name from a live component and compute a hash from
 * it. fromByteArray instead rebuilds an id from bytes, keeps the hash that was stored in them,
 * keeps the input array as the cached encoding, and leaves the component reference null until
 * setEjbComponent is called. The cached encoding is built lazily by toByteArray0 and is dropped
 * whenever the name or the cluster hash changes. equals compares encodings directly when both
 * sides have one.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Category;

public final class EjbID implements com.obnefen.eas.ejb.api.b {

    /**
     * Home ids carry no primary key, so their hash is just the hash of the name.
     */
    protected EjbID(MOPEjbComponent ejbComponent, int clusterHash) {
        this(HOME_ID, ejbComponent, null, clusterHash);
    }

    /**
     * The key may be null; it is then hashed as 0 and encoded with the NULL_PK sub-tag.
     */
    protected EjbID(MOPEjbComponent ejbComponent, final Object pk, int clusterHash) {
        this(ENTITY_ID, ejbComponent, pk, clusterHash);
    }

    /**
     * Session keys are boxed to Long here, and computeHashCode and toByteArray0 cast the key back
     * to Long for this kind, so a SESSION_ID must hold a Long.
     */
    protected EjbID(MOPEjbComponent ejbComponent, final long pk, int clusterHash) {
        this(SESSION_ID, ejbComponent, new Long(pk), clusterHash);
    }

    /**
     * Ids rebuilt by fromByteArray have no component, and this is how one is reattached. When the
     * qualified name differs, the cached bytes are dropped and the hash is recomputed, because
     * both embed the name. An identical name keeps the bytes and the hash read from the stream.
     */
    protected void setEjbComponent(MOPEjbComponent ejbComponent) {
        this.ejbComponent = ejbComponent;
        final String name = ejbComponent.getQualifiedName();

        if (!name.equals(this.componentName)) {
            this.componentName = name;
            this.byteRepresentation = null;
            this.hashCode = computeHashCode();
        }
    }

    /**
     * @return *boxed* primary key.
     */
    public Object getPrimaryKey() {
        return primaryKey;
    }

    /**
     * @return This argument must be treated read-only.
     */
    public MOPEjbComponent getEjbComponent() {
        return ejbComponent;
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * return true if and only if this is an EJBHome ID.
     */
    public boolean isHomeID() {
        // Only HOME_ID is 0; session and entity ids both count as instances here and in toString.
        if (kind == 0) {
            return true;
        }

        return false;
    }

    public String toString() {
        return new StringBuffer("EjbID: componentName=").append(getComponentName())
                .append(", kind=").append(isHomeID() ? "HOME" : "INSTANCE")
                .append(", pk=").append(getPrimaryKey())
                .append(", clusterHash=").append(clusterHash).toString();
    }

    public int getClusterHash() {
        return clusterHash;
    }

    /**
     * The cluster hash is written into the encoding but is not part of hashCode, so only the
     * cached bytes need to be dropped.
     */
    public void setClusterHash(int clusterHash) {
        if (this.clusterHash != clusterHash) {
            this.clusterHash = clusterHash;
            this.byteRepresentation = null;
        }
    }

    /**
     * Returns the cached value set at construction or by setEjbComponent rather than recomputing
     * it; for rebuilt ids it is whatever the byte stream carried.
     */
    public int hashCode() {
        return hashCode;
    }

    /**
     * Used only by fromByteArray: takes the hash and the bytes as read, without recomputing or
     * copying them, and leaves ejbComponent null.
     */
    private EjbID(String componentName, byte kind, final Object pk, int hashCode, int clusterHash, byte[] bytes) {
        this.kind = kind;        
        this.componentName = componentName;
        this.primaryKey = pk;
        this.hashCode = hashCode;
        this.clusterHash = clusterHash;
        this.byteRepresentation = bytes;
    }
    

    /**
     * Shared by the other constructors. The hash is computed after kind, name and key are assigned
     * because computeHashCode reads all three.
     */
    private EjbID(int kind, MOPEjbComponent ejbComponent, final Object pk, int clusterHash) {
        this.kind = (byte)kind;
        this.ejbComponent = ejbComponent;
        this.componentName = ejbComponent.getQualifiedName();
        this.primaryKey = pk;
        this.hashCode = computeHashCode();
        this.clusterHash = clusterHash;
    }
    

    /**
     * XORs the hash of the name with an int derived from the key. For example, a session key of 5
     * gives nameHash ^ 5. Because intValue keeps only the low 32 bits, the key 0x100000005L gives
     * the same hash. An unknown kind throws IllegalStateException.
     */
    private int computeHashCode() {
        switch (this.kind) {
        case HOME_ID:
            return this.getComponentName().hashCode();

        case SESSION_ID:
            return getComponentName().hashCode() ^ ((Long)getPrimaryKey()).intValue();

        case ENTITY_ID:
            return getComponentName().hashCode()
                         ^ ((getPrimaryKey() == null) ? 0 : getPrimaryKey().hashCode());

        default:
            throw new IllegalStateException();
        }
    }

    /**
     * equals method.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EjbID)) {
            return false;
        }

        EjbID id = (EjbID) o;

        // Kind, cached hash and name are checked first as cheap rejections before any key
        // comparison.
        if (this.kind != id.kind) {
            return false;
        }

        if (this.hashCode != id.hashCode) {
            return false;
        }

        if (!this.getComponentName().equals(id.getComponentName())) {
            return false;
        }

        // When both ids hold an encoding, the encodings decide: lengths must match, and bytes are
        // compared from offset 9. In the home and session layouts this skips the kind byte, the
        // hash and the cluster hash, so such ids that differ only in cluster hash compare equal.
        if ((this.byteRepresentation != null) && (id.byteRepresentation != null)) {
            if (this.byteRepresentation.length != id.byteRepresentation.length) {
                return false;
            }

            for (int i = 9; i < this.byteRepresentation.length; i++) {
                if (this.byteRepresentation[i] != id.byteRepresentation[i]) {
                    return false;
                }
            }

            return true;
        }

        // If either side has no cached encoding, the boxed keys are compared instead; two null
        // keys count as equal.
        Object p1 = this.getPrimaryKey();
        Object p2 = id.getPrimaryKey();

        if (p1 == p2) {
            return true;
        }

        if ((p1 == null) || (p2 == null)) {
            return false;
        }

        return p1.equals(p2);
    }

    /**
     * Logs any IOException, such as a name or string key too long for writeUTF, and returns null
     * instead of throwing.
     */
    public byte[] toByteArray() {
        try {
            return toByteArray0();
        } catch (IOException ioe) {
            log.error("IOException in EjbID", ioe);
            return null;
        }
    }

    /**
     * The layout is the kind byte, then a sub-tag byte for entities only, then the hash and the
     * cluster hash as big-endian ints, then the name in modified UTF-8, then the key in a form
     * chosen by its type. The array is cached and the same instance is returned on later calls, so
     * callers must not modify it.
     */
    public byte[] toByteArray0() throws IOException {
        if (this.byteRepresentation != null) {
            return this.byteRepresentation;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(this.kind);

        switch (kind) {
        case HOME_ID: {
            DataOutput out1 = new DataOutputStream(baos);
            out1.writeInt(this.hashCode());
            out1.writeInt(this.clusterHash);
            out1.writeUTF(this.getComponentName());

            break;
        }

        case SESSION_ID: {
            DataOutput out1 = new DataOutputStream(baos);
            out1.writeInt(this.hashCode());
            out1.writeInt(this.clusterHash);
            out1.writeUTF(this.getComponentName());
            out1.writeLong(((Long)this.getPrimaryKey()).longValue());

            break;
        }

        case ENTITY_ID: {
            Object pk = this.getPrimaryKey();
            // Exact class checks choose the sub-tag. String, Long and Integer keys get compact
            // fixed encodings, null gets NULL_PK, and any other key falls through to Java
            // serialization under OBJECT_PK.
            Class pkClass = (pk == null) ? null : pk.getClass();

            Class sc = String.class;

            if (pkClass == sc) {
                baos.write(STRING_PK);

                DataOutput out1 = new DataOutputStream(baos);
                out1.writeInt(this.hashCode());
                out1.writeInt(this.clusterHash);
                out1.writeUTF(this.getComponentName());
                out1.writeUTF((String) pk);

                break;
            }

            sc = Long.class;

            if (pkClass == sc) {
                baos.write(LONG_PK);

                DataOutput out1 = new DataOutputStream(baos);
                out1.writeInt(this.hashCode());
                out1.writeInt(this.clusterHash);
                out1.writeUTF(this.getComponentName());
                out1.writeLong(((Long) pk).longValue());

                break;
            }

            sc = Integer.class;

            if (pkClass == sc) {
                baos.write(INTEGER_PK);

                DataOutput out1 = new DataOutputStream(baos);
                out1.writeInt(this.hashCode());
                out1.writeInt(this.clusterHash);
                out1.writeUTF(this.getComponentName());
                out1.writeInt(((Integer) pk).intValue());

                break;
            }

            if (pkClass == null) {
                baos.write(NULL_PK);

                DataOutput out1 = new DataOutputStream(baos);
                out1.writeInt(this.hashCode());
                out1.writeInt(this.clusterHash);
                out1.writeUTF(this.getComponentName());

                break;
            }

            baos.write(OBJECT_PK);

            // The serialized key follows the fixed fields in the same stream, so fromByteArray
            // reads those fields before it opens its object stream.
            DataOutputStream out1 = new DataOutputStream(baos);
            out1.writeInt(this.hashCode());
            out1.writeInt(this.clusterHash);
            out1.writeUTF(this.getComponentName());

            ObjectOutputStream out2 = new ObjectOutputStream(out1);
            out2.writeObject(pk);

            break;
        }

        default: {
            break;
        }
        }

        this.byteRepresentation = baos.toByteArray();

        return this.byteRepresentation;
    }

    /**
     * Reads the layout written by toByteArray0. classLoader is used only for OBJECT_PK keys, to
     * resolve the classes of the serialized key. An empty array reads -1 as the kind and throws
     * IllegalStateException, as does any unknown kind or sub-tag. A truncated array surfaces as an
     * EOFException from the data stream.
     */
    public static EjbID fromByteArray(byte[] bytes, ClassLoader classLoader) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        byte kind = (byte) bais.read();
        Object pk = null;
        byte subTag = 0;

        String name;
        int hashCode;
        int clusterHash;

        switch (kind) {
        case HOME_ID: {
            DataInput in = new DataInputStream(bais);
            hashCode = in.readInt();
            clusterHash = in.readInt();
            name = in.readUTF();

            break;
        }

        case SESSION_ID: {
            DataInput in = new DataInputStream(bais);
            hashCode = in.readInt();
            clusterHash = in.readInt();
            name = in.readUTF();
            pk = new Long(in.readLong());

            break;
        }

        case ENTITY_ID: {
            subTag = (byte) bais.read();

            switch (subTag) {
            case STRING_PK: {
                DataInput in = new DataInputStream(bais);
                hashCode = in.readInt();
                clusterHash = in.readInt();
                name = in.readUTF();

                pk = in.readUTF();

                break;
            }

            case INTEGER_PK: {
                DataInput in = new DataInputStream(bais);
                hashCode = in.readInt();
                clusterHash = in.readInt();
                name = in.readUTF();
                pk = new Integer(in.readInt());

                break;
            }

            case LONG_PK: {
                DataInput in = new DataInputStream(bais);
                hashCode = in.readInt();
                clusterHash = in.readInt();
                name = in.readUTF();

                pk = new Long(in.readLong());

                break;
            }

            case NULL_PK: {
                DataInput in = new DataInputStream(bais);

                hashCode = in.readInt();
                clusterHash = in.readInt();
                name = in.readUTF();
                pk = null;

                break;
            }

            case OBJECT_PK: {
                DataInputStream in1 = new DataInputStream(bais);

                hashCode = in1.readInt();
                clusterHash = in1.readInt();
                name = in1.readUTF();

                LoaderObjectInputStream in2 = new LoaderObjectInputStream(in1, classLoader);

                pk = in2.readObject();

                break;
            }

            default:

                throw new IllegalStateException("wrong sub-tag for EjbID: " + (subTag & 0xFF));
            }

            break;
        }

        default:
            throw new IllegalStateException();
        }

        // The input array becomes the cached encoding, so later toByteArray calls return that same
        // array and the caller should not reuse it.
        return new EjbID(name, kind, pk, hashCode, clusterHash, bytes);
    }

    //
    // inner classes
    //

    static class LoaderObjectInputStream extends ObjectInputStream {

        /**
         * Installs the specified classloader.
         */
        public LoaderObjectInputStream(InputStream in, ClassLoader classLoader)
                throws IOException {
            // The superclass constructor reads the serialization header from the stream before the
            // null check runs.
            super(in);

            if (classLoader == null) {
                throw new IllegalArgumentException("classloader arg was null");
            }

            this.classLoader = classLoader;
        }

        protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
            // Resolves each class named in the stream through the supplied loader instead of the
            // default lookup.
            return this.classLoader.loadClass(desc.getName());
        }

        //~ Instance fields ------------------------------------------------------------------------------------------

        protected ClassLoader classLoader;
    }

    //~ Static fields/initializers ---------------------------------------------------------------------------------

    private static final Category log = Category.getInstance(EjbID.class.getName());
    /**
     * Kind tags, written as the first byte of the encoding.
     */
    private static final byte HOME_ID = 0;
    private static final byte SESSION_ID = 1;
    private static final byte ENTITY_ID = 2;
    /**
     * Entity key sub-tags, written as the second byte. Their values overlap the kind tags but
     * occupy a different position.
     */
    private static final byte OBJECT_PK = 0;
    private static final byte STRING_PK = 1;
    private static final byte INTEGER_PK = 2;
    private static final byte LONG_PK = 3;
    private static final byte NULL_PK = 4;

    //~ Instance fields --------------------------------------------------------------------------------------------

    private String componentName; 
    /**
     * Boxed key: null for home ids, a Long for session ids, and any object or null for entity ids.
     */
    private Object primaryKey;    

    private int hashCode; // computed from the component name and the primary key

    private byte kind; // HOME_ID, SESSION_ID or ENTITY_ID

    private int clusterHash;

    /**
     * Not carried in the encoding; null for ids built by fromByteArray until setEjbComponent runs.
     */
    private transient MOPEjbComponent ejbComponent;

    /**
     * Built lazily by toByteArray0 or taken from the input of fromByteArray; null means it must be
     * rebuilt.
     */
    private transient byte[] byteRepresentation;
}
