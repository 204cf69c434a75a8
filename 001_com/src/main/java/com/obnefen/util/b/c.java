/*
 * Builds a subclass of a given class at runtime with BCEL and defines it through a new child class
 * loader. The made class carries two public static fields, the handler array and the factory,
 * which make sets by reflection once the class is defined, plus a private per-instance handler
 * field. Its constructor runs the superclass no-argument constructor and then stores the factory's
 * stub handler; getStubHandler returns that field. Each generated method boxes its arguments into
 * an Object[], calls invokeMethod on the handler and unboxes or casts the result. Instances must
 * only be created after make returns, because the constructor reads the factory field that make
 * sets last.
 */
package com.obnefen.util.b;

import java.lang.reflect.Method;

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

/**
 * Makes stub classes: a subclass of a given class in which each abstract method passes its call
 * to the instance's stub handler, as <code>handler.invoke(this, handlers[i], args)</code> through
 * the given invoke method. The stub handler of an instance comes from the factory when the
 * instance is created.
 */
public class c {

  private static final String HANDLERS = "_handlers";
  private static final String FACTORY = "_factory";
  private static final String HANDLER = "_stubHandler";
  private static final ArrayType OBJECT_ARRAY = new ArrayType(Type.OBJECT, 1);

  /** The stub handler of an instance of a made class. */
  public static Object getStubHandler(b stub) {
    return stub.getStubHandler();
  }

  /**
   * Makes a subclass of superClass in package packageName, defined by a class loader below
   * loader. Each abstract method is implemented by a call of invokeMethod on the stub handler
   * with the instance, the method's handler (handlers[i] for abstractMethods[i]) and the
   * arguments; each method declares the given exceptions beside its own.
   */
  public static Class make(ClassLoader loader, Class superClass, Class[] exceptions, a[] abstractMethods,
      Method[] methods, Object[] handlers, Method invokeMethod, String packageName, d factory) {
    String name = superClass.getName();
    // The stub keeps the superclass's simple name and takes the given package, so "com.x.Order"
    // with packageName "p" becomes "p.OrderStub".
    name = packageName + "." + name.substring(name.lastIndexOf('.') + 1) + "Stub";
    String handlerClass = invokeMethod.getDeclaringClass().getName();
    Class[] invokeParams = invokeMethod.getParameterTypes();

    // Declaring interface b lets getStubHandler(b) reach the generated getStubHandler.
    ClassGen cg = new ClassGen(name, superClass.getName(), "<generated>",
        Const.ACC_PUBLIC | Const.ACC_SUPER, new String[] { b.class.getName() });
    ConstantPoolGen cp = cg.getConstantPool();
    InstructionFactory f = new InstructionFactory(cg, cp);
    cg.addField(new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC, OBJECT_ARRAY, HANDLERS, cp).getField());
    cg.addField(new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC, new ObjectType(d.class.getName()), FACTORY, cp).getField());
    cg.addField(new FieldGen(Const.ACC_PRIVATE, Type.OBJECT, HANDLER, cp).getField());

    // constructor: super(), then this._stubHandler = _factory.getStubHandler()
    InstructionList il = new InstructionList();
    // Calls super() with no arguments, so superClass needs a no-argument constructor the subclass
    // can reach.
    il.append(InstructionConst.ALOAD_0);
    il.append(f.createInvoke(superClass.getName(), "<init>", Type.VOID, Type.NO_ARGS, Const.INVOKESPECIAL));
    // This reference is pushed before the factory so putfield finds it under the handler value.
    il.append(InstructionConst.ALOAD_0);
    il.append(f.createGetStatic(name, FACTORY, new ObjectType(d.class.getName())));
    il.append(f.createInvoke(d.class.getName(), "getStubHandler", Type.OBJECT, Type.NO_ARGS, Const.INVOKEVIRTUAL));
    il.append(f.createPutField(name, HANDLER, Type.OBJECT));
    il.append(InstructionConst.RETURN);
    addMethod(cg, new MethodGen(Const.ACC_PUBLIC, Type.VOID, Type.NO_ARGS, null, "<init>", name, il, cp));

    il = new InstructionList();
    il.append(InstructionConst.ALOAD_0);
    il.append(f.createGetField(name, HANDLER, Type.OBJECT));
    il.append(InstructionConst.ARETURN);
    addMethod(cg, new MethodGen(Const.ACC_PUBLIC, Type.OBJECT, Type.NO_ARGS, null, "getStubHandler", name, il, cp));

    // Method i reads handlers[i], so handlers must have at least as many elements as
    // abstractMethods.
    for (int i = 0; i < abstractMethods.length; i++) {
      Class[] paramClasses = abstractMethods[i].getParameterTypes();
      Type[] params = Type.getTypes(paramClasses);
      Type ret = Type.getType(abstractMethods[i].getReturnType());
      il = new InstructionList();
      il.append(InstructionConst.ALOAD_0);
      il.append(f.createGetField(name, HANDLER, Type.OBJECT));
      // The handler field is typed Object and must be cast to invokeMethod's declaring class
      // before invokevirtual.
      il.append(f.createCheckCast(new ObjectType(handlerClass)));
      il.append(InstructionConst.ALOAD_0);
      il.append(f.createGetStatic(name, HANDLERS, OBJECT_ARRAY));
      il.append(new PUSH(cp, i));
      il.append(InstructionConst.AALOAD);
      // invokeMethod's second parameter must be a reference type that handlers[i] can be cast to.
      il.append(f.createCheckCast((ReferenceType) Type.getType(invokeParams[1])));
      il.append(new PUSH(cp, params.length));
      il.append(f.createNewArray(Type.OBJECT, (short) 1));
      // Slot 0 holds this; long and double take two slots, so parameters (long, int) load from
      // slots 1 and 3.
      int slot = 1;
      for (int j = 0; j < params.length; j++) {
        // DUP keeps the array on the stack for this store and for the next element.
        il.append(InstructionConst.DUP);
        il.append(new PUSH(cp, j));
        il.append(InstructionFactory.createLoad(params[j], slot));
        // Primitives are boxed with Wrapper.valueOf, since the array holds only references.
        if (params[j] instanceof BasicType) {
          String wrapper = wrapper(paramClasses[j]);
          il.append(f.createInvoke(wrapper, "valueOf", new ObjectType(wrapper), new Type[] { params[j] },
              Const.INVOKESTATIC));
        }
        il.append(InstructionConst.AASTORE);
        slot += params[j].getSize();
      }
      // The call descriptor comes from invokeMethod, so its parameters must accept the handler,
      // handlers[i] and the Object[] in that order.
      il.append(f.createInvoke(handlerClass, invokeMethod.getName(), Type.getType(invokeMethod.getReturnType()),
          Type.getTypes(invokeParams), Const.INVOKEVIRTUAL));
      if (ret == Type.VOID) {
        // A void method drops the value the invoke call left on the stack.
        il.append(InstructionConst.POP);
      } else if (ret instanceof BasicType) {
        String wrapper = wrapper(abstractMethods[i].getReturnType());
        il.append(f.createCheckCast(new ObjectType(wrapper)));
        // The unboxing name is the primitive name plus "Value": int gives intValue, boolean gives
        // booleanValue.
        il.append(f.createInvoke(wrapper, abstractMethods[i].getReturnType().getName() + "Value", ret, Type.NO_ARGS,
            Const.INVOKEVIRTUAL));
      } else if (!ret.equals(Type.OBJECT)) {
        il.append(f.createCheckCast((ReferenceType) ret));
      }
      il.append(InstructionFactory.createReturn(ret));
      MethodGen mg = new MethodGen(Const.ACC_PUBLIC, ret, params, null, abstractMethods[i].getName(), name, il, cp);
      Class[] thrown = abstractMethods[i].getExceptionTypes();
      for (int j = 0; j < thrown.length; j++) {
        mg.addException(thrown[j].getName());
      }
      // The shared exceptions are added after the method's own ones, to every generated method.
      for (int j = 0; j < exceptions.length; j++) {
        mg.addException(exceptions[j].getName());
      }
      addMethod(cg, mg);
    }

    byte[] bytes = cg.getJavaClass().getBytes();
    // Each call defines the class in a new loader, so two calls with the same names give two
    // distinct classes.
    Class stubClass = new Loader(loader).define(name, bytes);
    try {
      // Until these two fields are set they are null, so no instance may be made before this
      // point.
      stubClass.getField(HANDLERS).set(null, handlers);
      stubClass.getField(FACTORY).set(null, factory);
    } catch (Exception ex) {
      throw new IllegalStateException("cannot make stub class of " + superClass.getName() + ": " + ex);
    }
    return stubClass;
  }

  private static void addMethod(ClassGen cg, MethodGen mg) {
    // The maximum stack and local sizes must be computed before getMethod builds the method.
    mg.setMaxStack();
    mg.setMaxLocals();
    cg.addMethod(mg.getMethod());
    mg.getInstructionList().dispose();
  }

  /**
   * int and char are special cases because capitalizing their names does not give the wrapper
   * name; for example "long" gives "java.lang.Long".
   */
  private static String wrapper(Class primitive) {
    if (primitive == Integer.TYPE) {
      return "java.lang.Integer";
    }
    if (primitive == Character.TYPE) {
      return "java.lang.Character";
    }
    String name = primitive.getName();
    return "java.lang." + Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * Makes the protected defineClass reachable from make.
   */
  static class Loader extends ClassLoader {

    Loader(ClassLoader parent) {
      super(parent);
    }

    Class define(String name, byte[] bytes) {
      return defineClass(name, bytes, 0, bytes.length);
    }
  }
}
