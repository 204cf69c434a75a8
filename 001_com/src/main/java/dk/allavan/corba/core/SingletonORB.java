/*
 * Acts as a minimal ORB that rejects almost every call and keeps only a few local factories
 * working. Request dispatch, object references, initial services, lifecycle control and policy
 * creation all go through illegalSingletonOperation, which throws NO_IMPLEMENT. The NamedValue,
 * ExceptionList, Environment and Any factories build objects directly, and every TypeCode factory
 * passes its arguments unchanged to the method of the same name on o. Two static helpers build CDR
 * encapsulation streams and need no ORB instance, so they can be used before or without one.
 */
package dk.allavan.corba.core;

import java.applet.Applet;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.OperationDef;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class SingletonORB extends org.omg.CORBA_2_3.ORB
{

    /**
     * Always throws, so no caller gets past this call; the return statements after it in the
     * rejecting methods are never reached and only satisfy the compiler.
     */
    private void illegalSingletonOperation()
    {
        throw new NO_IMPLEMENT("illegal operation on singleton ORB");
    }

    public String[] list_initial_services()
    {
        // Listing and resolving initial references are rejected alike, so no bootstrap objects can
        // be found through this ORB.
        illegalSingletonOperation();
        return null;
    }

    public org.omg.CORBA.Object resolve_initial_references(String identifier)
            throws InvalidName
    {
        illegalSingletonOperation();
        return null;
    }

    public void register_initial_reference(String newIdentifier, org.omg.CORBA.Object obj)
            throws InvalidName
    {
        illegalSingletonOperation();
    }

    /**
     * Conversion between object references and strings fails in both directions, so stringified
     * references cannot be handled here.
     */
    public String object_to_string(org.omg.CORBA.Object obj)
    {
        illegalSingletonOperation();
        return null;
    }

    public org.omg.CORBA.Object string_to_object(String s)
    {
        illegalSingletonOperation();
        return null;
    }

    public NVList create_list(int count)
    {
        illegalSingletonOperation();
        return null;
    }

    public NVList create_operation_list(OperationDef oper)
    {
        illegalSingletonOperation();
        return null;
    }

    public NVList create_operation_list(org.omg.CORBA.Object oper)
    {
        illegalSingletonOperation();
        return null;
    }

    /**
     * Creates a NamedValue object.
     *
     * @return the newly created NamedValue object
     */
    public NamedValue create_named_value(String s, Any any, int flags)
    {
        // One of the few working factories: the caller's name, value and flags are handed straight
        // to the new object, with no check on them here.
        return new qb(s, any, flags);
    }

    /**
     * Creates an empty ExceptionList object.
     *
     * @return the newly created ExceptionList object
     */
    public ExceptionList create_exception_list()
    {
        return new P();
    }

    public ContextList create_context_list()
    {
        illegalSingletonOperation();
        return null;
    }

    public Context get_default_context()
    {
        illegalSingletonOperation();
        return null;
    }

    public Environment create_environment()
    {
        // Like create_named_value and create_exception_list, this builds its object without
        // touching any ORB state, which is why it can work on this ORB.
        return new O();
    }

    public void send_multiple_requests_deferred(Request[] req)
    {
        illegalSingletonOperation();
    }

    public void send_multiple_requests_oneway(Request[] req)
    {
        illegalSingletonOperation();
    }

    public boolean poll_next_response()
    {
        illegalSingletonOperation();
        return false;
    }

    public Request get_next_response()
            throws WrongTransaction
    {
        illegalSingletonOperation();
        return null;
    }

    public final TypeCode create_struct_tc(String id, String name, StructMember [] members)
    {
        // The TypeCode factories are final, so a subclass cannot bypass the delegation to o; any
        // checks on id, name or members are left to o.
        return o.create_struct_tc(id, name, members);
    }

    public final TypeCode create_union_tc(String id, String name, TypeCode discriminator_type, UnionMember [] members)
    {
        return o.create_union_tc(id, name, discriminator_type, members);
    }

    public final TypeCode create_enum_tc(String id, String name, String [] members)
    {
        return o.create_enum_tc(id, name, members);
    }

    public final TypeCode create_alias_tc(String id, String name, TypeCode original_type)
    {
        return o.create_alias_tc(id, name, original_type);
    }

    public final TypeCode create_exception_tc(String id, String name, StructMember [] members)
    {
        return o.create_exception_tc(id, name, members);
    }

    public final TypeCode create_interface_tc(String id, String name)
    {
        return o.create_interface_tc(id, name);
    }

    public final TypeCode create_string_tc(int bound)
    {
        return o.create_string_tc(bound);
    }

    public final TypeCode create_wstring_tc(int bound)
    {
        return o.create_wstring_tc(bound);
    }

    public final TypeCode create_fixed_tc(short digits, short scale)
    {
        return o.create_fixed_tc(digits, scale);
    }

    public final TypeCode create_sequence_tc(int bound, TypeCode element_type)
    {
        return o.create_sequence_tc(bound, element_type);
    }

    public final TypeCode create_recursive_sequence_tc(int bound, int offset)
    {
        return o.create_recursive_sequence_tc(bound, offset);
    }

    public final TypeCode create_array_tc(int length, TypeCode element_type)
    {
        return o.create_array_tc(length, element_type);
    }

    public final TypeCode create_value_tc(String id, String name, short type_modifier, TypeCode concrete_base, ValueMember [] members)
    {
        return o.create_value_tc(id, name, type_modifier, concrete_base, members);
    }

    public final TypeCode create_value_box_tc(String id, String name, TypeCode boxed_type)
    {
        return o.create_value_box_tc(id, name, boxed_type);
    }

    public final TypeCode create_native_tc(String id, String name)
    {
        return o.create_native_tc(id, name);
    }

    public final TypeCode create_recursive_tc(String id)
    {
        return o.create_recursive_tc(id);
    }

    public final TypeCode create_abstract_interface_tc(String id, String name)
    {
        return o.create_abstract_interface_tc(id, name);
    }

    public final TypeCode get_primitive_tc(TCKind tcKind)
    {
        // Primitive TypeCodes also come from o, so this ORB keeps no TypeCode state of its own.
        return o.get_primitive_tc(tcKind);
    }

    public boolean work_pending()
    {
        illegalSingletonOperation();
        return false;
    }

    public void perform_work()
    {
        illegalSingletonOperation();
    }

    /**
     * Event loop and lifecycle calls (run, shutdown, destroy, work_pending, perform_work) are all
     * rejected, so this ORB cannot be driven or stopped through them.
     */
    public void run()
    {
        illegalSingletonOperation();
    }

    public void shutdown(boolean wait_for_completion)
    {
        illegalSingletonOperation();
    }

    public void destroy()
    {
        illegalSingletonOperation();
    }

    /**
     * Creates a new Any object.
     *
     * @return the newly created Any object
     */
    public Any create_any()
    {
        // The new Any is given this ORB as its owner, so it is created against this instance
        // rather than any other ORB.
        return new n(this);
    }

    public OutputStream create_output_stream()
    {
        illegalSingletonOperation();
        return null;
    }

    /**
     * Static, so encapsulations can be written without an ORB instance.
     */
    public static OutputStream create_encapsulation_output_stream()
    {
        CdrOutputStream out = new CdrOutputStream();
        // The byte-order flag is written before any caller data, because a CDR encapsulation has
        // to start with it for the reader to decode what follows.
        out.__writeEndian();
        return out;
    }

    public static InputStream create_encapsulation_input_stream(byte [] data)
    {
        // Covers the whole array, offset 0 to data.length; a null array fails here with a
        // NullPointerException before any stream exists.
        e buf = new e(data, 0, data.length);
        CdrInputStream in = new CdrInputStream(buf, null, false);
        // Reading the endian flag first mirrors create_encapsulation_output_stream, so later reads
        // use the byte order the writer recorded.
        in.__readEndian();
        return in;
    }

    public void connect(org.omg.CORBA.Object obj)
    {
        illegalSingletonOperation();
    }

    public void disconnect(org.omg.CORBA.Object obj)
    {
        illegalSingletonOperation();
    }

    public Policy create_policy(int type, Any val)
            throws PolicyError
    {
        illegalSingletonOperation();
        return null;
    }

    /**
     * ORB.init(args, props) calls set_parameters on the ORB it creates, so naming this class as
     * the full ORB class makes that init throw NO_IMPLEMENT.
     */
    protected void set_parameters(String[] args, Properties props)
    {
        illegalSingletonOperation();
    }

    protected void set_parameters(Applet app, Properties props)
    {
        illegalSingletonOperation();
    }

}
