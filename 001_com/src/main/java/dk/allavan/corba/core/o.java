/*
 * Implements CORBA TypeCodes as one mutable class in which the kind field decides which other
 * fields mean anything, together with static factories that build them and a CDR reader and
 * writer. The struct, exception, union and value factories finish by walking their member types.
 * They point any recursive placeholder carrying their own repository id back at the new type, and
 * the accessors then forward through target(). Kinds that reach the primitive cache share one
 * instance per kind. read() and write() each take a map owned by the caller for one top-level
 * TypeCode: read keys it by stream position and write by repository id, and both turn repeats into
 * indirections.
 */
package dk.allavan.corba.core;

import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

/**
 * The TypeCodes of this ORB: the factories the ORB offers, and the CDR encoding of TypeCodes
 * with indirections for recursive and repeated types.
 */
public class o extends TypeCode {
    /**
     * Marker that starts an indirection in place of a TCKind; as an int it equals -1, which is why
     * read() tests for it before rejecting negative kinds.
     */
    private static final int TK_INDIRECT = 0xffffffff;
    /** tk_local_interface, which the TCKind of the served API does not name */
    static final int TK_LOCAL_INTERFACE = 33;
    /**
     * Lazily built shared instances of the simple kinds, indexed by TCKind value; 34 slots cover
     * kinds 0 through 33, the highest value read() accepts.
     */
    private static final o[] primitives = new o[34];

    /**
     * TCKind value, or -1 for a recursive placeholder; it decides which fields below are set and
     * which accessors pass check().
     */
    int kind;
    /**
     * Id and name default to empty, named() maps null to empty, and the code here treats an empty
     * id as having no repository id.
     */
    String id = "";
    String name = "";
    String[] member_names;
    TypeCode[] member_types;
    /**
     * Set only for unions, parallel to member_names and member_types.
     */
    Any[] member_labels;
    short[] member_visibility;
    TypeCode discriminator;
    /**
     * -1 means the union has no default member; read() and write() compare each member index with
     * it, and no index equals -1.
     */
    int default_index = -1;
    /**
     * Bound of a string, wstring or sequence, or element count of an array; length() serves it for
     * exactly these four kinds.
     */
    int length;
    /**
     * Element type for sequences and arrays, original type for aliases, boxed type for value
     * boxes.
     */
    TypeCode content;
    short digits;
    short scale;
    short type_modifier;
    TypeCode concrete_base;

    /** For a placeholder of a recursive type: the id it stands for, and the type once known. */
    String recursive_id;
    /**
     * Filled by bind() only while still null, so the first matching enclosing type keeps it.
     */
    TypeCode resolved;

    /**
     * Every other field keeps its default, so each factory fills in what its kind needs.
     */
    o(int kind) {
        this.kind = kind;
    }

    // ------------------------------------------------------------------ factories

    public static TypeCode get_primitive_tc(TCKind kind) {
        // Kinds fall into three groups: simple kinds served from the cache, objref and value which
        // get fresh named types for CORBA Object and ValueBase, and everything else, which is
        // rejected with BAD_PARAM.
        int k = kind.value();
        switch (k) {
        case TCKind._tk_null: case TCKind._tk_void: case TCKind._tk_short: case TCKind._tk_long:
        case TCKind._tk_ushort: case TCKind._tk_ulong: case TCKind._tk_float: case TCKind._tk_double:
        case TCKind._tk_boolean: case TCKind._tk_char: case TCKind._tk_octet: case TCKind._tk_any:
        case TCKind._tk_TypeCode: case TCKind._tk_Principal: case TCKind._tk_longlong:
        case TCKind._tk_ulonglong: case TCKind._tk_longdouble: case TCKind._tk_wchar:
            break;
        // Strings reaching here are unbounded: the cached instance keeps length 0, while bounded
        // ones come from create_string_tc.
        case TCKind._tk_string:
        case TCKind._tk_wstring:
            break;
        case TCKind._tk_objref:
            return create_interface_tc("IDL:omg.org/CORBA/Object:1.0", "Object");
        case TCKind._tk_value:
            return create_value_tc("IDL:omg.org/CORBA/ValueBase:1.0", "ValueBase", (short) 0, null, new ValueMember[0]);
        default:
            throw new BAD_PARAM("not a primitive TCKind: " + k);
        }
        // The lock makes concurrent first calls share one instance, so later callers of the same
        // kind get the identical object and same() can return early on ==.
        synchronized (primitives) {
            if (primitives[k] == null)
                primitives[k] = new o(k);
            return primitives[k];
        }
    }

    /**
     * Null id or name becomes empty, keeping the fields free of null for id().length() and equals
     * calls.
     */
    private static o named(int kind, String id, String name) {
        o tc = new o(kind);
        tc.id = id == null ? "" : id;
        tc.name = name == null ? "" : name;
        return tc;
    }

    public static TypeCode create_struct_tc(String id, String name, StructMember[] members) {
        return members_tc(TCKind._tk_struct, id, name, members);
    }

    public static TypeCode create_exception_tc(String id, String name, StructMember[] members) {
        return members_tc(TCKind._tk_except, id, name, members);
    }

    /**
     * Names and types go into parallel arrays of the same length, so member_count(), member_name()
     * and member_type() agree on every index.
     */
    private static o members_tc(int kind, String id, String name, StructMember[] members) {
        o tc = named(kind, id, name);
        tc.member_names = new String[members.length];
        tc.member_types = new TypeCode[members.length];
        for (int i = 0; i < members.length; i++) {
            tc.member_names[i] = members[i].name;
            tc.member_types[i] = members[i].type;
        }
        // Must run after the member arrays are filled, since bind() walks them to find
        // placeholders.
        tc.bindRecursive();
        return tc;
    }

    /**
     * Points the recursive placeholders for this type's id inside its members at this type.
     */
    private void bindRecursive() {
        // Without an id no placeholder can name this type. Example: struct Node with id X whose
        // member is sequence of create_recursive_tc(X) ends with that placeholder's resolved set
        // to the struct.
        if (id.length() != 0)
            bind(this, new java.util.IdentityHashMap());
    }

    /**
     * Depth-first walk over content and member types; the identity map records each TypeCode
     * visited, so shared or cyclic graphs are walked once and the walk ends.
     */
    private void bind(TypeCode t, Map seen) {
        if (!(t instanceof o) || seen.containsKey(t))
            return;
        // Marked before descending, so a cycle back to t stops at the containsKey test.
        seen.put(t, t);
        o tc = (o) t;
        // A placeholder is a leaf: it binds only while unresolved and only when it names this
        // type's id, so one already bound to an inner type is left alone.
        if (tc.kind == -1) {
            if (tc.resolved == null && id.equals(tc.recursive_id))
                tc.resolved = this;
            return;
        }
        // Only content and member types are walked; a union discriminator and a value's concrete
        // base are not visited.
        if (tc.content != null)
            bind(tc.content, seen);
        if (tc.member_types != null)
            for (int i = 0; i < tc.member_types.length; i++)
                bind(tc.member_types[i], seen);
    }

    public static TypeCode create_union_tc(String id, String name, TypeCode discriminator_type, UnionMember[] members) {
        o tc = named(TCKind._tk_union, id, name);
        tc.discriminator = discriminator_type;
        tc.member_names = new String[members.length];
        tc.member_types = new TypeCode[members.length];
        tc.member_labels = new Any[members.length];
        for (int i = 0; i < members.length; i++) {
            tc.member_names[i] = members[i].name;
            tc.member_types[i] = members[i].type;
            // If several labels are octets, the last one sets default_index.
            tc.member_labels[i] = members[i].label;
            // the default member has the zero octet as label
            if (members[i].label.type().kind().value() == TCKind._tk_octet)
                tc.default_index = i;
        }
        tc.bindRecursive();
        return tc;
    }

    public static TypeCode create_enum_tc(String id, String name, String[] members) {
        o tc = named(TCKind._tk_enum, id, name);
        // The clone keeps later changes to the caller's array out of the TypeCode.
        tc.member_names = (String[]) members.clone();
        return tc;
    }

    public static TypeCode create_alias_tc(String id, String name, TypeCode original_type) {
        o tc = named(TCKind._tk_alias, id, name);
        tc.content = original_type;
        return tc;
    }

    public static TypeCode create_interface_tc(String id, String name) {
        return named(TCKind._tk_objref, id, name);
    }

    public static TypeCode create_abstract_interface_tc(String id, String name) {
        return named(TCKind._tk_abstract_interface, id, name);
    }

    public static TypeCode create_native_tc(String id, String name) {
        return named(TCKind._tk_native, id, name);
    }

    /**
     * The bound is stored as given, without any check.
     */
    public static TypeCode create_string_tc(int bound) {
        o tc = new o(TCKind._tk_string);
        tc.length = bound;
        return tc;
    }

    public static TypeCode create_wstring_tc(int bound) {
        o tc = new o(TCKind._tk_wstring);
        tc.length = bound;
        return tc;
    }

    public static TypeCode create_fixed_tc(short digits, short scale) {
        o tc = new o(TCKind._tk_fixed);
        tc.digits = digits;
        tc.scale = scale;
        return tc;
    }

    public static TypeCode create_sequence_tc(int bound, TypeCode element_type) {
        o tc = new o(TCKind._tk_sequence);
        tc.length = bound;
        tc.content = element_type;
        return tc;
    }

    /**
     * The deprecated form: the element type is the enclosing type offset levels up, which is
     * only known once the enclosing type is built; it is kept as an unresolved placeholder.
     */
    public static TypeCode create_recursive_sequence_tc(int bound, int offset) {
        o tc = new o(TCKind._tk_sequence);
        tc.length = bound;
        tc.content = new o(-1);
        return tc;
    }

    public static TypeCode create_array_tc(int length, TypeCode element_type) {
        o tc = new o(TCKind._tk_array);
        tc.length = length;
        tc.content = element_type;
        return tc;
    }

    public static TypeCode create_value_tc(String id, String name, short type_modifier, TypeCode concrete_base, ValueMember[] members) {
        o tc = named(TCKind._tk_value, id, name);
        tc.type_modifier = type_modifier;
        tc.concrete_base = concrete_base;
        tc.member_names = new String[members.length];
        tc.member_types = new TypeCode[members.length];
        tc.member_visibility = new short[members.length];
        for (int i = 0; i < members.length; i++) {
            tc.member_names[i] = members[i].name;
            tc.member_types[i] = members[i].type;
            tc.member_visibility[i] = members[i].access;
        }
        tc.bindRecursive();
        return tc;
    }

    public static TypeCode create_value_box_tc(String id, String name, TypeCode boxed_type) {
        o tc = named(TCKind._tk_value_box, id, name);
        tc.content = boxed_type;
        return tc;
    }

    /**
     * A placeholder for the type with the given id, used inside that type's own definition.
     */
    public static TypeCode create_recursive_tc(String id) {
        // Usable only after a struct, exception, union or value factory with the same id binds it;
        // until then kind() and the other accessors throw BAD_TYPECODE.
        o tc = new o(-1);
        tc.recursive_id = id;
        return tc;
    }

    // ------------------------------------------------------------------ TypeCode

    /** The real type behind a recursive placeholder. */
    private o target() {
        // Every accessor passes through here, so a bound placeholder answers exactly as the type
        // it stands for.
        if (kind != -1)
            return this;
        if (resolved == null)
            throw new BAD_TYPECODE("unresolved recursive TypeCode " + recursive_id);
        return (o) resolved;
    }

    /**
     * Follows content until a non-alias type: an alias of an alias of long ends at long.
     */
    private static TypeCode unalias(TypeCode tc) {
        try {
            while (tc.kind().value() == TCKind._tk_alias)
                tc = tc.content_type();
        } catch (BadKind ex) {
            throw new BAD_TYPECODE(ex.getMessage());
        }
        return tc;
    }

    public boolean equal(TypeCode tc) {
        return same(tc, false);
    }

    public boolean equivalent(TypeCode tc) {
        return same(tc, true);
    }

    /**
     * Shared by equal and equivalent; the only difference is that equivalent strips aliases on
     * both sides first, so under equal an alias of long and long differ by kind.
     */
    private boolean same(TypeCode other, boolean equivalent) {
        TypeCode a = this;
        TypeCode b = other;
        if (equivalent) {
            a = unalias(a);
            b = unalias(b);
        }
        // Identity check, which also covers shared cached primitives.
        if (a == b)
            return true;
        try {
            int k = a.kind().value();
            if (k != b.kind().value())
                return false;
            // For named kinds two non-empty repository ids settle the answer on their own; if
            // either is empty the comparison falls through to structure.
            switch (k) {
            case TCKind._tk_objref: case TCKind._tk_struct: case TCKind._tk_union: case TCKind._tk_enum:
            case TCKind._tk_alias: case TCKind._tk_except: case TCKind._tk_value: case TCKind._tk_value_box:
            case TCKind._tk_native: case TCKind._tk_abstract_interface: case TK_LOCAL_INTERFACE:
                String ida = a.id();
                String idb = b.id();
                // with repository ids on both sides, they decide
                if (ida.length() != 0 && idb.length() != 0)
                    return ida.equals(idb);
                break;
            default:
                break;
            }
            // Structural comparison; nested content and member types always use equivalent(), so
            // inner aliases are ignored even when the outer call is equal().
            switch (k) {
            case TCKind._tk_string: case TCKind._tk_wstring:
                return a.length() == b.length();
            case TCKind._tk_fixed:
                return a.fixed_digits() == b.fixed_digits() && a.fixed_scale() == b.fixed_scale();
            case TCKind._tk_sequence: case TCKind._tk_array:
                return a.length() == b.length() && a.content_type().equivalent(b.content_type());
            case TCKind._tk_alias: case TCKind._tk_value_box:
                return a.content_type().equivalent(b.content_type());
            // Only member counts and types are compared here, not member names, union labels or
            // discriminators.
            case TCKind._tk_struct: case TCKind._tk_except: case TCKind._tk_union: case TCKind._tk_value:
                if (a.member_count() != b.member_count())
                    return false;
                for (int i = 0; i < a.member_count(); i++)
                    if (!a.member_type(i).equivalent(b.member_type(i)))
                        return false;
                return true;
            case TCKind._tk_enum:
                if (a.member_count() != b.member_count())
                    return false;
                for (int i = 0; i < a.member_count(); i++)
                    if (!a.member_name(i).equals(b.member_name(i)))
                        return false;
                return true;
            // Remaining kinds, such as primitives, or objref and native without ids on both sides,
            // match on kind alone.
            default:
                return true;
            }
        } catch (BadKind ex) {
            // BadKind or Bounds from the other TypeCode counts as not equal instead of
            // propagating.
            return false;
        } catch (Bounds ex) {
            return false;
        }
    }

    /**
     * Returns this TypeCode itself; names and member names are kept.
     */
    public TypeCode get_compact_typecode() {
        return this;
    }

    public TCKind kind() {
        // Reads the target's kind, so an unresolved placeholder throws BAD_TYPECODE here instead
        // of reporting -1.
        return TCKind.from_int(target().kind);
    }

    /**
     * Turns a failed kind test into the checked BadKind the TypeCode API declares.
     */
    private void check(boolean ok) throws BadKind {
        if (!ok)
            throw new BadKind();
    }

    /**
     * Kinds that carry a repository id and name; id() and name() throw BadKind for all others.
     */
    private boolean hasId() {
        switch (target().kind) {
        case TCKind._tk_objref: case TCKind._tk_struct: case TCKind._tk_union: case TCKind._tk_enum:
        case TCKind._tk_alias: case TCKind._tk_except: case TCKind._tk_value: case TCKind._tk_value_box:
        case TCKind._tk_native: case TCKind._tk_abstract_interface: case TK_LOCAL_INTERFACE:
            return true;
        default:
            return false;
        }
    }

    public String id() throws BadKind {
        check(hasId());
        return target().id;
    }

    public String name() throws BadKind {
        check(hasId());
        return target().name;
    }

    public int member_count() throws BadKind {
        o t = target();
        // Enum, struct, exception, union and value set member_names, both in the factories and in
        // read(); other kinds throw BadKind.
        check(t.member_names != null);
        return t.member_names.length;
    }

    public String member_name(int index) throws BadKind, Bounds {
        o t = target();
        check(t.member_names != null);
        if (index < 0 || index >= t.member_names.length)
            throw new Bounds();
        return t.member_names[index];
    }

    public TypeCode member_type(int index) throws BadKind, Bounds {
        o t = target();
        check(t.member_types != null);
        if (index < 0 || index >= t.member_types.length)
            throw new Bounds();
        return t.member_types[index];
    }

    public Any member_label(int index) throws BadKind, Bounds {
        o t = target();
        // member_labels is always set for unions, by create_union_tc and by read(), so the length
        // check is reachable only for unions.
        check(t.kind == TCKind._tk_union);
        if (index < 0 || index >= t.member_labels.length)
            throw new Bounds();
        return t.member_labels[index];
    }

    public TypeCode discriminator_type() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_union);
        return t.discriminator;
    }

    public int default_index() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_union);
        return t.default_index;
    }

    public int length() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_string || t.kind == TCKind._tk_wstring
              || t.kind == TCKind._tk_sequence || t.kind == TCKind._tk_array);
        return t.length;
    }

    public TypeCode content_type() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_sequence || t.kind == TCKind._tk_array
              || t.kind == TCKind._tk_alias || t.kind == TCKind._tk_value_box);
        return t.content;
    }

    public short fixed_digits() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_fixed);
        return t.digits;
    }

    public short fixed_scale() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_fixed);
        return t.scale;
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        o t = target();
        check(t.kind == TCKind._tk_value);
        if (index < 0 || index >= t.member_visibility.length)
            throw new Bounds();
        return t.member_visibility[index];
    }

    public short type_modifier() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_value);
        return t.type_modifier;
    }

    public TypeCode concrete_base_type() throws BadKind {
        o t = target();
        check(t.kind == TCKind._tk_value);
        return t.concrete_base;
    }

    public String toString() {
        if (kind == -1)
            return "recursive(" + recursive_id + ")";
        // Prints the numeric kind value, plus the id for kinds that have one.
        return "TypeCode[" + TCKind.from_int(kind).value() + (hasId() ? " " + id : "") + "]";
    }

    // ------------------------------------------------------------------ CDR encoding

    /**
     * Reads a TypeCode; offsets maps the stream position of each TypeCode read so far (Integer)
     * to it, for indirections.
     */
    static TypeCode read(CdrInputStream in, Map offsets) {
        // Aligned before taking start, so start matches the position that writeIndirection() on
        // the sending side measures from.
        in.__align(4);
        int start = in.buf.pos;
        int k = in.read_long();
        if (k == TK_INDIRECT) {
            // The offset is relative to the offset field itself: type at 8 and offset field at 44
            // give -36, and 44 - 36 = 8 finds the earlier entry.
            int here = in.buf.pos;
            int offset = in.read_long();
            TypeCode tc = (TypeCode) offsets.get(new Integer(here + offset));
            if (tc == null)
                throw new MARSHAL("bad TypeCode indirection " + offset + " at " + here);
            return tc;
        }
        // Any value other than the indirection marker must be a kind from 0 to 33.
        if (k < 0 || k > TK_LOCAL_INTERFACE)
            throw new MARSHAL("bad TCKind " + k);
        o tc;
        switch (k) {
        // String, wstring and fixed parameters are read inline without an encapsulation, and
        // registered so later indirections can reach them.
        case TCKind._tk_string:
        case TCKind._tk_wstring:
            tc = new o(k);
            tc.length = in.read_ulong();
            offsets.put(new Integer(start), tc);
            return tc;
        case TCKind._tk_fixed:
            tc = new o(k);
            tc.digits = in.read_ushort();
            tc.scale = in.read_short();
            offsets.put(new Integer(start), tc);
            return tc;
        case TCKind._tk_objref: case TCKind._tk_struct: case TCKind._tk_union: case TCKind._tk_enum:
        case TCKind._tk_sequence: case TCKind._tk_array: case TCKind._tk_alias: case TCKind._tk_except:
        case TCKind._tk_value: case TCKind._tk_value_box: case TCKind._tk_native:
        case TCKind._tk_abstract_interface: case TK_LOCAL_INTERFACE:
            break;
        // Parameterless kinds come from the shared cache and are not registered; any other
        // unlisted kind makes get_primitive_tc throw BAD_PARAM.
        default:
            return get_primitive_tc(TCKind.from_int(k));
        }

        tc = new o(k);
        // registered before the parameters are read, so members may refer back to it
        offsets.put(new Integer(start), tc);
        // Complex parameters sit in an encapsulation opened here; the returned state goes back to
        // __endEncapsulation after the switch.
        long state = in.__beginEncapsulation();
        switch (k) {
        case TCKind._tk_objref: case TCKind._tk_native: case TCKind._tk_abstract_interface:
        case TK_LOCAL_INTERFACE:
            tc.id = in.read_string();
            tc.name = in.read_string();
            break;
        case TCKind._tk_struct:
        case TCKind._tk_except: {
            tc.id = in.read_string();
            tc.name = in.read_string();
            int count = in.read_ulong();
            tc.member_names = new String[count];
            tc.member_types = new TypeCode[count];
            for (int i = 0; i < count; i++) {
                tc.member_names[i] = in.read_string();
                // Member types recurse with the same map, so an indirection back to this struct's
                // start resolves to tc itself.
                tc.member_types[i] = read(in, offsets);
            }
            break;
        }
        case TCKind._tk_union: {
            tc.id = in.read_string();
            tc.name = in.read_string();
            tc.discriminator = read(in, offsets);
            // The default index precedes the members, so the loop knows which label is the default
            // while reading each one.
            tc.default_index = in.read_long();
            int count = in.read_ulong();
            tc.member_names = new String[count];
            tc.member_types = new TypeCode[count];
            tc.member_labels = new Any[count];
            for (int i = 0; i < count; i++) {
                n label = new n(in.__getORB());
                // The default member's label travels as an octet; it is consumed and replaced by a
                // zero octet, the marker create_union_tc uses to find the default.
                if (i == tc.default_index) {
                    in.read_octet();
                    label.insert_octet((byte) 0);
                } else {
                    label.read_value(in, tc.discriminator);
                }
                tc.member_labels[i] = label;
                tc.member_names[i] = in.read_string();
                tc.member_types[i] = read(in, offsets);
            }
            break;
        }
        case TCKind._tk_enum: {
            tc.id = in.read_string();
            tc.name = in.read_string();
            int count = in.read_ulong();
            tc.member_names = new String[count];
            for (int i = 0; i < count; i++)
                tc.member_names[i] = in.read_string();
            break;
        }
        case TCKind._tk_sequence:
        case TCKind._tk_array:
            tc.content = read(in, offsets);
            // Content type before bound, the same order write() uses.
            tc.length = in.read_ulong();
            break;
        case TCKind._tk_alias:
        case TCKind._tk_value_box:
            tc.id = in.read_string();
            tc.name = in.read_string();
            tc.content = read(in, offsets);
            break;
        case TCKind._tk_value: {
            tc.id = in.read_string();
            tc.name = in.read_string();
            tc.type_modifier = in.read_short();
            tc.concrete_base = read(in, offsets);
            // A missing concrete base travels as tk_null and becomes null again, matching write().
            if (tc.concrete_base.kind().value() == TCKind._tk_null)
                tc.concrete_base = null;
            int count = in.read_ulong();
            tc.member_names = new String[count];
            tc.member_types = new TypeCode[count];
            tc.member_visibility = new short[count];
            for (int i = 0; i < count; i++) {
                tc.member_names[i] = in.read_string();
                tc.member_types[i] = read(in, offsets);
                tc.member_visibility[i] = in.read_short();
            }
            break;
        }
        }
        in.__endEncapsulation(state);
        return tc;
    }

    /**
     * Writes a TypeCode; offsets maps the repository ids written so far (String) to their
     * stream positions (Integer), so repeats and recursive placeholders become indirections.
     */
    static void write(CdrOutputStream out, TypeCode tc, Map offsets) throws BadKind, Bounds {
        // Placeholders are never written as themselves: a bound one is written as its target, an
        // unbound one only as an indirection to an enclosing type already begun with that id.
        if (tc instanceof o && ((o) tc).kind == -1) {
            o rec = (o) tc;
            if (rec.resolved != null) {
                // Inside its own type the target's id is already in offsets, so this recursion
                // ends as an indirection instead of repeating the body.
                write(out, rec.resolved, offsets);
                return;
            }
            Integer pos = (Integer) offsets.get(rec.recursive_id);
            if (pos == null)
                throw new BAD_TYPECODE("recursive TypeCode outside its type: " + rec.recursive_id);
            writeIndirection(out, pos.intValue());
            return;
        }
        int k = tc.kind().value();
        boolean complex = false;
        switch (k) {
        case TCKind._tk_objref: case TCKind._tk_struct: case TCKind._tk_union: case TCKind._tk_enum:
        case TCKind._tk_alias: case TCKind._tk_except: case TCKind._tk_value: case TCKind._tk_value_box:
        case TCKind._tk_native: case TCKind._tk_abstract_interface: case TK_LOCAL_INTERFACE:
            complex = true;
            // A named type already written under this map, whether an enclosing type or an earlier
            // sibling, becomes an indirection to its first copy.
            Integer pos = (Integer) offsets.get(tc.id());
            if (pos != null) {
                writeIndirection(out, pos.intValue());
                return;
            }
            break;
        }
        out.__align(4);
        int start = out.buf.pos;
        // Registered before the body is written, so self references inside it become indirections;
        // types with an empty id are never registered and are always written in full.
        if (complex && tc.id().length() != 0)
            offsets.put(tc.id(), new Integer(start));
        out.write_long(k);
        switch (k) {
        case TCKind._tk_string:
        case TCKind._tk_wstring:
            out.write_ulong(tc.length());
            return;
        case TCKind._tk_fixed:
            out.write_ushort(tc.fixed_digits());
            out.write_short(tc.fixed_scale());
            return;
        case TCKind._tk_sequence: case TCKind._tk_array:
            break;
        // Simple kinds end after the kind value.
        default:
            if (!complex)
                return;
        }
        // Only sequences, arrays and named kinds reach the encapsulated parameter list, closed by
        // __finishEncapsulation at the end.
        long state = out.__beginEncapsulation();
        switch (k) {
        case TCKind._tk_objref: case TCKind._tk_native: case TCKind._tk_abstract_interface:
        case TK_LOCAL_INTERFACE:
            out.write_string(tc.id());
            out.write_string(tc.name());
            break;
        case TCKind._tk_struct:
        case TCKind._tk_except:
            out.write_string(tc.id());
            out.write_string(tc.name());
            out.write_ulong(tc.member_count());
            for (int i = 0; i < tc.member_count(); i++) {
                out.write_string(tc.member_name(i));
                write(out, tc.member_type(i), offsets);
            }
            break;
        case TCKind._tk_union:
            out.write_string(tc.id());
            out.write_string(tc.name());
            write(out, tc.discriminator_type(), offsets);
            out.write_long(tc.default_index());
            out.write_ulong(tc.member_count());
            // The default member gets a zero octet label instead of its Any, the counterpart of
            // what read() expects.
            for (int i = 0; i < tc.member_count(); i++) {
                if (i == tc.default_index())
                    out.write_octet((byte) 0);
                else
                    tc.member_label(i).write_value(out);
                out.write_string(tc.member_name(i));
                write(out, tc.member_type(i), offsets);
            }
            break;
        case TCKind._tk_enum:
            out.write_string(tc.id());
            out.write_string(tc.name());
            out.write_ulong(tc.member_count());
            for (int i = 0; i < tc.member_count(); i++)
                out.write_string(tc.member_name(i));
            break;
        case TCKind._tk_sequence:
        case TCKind._tk_array:
            write(out, tc.content_type(), offsets);
            out.write_ulong(tc.length());
            break;
        case TCKind._tk_alias:
        case TCKind._tk_value_box:
            out.write_string(tc.id());
            out.write_string(tc.name());
            write(out, tc.content_type(), offsets);
            break;
        case TCKind._tk_value:
            out.write_string(tc.id());
            out.write_string(tc.name());
            out.write_short(tc.type_modifier());
            TypeCode base = tc.concrete_base_type();
            // A missing concrete base is written as tk_null so the reader always finds a TypeCode
            // there.
            write(out, base == null ? get_primitive_tc(TCKind.tk_null) : base, offsets);
            out.write_ulong(tc.member_count());
            for (int i = 0; i < tc.member_count(); i++) {
                out.write_string(tc.member_name(i));
                write(out, tc.member_type(i), offsets);
                out.write_short(tc.member_visibility(i));
            }
            break;
        }
        out.__finishEncapsulation(state);
    }

    /**
     * Writes the marker, then the distance from the offset field back to target; an earlier type
     * gives a negative value, e.g. target 8 with the field at 44 writes -36.
     */
    private static void writeIndirection(CdrOutputStream out, int target) {
        out.write_long(TK_INDIRECT);
        // Aligning first makes here the exact position where the offset is written, the same
        // position read() adds the offset to.
        out.__align(4);
        int here = out.buf.pos;
        out.write_long(target - here);
    }
}
