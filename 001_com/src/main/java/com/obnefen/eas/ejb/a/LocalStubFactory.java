/*
 * Builds local stub classes at run time with BCEL and caches one constructor per local interface.
 * createStub fetches or generates that constructor under the factory's lock, then instantiates the
 * stub with the object id, transaction and dispatcher. Each generated method reads the stub's
 * dispatcher field and calls Dispatcher.invoke with the stub, the method's selector string and an
 * Object[] of its boxed arguments. It then unboxes or casts the Object result to the declared
 * return type. Each generated class is defined by its own StubLoader, whose parent is the
 * interface's class loader.
 */
package com.obnefen.eas.ejb.a;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transaction;

import org.apache.bcel.Const;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.Type;

import org.apache.log4j.Category;

/**
 * Makes the classes of local stubs. For a local (home) interface it generates a subclass of
 * {@link b} implementing the interface, each of whose methods boxes its arguments and hands the
 * call, named by its selector, to the stub's {@link Dispatcher}.
 */
public class LocalStubFactory
{
    private static final Category log = Category.getInstance(LocalStubFactory.class.getName());

    /**
     * Receives the calls made on local stubs.
     */
    public interface Dispatcher
    {
        /**
         * Performs the call and returns its result (boxed for primitive results), or throws the
         * exception the call ended with.
         */
        public Object invoke(b stub, String selector, Object[] args) throws Throwable;
    }

    /**
     * These descriptors are baked into the generated bytecode, so INVOKE_ARGS must match
     * Dispatcher.invoke's parameters (b, String, Object[]) exactly, or generated stubs fail at
     * link time.
     */
    private static final String STUB_BASE = b.class.getName();
    private static final String DISPATCHER = Dispatcher.class.getName();
    private static final ObjectType DISPATCHER_TYPE = new ObjectType(DISPATCHER);
    private static final Type[] INVOKE_ARGS = new Type[] { new ObjectType(STUB_BASE), Type.STRING, new ArrayType(Type.OBJECT, 1) };

    /**
     * Interface to the constructor of its stub class.
     */
    private final Map constructors = new HashMap();

    /**
     * Makes class names unique, e.g. the first stub for FooLocal is named FooLocal$$LocalStub0; it
     * is only changed inside the synchronized constructorFor.
     */
    private int counter = 0;

    /**
     * Creates a local stub for the object id names, implementing localInterface.
     */
    public Object createStub(Class localInterface, com.obnefen.eas.ejb.api.b id, Transaction tx, Dispatcher dispatcher)
        throws Exception
    {
        // The argument order must match the generated constructor (id, tx, dispatcher); exceptions
        // thrown by the constructor arrive wrapped in InvocationTargetException.
        return constructorFor(localInterface).newInstance(new Object[] { id, tx, dispatcher });
    }

    /**
     * Synchronized so that concurrent first calls for one interface generate and define only one
     * class; later calls just read the cached constructor.
     */
    private synchronized Constructor constructorFor(Class localInterface) throws Exception
    {
        Constructor ctor = (Constructor) constructors.get(localInterface);

        if (ctor == null)
        {
            String name = localInterface.getName() + "$$LocalStub" + (counter++);
            byte[] bytes = generate(name, localInterface);
            Class stubClass = new StubLoader(localInterface.getClassLoader()).define(name, bytes);

            ctor = stubClass.getConstructor(new Class[] { com.obnefen.eas.ejb.api.b.class, Transaction.class, Dispatcher.class });
            constructors.put(localInterface, ctor);
            if (log.isDebugEnabled())
                log.debug("generated local stub class " + name);
        }
        return ctor;
    }

    private static byte[] generate(String name, Class localInterface)
    {
        // ACC_SUPER gives invokespecial the modern superclass lookup; the class extends the stub
        // base b and implements the local interface.
        ClassGen cg = new ClassGen(name, STUB_BASE, "<generated>", Const.ACC_PUBLIC | Const.ACC_SUPER,
            new String[] { localInterface.getName() });
        ConstantPoolGen cp = cg.getConstantPool();
        InstructionFactory factory = new InstructionFactory(cg, cp);

        cg.addField(new FieldGen(Const.ACC_PRIVATE | Const.ACC_FINAL, DISPATCHER_TYPE, "dispatcher", cp).getField());

        // constructor (id, tx, dispatcher)
        InstructionList il = new InstructionList();
        Type[] ctorArgs = new Type[] { new ObjectType(com.obnefen.eas.ejb.api.b.class.getName()),
            new ObjectType(Transaction.class.getName()), DISPATCHER_TYPE };

        // Locals are this in slot 0, id in 1, tx in 2 and dispatcher in 3; id and tx go to b's
        // two-argument constructor, which must run before the field store.
        il.append(InstructionConst.ALOAD_0);
        il.append(InstructionConst.ALOAD_1);
        il.append(InstructionConst.ALOAD_2);
        il.append(factory.createInvoke(STUB_BASE, "<init>", Type.VOID, new Type[] { ctorArgs[0], ctorArgs[1] }, Const.INVOKESPECIAL));
        il.append(InstructionConst.ALOAD_0);
        il.append(InstructionFactory.createLoad(DISPATCHER_TYPE, 3));
        il.append(factory.createPutField(name, "dispatcher", DISPATCHER_TYPE));
        il.append(InstructionConst.RETURN);
        addMethod(cg, new MethodGen(Const.ACC_PUBLIC, Type.VOID, ctorArgs, null, "<init>", name, il, cp));

        // getMethods also returns methods inherited from super-interfaces, so each of them gets a
        // dispatching body too.
        Method[] methods = localInterface.getMethods();

        for (int i = 0; i < methods.length; i++)
            addDispatchingMethod(cg, cp, factory, name, methods[i]);

        return cg.getJavaClass().getBytes();
    }

    private static void addDispatchingMethod(ClassGen cg, ConstantPoolGen cp, InstructionFactory factory, String name, Method method)
    {
        Class[] params = method.getParameterTypes();
        Type[] argTypes = new Type[params.length];
        Type returnType = Type.getType(method.getReturnType());
        InstructionList il = new InstructionList();

        for (int i = 0; i < params.length; i++)
            argTypes[i] = Type.getType(params[i]);

        // this.dispatcher.invoke(this, selector, new Object[] { args... })
        il.append(InstructionConst.ALOAD_0);
        il.append(factory.createGetField(name, "dispatcher", DISPATCHER_TYPE));
        il.append(InstructionConst.ALOAD_0);
        // The selector is a constant in the class's pool, so the dispatcher receives the string
        // createMethodSelector built for this method when the stub class was generated.
        il.append(new PUSH(cp, com.obnefen.util.d.createMethodSelector(method).intern()));
        il.append(new PUSH(cp, params.length));
        il.append(factory.createNewArray(Type.OBJECT, (short) 1));

        // Slot 0 holds this; long and double arguments take two slots, so for (int, long, Object)
        // the loads come from slots 1, 2 and 4.
        int slot = 1;

        for (int i = 0; i < params.length; i++)
        {
            il.append(InstructionConst.DUP);
            il.append(new PUSH(cp, i));
            il.append(InstructionFactory.createLoad(argTypes[i], slot));
            if (argTypes[i] instanceof BasicType)
            {
                ObjectType box = boxType((BasicType) argTypes[i]);

                // Primitive arguments are boxed with the wrapper's static valueOf before being
                // stored into the Object[].
                il.append(factory.createInvoke(box.getClassName(), "valueOf", box, new Type[] { argTypes[i] }, Const.INVOKESTATIC));
            }
            il.append(InstructionConst.AASTORE);
            slot += argTypes[i].getSize();
        }

        il.append(factory.createInvoke(DISPATCHER, "invoke", Type.OBJECT, INVOKE_ARGS, Const.INVOKEINTERFACE));

        // For void methods the Object from invoke is discarded, and createReturn then emits a
        // plain RETURN.
        if (returnType == Type.VOID)
        {
            il.append(InstructionConst.POP);
        }
        else if (returnType instanceof BasicType)
        {
            ObjectType box = boxType((BasicType) returnType);

            il.append(factory.createCheckCast(box));
            // E.g. an int result is cast to Integer and unboxed with intValue(); a null result
            // from the dispatcher makes this throw NullPointerException.
            il.append(factory.createInvoke(box.getClassName(), returnType.toString() + "Value", returnType, Type.NO_ARGS, Const.INVOKEVIRTUAL));
        }
        else
        {
            il.append(factory.createCheckCast((ReferenceType) returnType));
        }
        il.append(InstructionFactory.createReturn(returnType));

        // The verifier does not check throws clauses, so any Throwable from invoke propagates
        // unchanged; copying the declared exceptions only keeps the method's signature in line
        // with the interface.
        Class[] exceptions = method.getExceptionTypes();
        MethodGen mg = new MethodGen(Const.ACC_PUBLIC, returnType, argTypes, null, method.getName(), name, il, cp);

        for (int i = 0; i < exceptions.length; i++)
            mg.addException(exceptions[i].getName());
        addMethod(cg, mg);
    }

    private static void addMethod(ClassGen cg, MethodGen mg)
    {
        // Stack and local sizes must be computed from the finished instruction list before
        // getMethod; dispose then frees the list's instruction handles.
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        mg.getInstructionList().dispose();
    }

    /**
     * Only reached for argument or return types that are primitive; void returns are handled
     * before this is called.
     */
    private static ObjectType boxType(BasicType type)
    {
        switch (type.getType())
        {
        case Const.T_BOOLEAN: return new ObjectType("java.lang.Boolean");
        case Const.T_BYTE: return new ObjectType("java.lang.Byte");
        case Const.T_CHAR: return new ObjectType("java.lang.Character");
        case Const.T_SHORT: return new ObjectType("java.lang.Short");
        case Const.T_INT: return new ObjectType("java.lang.Integer");
        case Const.T_LONG: return new ObjectType("java.lang.Long");
        case Const.T_FLOAT: return new ObjectType("java.lang.Float");
        case Const.T_DOUBLE: return new ObjectType("java.lang.Double");
        default: throw new IllegalArgumentException("Not a primitive type: " + type);
        }
    }

    /**
     * Defines stub classes next to the interface they implement; container classes are taken from
     * the loader of this factory.
     */
    static class StubLoader extends ClassLoader
    {
        StubLoader(ClassLoader interfaceLoader)
        {
            // Interfaces loaded by the bootstrap loader report a null loader, so the factory's own
            // loader is the parent then.
            super(interfaceLoader != null ? interfaceLoader : LocalStubFactory.class.getClassLoader());
        }

        /**
         * Called only after the parent fails to find a class, so container types such as b and
         * Dispatcher still resolve when the interface's loader cannot see them.
         */
        protected Class findClass(String className) throws ClassNotFoundException
        {
            return LocalStubFactory.class.getClassLoader().loadClass(className);
        }

        Class define(String className, byte[] bytes)
        {
            return defineClass(className, bytes, 0, bytes.length);
        }
    }
}
