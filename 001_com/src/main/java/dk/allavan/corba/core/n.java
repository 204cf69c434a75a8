/*
 * Holds an Any's TypeCode together with its value in one of three forms. Basic kinds, references,
 * values, Anys and TypeCodes are boxed Java objects; an inserted Streamable is a second form;
 * constructed kinds are a private CDR stream filled by copy. Every setter resets value and stream,
 * so only one form is live at a time. read_value chooses the form by the unaliased kind.
 * write_value tries the Streamable, then the stream, then the boxed value. equal and
 * create_input_stream both go through write_value.
 */
package dk.allavan.corba.core;

import java.io.Serializable;
import java.util.Arrays;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * The Any of this ORB. Basic values are kept as Java objects; constructed values (structs,
 * unions, sequences ...) are kept in CDR form and copied member by member as their TypeCode
 * says.
 */
public class n extends Any {
    /**
     * Kept only when the ORB passed in is this package's ORB, otherwise null; the scratch
     * CdrOutputStreams made here receive it.
     */
    private final ORB orb;
    private TypeCode type;
    /** the value of a basic type, an object reference, value, Any, TypeCode or Streamable */
    private Object value;
    /** the CDR form of a constructed value */
    private CdrOutputStream stream;

    public n(org.omg.CORBA.ORB orb) {
        this.orb = orb instanceof ORB ? (ORB) orb : null;
        // A new Any has the tk_null kind and no value.
        this.type = o.get_primitive_tc(TCKind.tk_null);
    }

    private int kind() {
        return type.kind().value();
    }

    /**
     * Used by the basic inserts: the TypeCode follows from the kind alone, and any CDR form is
     * dropped.
     */
    private void set(int kind, Object v) {
        type = o.get_primitive_tc(TCKind.from_int(kind));
        value = v;
        stream = null;
    }

    /**
     * Fails with BAD_OPERATION when the kind differs or no value is held. Examples are
     * extract_long on an Any holding a short, or a long TypeCode set through type() with no value
     * after it.
     */
    private Object get(int kind) {
        if (kind() != kind || value == null)
            throw new BAD_OPERATION("Any holds " + type);
        return value;
    }

    /**
     * Two Anys are equal when their TypeCodes are equal and their values marshal to the same
     * bytes; each side is written into a fresh stream and the byte arrays are compared.
     */
    public boolean equal(Any other) {
        if (other == this)
            return true;
        if (!type.equal(other.type()))
            return false;
        CdrOutputStream a = new CdrOutputStream(null, orb, null);
        write_value(a);
        CdrOutputStream b = new CdrOutputStream(null, orb, null);
        other.write_value(b);
        return Arrays.equals(a.__getByteArray(), b.__getByteArray());
    }

    public TypeCode type() {
        return type;
    }

    /** Sets the type; the value is dropped. */
    public void type(TypeCode tc) {
        type = tc;
        value = null;
        stream = null;
    }

    public void read_value(InputStream in, TypeCode tc) throws MARSHAL {
        // type keeps tc as given, aliases included; only the switch looks through aliases.
        type = tc;
        value = null;
        stream = null;
        int k = unalias(tc).kind().value();
        switch (k) {
        case TCKind._tk_null: case TCKind._tk_void:
            break;
        case TCKind._tk_short: value = new Short(in.read_short()); break;
        // Unsigned kinds are held in the signed Java type of the same width with the bits
        // unchanged: a ushort 65535 is held as Short -1, and write_value sends the same bits back.
        case TCKind._tk_ushort: value = new Short(in.read_ushort()); break;
        case TCKind._tk_long: value = new Integer(in.read_long()); break;
        case TCKind._tk_ulong: value = new Integer(in.read_ulong()); break;
        case TCKind._tk_longlong: value = new Long(in.read_longlong()); break;
        case TCKind._tk_ulonglong: value = new Long(in.read_ulonglong()); break;
        case TCKind._tk_float: value = new Float(in.read_float()); break;
        case TCKind._tk_double: value = new Double(in.read_double()); break;
        case TCKind._tk_boolean: value = Boolean.valueOf(in.read_boolean()); break;
        case TCKind._tk_char: value = new Character(in.read_char()); break;
        case TCKind._tk_wchar: value = new Character(in.read_wchar()); break;
        case TCKind._tk_octet: value = new Byte(in.read_octet()); break;
        case TCKind._tk_string: value = in.read_string(); break;
        case TCKind._tk_wstring: value = in.read_wstring(); break;
        case TCKind._tk_any: value = in.read_any(); break;
        case TCKind._tk_TypeCode: value = in.read_TypeCode(); break;
        case TCKind._tk_objref: value = in.read_Object(); break;
        // Values and abstract interfaces need a CORBA 2.3 InputStream; any other stream fails with
        // ClassCastException.
        case TCKind._tk_value: case TCKind._tk_value_box:
            value = ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
            break;
        case TCKind._tk_abstract_interface:
            value = ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
            break;
        // Every other kind, such as struct, union, enum, sequence, array, exception or fixed, is
        // kept as CDR: copy reads it from in and writes it into a private stream.
        default:
            stream = new CdrOutputStream(null, orb, null);
            copy(in, stream, tc);
        }
    }

    public void write_value(OutputStream out) {
        // A Streamable set by insert_Streamable writes itself and takes precedence over the other
        // forms.
        if (value instanceof Streamable) {
            ((Streamable) value)._write(out);
            return;
        }
        // A constructed value is replayed from its private stream by walking type once more.
        if (stream != null) {
            copy(stream.create_input_stream(), out, type);
            return;
        }
        int k = unalias(type).kind().value();
        switch (k) {
        case TCKind._tk_null: case TCKind._tk_void:
            break;
        case TCKind._tk_short: out.write_short(((Short) value).shortValue()); break;
        case TCKind._tk_ushort: out.write_ushort(((Short) value).shortValue()); break;
        case TCKind._tk_long: out.write_long(((Integer) value).intValue()); break;
        case TCKind._tk_ulong: out.write_ulong(((Integer) value).intValue()); break;
        case TCKind._tk_longlong: out.write_longlong(((Long) value).longValue()); break;
        case TCKind._tk_ulonglong: out.write_ulonglong(((Long) value).longValue()); break;
        case TCKind._tk_float: out.write_float(((Float) value).floatValue()); break;
        case TCKind._tk_double: out.write_double(((Double) value).doubleValue()); break;
        case TCKind._tk_boolean: out.write_boolean(((Boolean) value).booleanValue()); break;
        case TCKind._tk_char: out.write_char(((Character) value).charValue()); break;
        case TCKind._tk_wchar: out.write_wchar(((Character) value).charValue()); break;
        case TCKind._tk_octet: out.write_octet(((Byte) value).byteValue()); break;
        case TCKind._tk_string: out.write_string((String) value); break;
        case TCKind._tk_wstring: out.write_wstring((String) value); break;
        case TCKind._tk_any: out.write_any((Any) value); break;
        case TCKind._tk_TypeCode: out.write_TypeCode((TypeCode) value); break;
        case TCKind._tk_objref: out.write_Object((org.omg.CORBA.Object) value); break;
        case TCKind._tk_value: case TCKind._tk_value_box:
            ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((Serializable) value);
            break;
        case TCKind._tk_abstract_interface:
            ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(value);
            break;
        // Reached for a constructed kind with no stream, for example after type() was given a
        // struct TypeCode and nothing was read.
        default:
            throw new BAD_OPERATION("Any of " + type + " holds no value");
        }
    }

    public OutputStream create_output_stream() {
        return new CdrOutputStream(null, orb, null);
    }

    /**
     * A constructed value is read from its private stream; any other value is first marshalled
     * into a fresh stream on each call.
     */
    public InputStream create_input_stream() {
        if (stream != null)
            return stream.create_input_stream();
        CdrOutputStream out = new CdrOutputStream(null, orb, null);
        write_value(out);
        return out.create_input_stream();
    }

    // ------------------------------------------------------------------ copying by TypeCode

    private static TypeCode unalias(TypeCode tc) {
        // Follows content types until the kind is no longer tk_alias: an alias of an alias of long
        // gives long.
        try {
            while (tc.kind().value() == TCKind._tk_alias)
                tc = tc.content_type();
            return tc;
        } catch (BadKind ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        }
    }

    /**
     * Reads one value of type tc from in and writes it to out.
     */
    static void copy(InputStream in, OutputStream out, TypeCode tc) {
        try {
            // Aliases are removed once here; member and content TypeCodes are unaliased again by
            // the recursive calls.
            tc = unalias(tc);
            switch (tc.kind().value()) {
            case TCKind._tk_null: case TCKind._tk_void:
                break;
            case TCKind._tk_short: out.write_short(in.read_short()); break;
            case TCKind._tk_ushort: out.write_ushort(in.read_ushort()); break;
            case TCKind._tk_long: out.write_long(in.read_long()); break;
            // An enum travels as its ordinal in an unsigned long.
            case TCKind._tk_ulong: case TCKind._tk_enum: out.write_ulong(in.read_ulong()); break;
            case TCKind._tk_longlong: out.write_longlong(in.read_longlong()); break;
            case TCKind._tk_ulonglong: out.write_ulonglong(in.read_ulonglong()); break;
            case TCKind._tk_float: out.write_float(in.read_float()); break;
            case TCKind._tk_double: out.write_double(in.read_double()); break;
            case TCKind._tk_boolean: out.write_boolean(in.read_boolean()); break;
            case TCKind._tk_char: out.write_char(in.read_char()); break;
            case TCKind._tk_wchar: out.write_wchar(in.read_wchar()); break;
            case TCKind._tk_octet: out.write_octet(in.read_octet()); break;
            case TCKind._tk_string: out.write_string(in.read_string()); break;
            case TCKind._tk_wstring: out.write_wstring(in.read_wstring()); break;
            case TCKind._tk_any: out.write_any(in.read_any()); break;
            case TCKind._tk_TypeCode: out.write_TypeCode(in.read_TypeCode()); break;
            case TCKind._tk_objref: out.write_Object(in.read_Object()); break;
            case TCKind._tk_fixed: out.write_fixed(in.read_fixed()); break;
            case TCKind._tk_except:
                out.write_string(in.read_string());
                // fall through: the members follow the repository id
            case TCKind._tk_struct:
                // Members are copied in TypeCode order, with nothing between them but what each
                // member's own kind writes.
                for (int i = 0; i < tc.member_count(); i++)
                    copy(in, out, tc.member_type(i));
                break;
            // The discriminator is copied first, and its value picks the member: the first
            // non-default member whose label equals it, otherwise the default member. With no
            // match and a default_index of -1, nothing more is copied.
            case TCKind._tk_union: {
                TypeCode dtype = unalias(tc.discriminator_type());
                long disc = copyDiscriminator(in, out, dtype);
                int member = tc.default_index();
                for (int i = 0; i < tc.member_count(); i++) {
                    // The default member is skipped because its label holds the octet zero, not a
                    // discriminator value. Example: labels 1 and 2 sit at indexes 0 and 1 and the
                    // default at 2; discriminator 2 picks index 1, and 7 falls back to index 2.
                    if (i != tc.default_index() && labelValue(tc.member_label(i), dtype) == disc) {
                        member = i;
                        break;
                    }
                }
                if (member >= 0)
                    copy(in, out, tc.member_type(member));
                break;
            }
            case TCKind._tk_sequence: {
                // A sequence carries its length first; a length of zero copies no elements.
                int len = in.read_ulong();
                out.write_ulong(len);
                TypeCode content = tc.content_type();
                for (int i = 0; i < len; i++)
                    copy(in, out, content);
                break;
            }
            case TCKind._tk_array: {
                TypeCode content = tc.content_type();
                // An array has no length on the wire; the count comes from tc.length().
                for (int i = 0; i < tc.length(); i++)
                    copy(in, out, content);
                break;
            }
            // The value is read in full and written again, so its tag, chunks and indirections
            // come from out's own value writing and are not copied as bytes.
            case TCKind._tk_value: case TCKind._tk_value_box:
                ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(
                        ((org.omg.CORBA_2_3.portable.InputStream) in).read_value());
                break;
            case TCKind._tk_abstract_interface:
                ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(
                        ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface());
                break;
            // Kinds not handled above, such as tk_Principal or tk_native, end in MARSHAL.
            default:
                throw new MARSHAL("cannot copy a value of " + tc);
            }
        } catch (BadKind ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        } catch (Bounds ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        }
    }

    /**
     * Copies the discriminator and returns it widened to long for comparison with labelValue.
     * Unsigned kinds are masked: a ushort read as -1 returns 65535, a ulong read as -1 returns
     * 4294967295, and a boolean gives 1 or 0.
     */
    private static long copyDiscriminator(InputStream in, OutputStream out, TypeCode dtype) {
        switch (dtype.kind().value()) {
        case TCKind._tk_short: { short v = in.read_short(); out.write_short(v); return v; }
        case TCKind._tk_ushort: { short v = in.read_ushort(); out.write_ushort(v); return v & 0xFFFF; }
        case TCKind._tk_long: { int v = in.read_long(); out.write_long(v); return v; }
        case TCKind._tk_ulong: case TCKind._tk_enum: { int v = in.read_ulong(); out.write_ulong(v); return v & 0xFFFFFFFFL; }
        case TCKind._tk_longlong: { long v = in.read_longlong(); out.write_longlong(v); return v; }
        // A ulonglong keeps its signed bits, and labelValue keeps them too, so equal values still
        // compare equal.
        case TCKind._tk_ulonglong: { long v = in.read_ulonglong(); out.write_ulonglong(v); return v; }
        case TCKind._tk_boolean: { boolean v = in.read_boolean(); out.write_boolean(v); return v ? 1 : 0; }
        case TCKind._tk_char: { char v = in.read_char(); out.write_char(v); return v; }
        case TCKind._tk_wchar: { char v = in.read_wchar(); out.write_wchar(v); return v; }
        default:
            throw new BAD_TYPECODE("bad union discriminator " + dtype);
        }
    }

    /**
     * Reads the label by marshalling the label Any and reading it back as the discriminator's
     * kind, masked the same way as in copyDiscriminator.
     */
    private static long labelValue(Any label, TypeCode dtype) {
        InputStream in = label.create_input_stream();
        switch (dtype.kind().value()) {
        case TCKind._tk_short: return in.read_short();
        case TCKind._tk_ushort: return in.read_ushort() & 0xFFFF;
        case TCKind._tk_long: return in.read_long();
        case TCKind._tk_ulong: case TCKind._tk_enum: return in.read_ulong() & 0xFFFFFFFFL;
        case TCKind._tk_longlong: return in.read_longlong();
        case TCKind._tk_ulonglong: return in.read_ulonglong();
        case TCKind._tk_boolean: return in.read_boolean() ? 1 : 0;
        case TCKind._tk_char: return in.read_char();
        case TCKind._tk_wchar: return in.read_wchar();
        default:
            throw new BAD_TYPECODE("bad union discriminator " + dtype);
        }
    }

    // ------------------------------------------------------------------ insert / extract

    public short extract_short() { return ((Short) get(TCKind._tk_short)).shortValue(); }
    /**
     * Each basic insert sets the primitive TypeCode of its kind, and each extract checks that kind
     * through get. Unsigned values share the signed Java type, so insert_ulong(-1) followed by
     * extract_ulong gives back -1, the bits of 4294967295.
     */
    public void insert_short(short v) { set(TCKind._tk_short, new Short(v)); }
    public int extract_long() { return ((Integer) get(TCKind._tk_long)).intValue(); }
    public void insert_long(int v) { set(TCKind._tk_long, new Integer(v)); }
    public long extract_longlong() { return ((Long) get(TCKind._tk_longlong)).longValue(); }
    public void insert_longlong(long v) { set(TCKind._tk_longlong, new Long(v)); }
    public short extract_ushort() { return ((Short) get(TCKind._tk_ushort)).shortValue(); }
    public void insert_ushort(short v) { set(TCKind._tk_ushort, new Short(v)); }
    public int extract_ulong() { return ((Integer) get(TCKind._tk_ulong)).intValue(); }
    public void insert_ulong(int v) { set(TCKind._tk_ulong, new Integer(v)); }
    public long extract_ulonglong() { return ((Long) get(TCKind._tk_ulonglong)).longValue(); }
    public void insert_ulonglong(long v) { set(TCKind._tk_ulonglong, new Long(v)); }
    public float extract_float() { return ((Float) get(TCKind._tk_float)).floatValue(); }
    public void insert_float(float v) { set(TCKind._tk_float, new Float(v)); }
    public double extract_double() { return ((Double) get(TCKind._tk_double)).doubleValue(); }
    public void insert_double(double v) { set(TCKind._tk_double, new Double(v)); }
    public boolean extract_boolean() { return ((Boolean) get(TCKind._tk_boolean)).booleanValue(); }
    public void insert_boolean(boolean v) { set(TCKind._tk_boolean, Boolean.valueOf(v)); }
    public char extract_char() { return ((Character) get(TCKind._tk_char)).charValue(); }
    public void insert_char(char v) { set(TCKind._tk_char, new Character(v)); }
    public char extract_wchar() { return ((Character) get(TCKind._tk_wchar)).charValue(); }
    public void insert_wchar(char v) { set(TCKind._tk_wchar, new Character(v)); }
    public byte extract_octet() { return ((Byte) get(TCKind._tk_octet)).byteValue(); }
    public void insert_octet(byte v) { set(TCKind._tk_octet, new Byte(v)); }
    public Any extract_any() { return (Any) get(TCKind._tk_any); }
    public void insert_any(Any v) { set(TCKind._tk_any, v); }
    public TypeCode extract_TypeCode() { return (TypeCode) get(TCKind._tk_TypeCode); }
    public void insert_TypeCode(TypeCode v) { set(TCKind._tk_TypeCode, v); }
    public String extract_string() { return (String) get(TCKind._tk_string); }
    public void insert_string(String v) { set(TCKind._tk_string, v); }
    public String extract_wstring() { return (String) get(TCKind._tk_wstring); }
    public void insert_wstring(String v) { set(TCKind._tk_wstring, v); }

    public org.omg.CORBA.Object extract_Object() {
        // The kind is checked through aliases, so an alias of objref is accepted; a held null, the
        // nil reference, is returned as it is.
        if (unalias(type).kind().value() != TCKind._tk_objref)
            throw new BAD_OPERATION("Any holds " + type);
        return (org.omg.CORBA.Object) value;
    }

    public void insert_Object(org.omg.CORBA.Object obj) {
        insert_Object(obj, o.get_primitive_tc(TCKind.tk_objref));
    }

    /**
     * The TypeCode is stored as given, so the Any can carry an interface's own TypeCode along with
     * the reference.
     */
    public void insert_Object(org.omg.CORBA.Object obj, TypeCode tc) {
        type = tc;
        value = obj;
        stream = null;
    }

    public Serializable extract_Value() {
        int k = unalias(type).kind().value();
        // Value boxes and abstract interfaces are extracted here too; the held object is returned
        // as it is, null included.
        if (k != TCKind._tk_value && k != TCKind._tk_value_box && k != TCKind._tk_abstract_interface)
            throw new BAD_OPERATION("Any holds " + type);
        return (Serializable) value;
    }

    public void insert_Value(Serializable v) {
        insert_Value(v, o.get_primitive_tc(TCKind.tk_value));
    }

    public void insert_Value(Serializable v, TypeCode tc) {
        type = tc;
        value = v;
        stream = null;
    }

    public Streamable extract_Streamable() {
        // Passes whenever the held object implements Streamable, which includes a StreamableValue
        // inserted or read as a value.
        if (!(value instanceof Streamable))
            throw new BAD_INV_ORDER("Any holds no Streamable");
        return (Streamable) value;
    }

    public void insert_Streamable(Streamable s) {
        // The type comes from the Streamable's own _type(), and write_value will call its _write.
        type = s._type();
        value = s;
        stream = null;
    }
}
