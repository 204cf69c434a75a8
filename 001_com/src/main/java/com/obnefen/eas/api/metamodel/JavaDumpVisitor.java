/*
 * Walks model elements and writes the Java source of a class that rebuilds them through a
 * MetaModelFactory. Each dumped element gets a field named varN, a factory create call, and one
 * setter call per bean property that its model interface can both read and write. A setter that
 * refers to an element not yet dumped is parked in deferredSetters and replayed once that element
 * is dumped. JavaWriter splits the setter statements across methods f1, f2 and so on, and close()
 * writes load(), which calls them in order and returns var0. Call applyTo (or dump for each
 * element) and then close exactly once.
 */
package com.obnefen.eas.api.metamodel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

import com.obnefen.util.dir.DirHandle;

public class JavaDumpVisitor extends MetaModelUniVisitor {

  private static final Category log = Category.getInstance(JavaDumpVisitor.class);

  /**
   * Receives every generated statement; declarations and calls to the numbered methods are
   * buffered inside it until close.
   */
  protected JavaWriter out;
  protected int level;
  /**
   * Suffix counter for generated field names; it increments even for elements that are skipped, so
   * numbering can have gaps.
   */
  protected int varCount = 0;
  protected Object[] noArgs = new Object[0];
  /**
   * Maps each dumped model element to its generated field name; a setter can reference an element
   * only once the element is a key here.
   */
  protected HashMap varMap = new HashMap();
  /**
   * Maps a model element that is not yet dumped to the set of ValueSetters waiting for it.
   * ValueSetter does not override equals, so the same setter is stored once per set by identity.
   */
  protected HashMap deferredSetters = new HashMap();
  protected HashSet importedClasses = new HashSet();
  protected boolean firstTime = true;
  /**
   * Extra class-level lines, written after the whole model is visited.
   */
  protected ArrayList extras = new ArrayList();

  protected String className = "Model";


  /** Dumps the model element to <code>System.out</code> */

  public JavaDumpVisitor() {
    out = new JavaWriter(new PrintWriter(new OutputStreamWriter(System.out)));
  }


  /** Dumps the model element to <code>out</code> */

  public JavaDumpVisitor(PrintWriter out) {
    this.out = new JavaWriter(out);
  }

  public JavaDumpVisitor(PrintWriter out, String cn) {
    this.out = new JavaWriter(out);
    className = cn;
  }


  /**
   * Any setters left in deferredSetters point to elements that were never dumped, so their
   * statements are missing from the output; each one is logged before the writer finishes the
   * class.
   */
  public void close() {
    // Validate.

    for (Iterator iter = deferredSetters.keySet().iterator(); iter.hasNext();) {
      ModelElement mm = (ModelElement)iter.next();
      for (Iterator iter2 = ((Set)deferredSetters.get(mm)).iterator(); iter2.hasNext();) {
        Object vs = iter2.next();
        log.error(vs + " is still waiting for " + mm + ":" + mm.getClass().getName() + " to become serialized");
      }
    }

    out.close();
  }

  public void addExtra(String ctxOut) {
    extras.add(ctxOut);
  }

  /**
   * Runs only before the first element is dumped. The expandClassPath lines go through lOut, so
   * they land at the start of f1 and run before any create call when load() executes.
   */
  protected void writePreample(JavaWriter out, ModelElement mm) {
    out.ctxOut("import java.util.HashMap;");
    out.ctxOut("import com.obnefen.eas.api.metamodel.*;");
    out.ctxOut("import com.obnefen.eas.api.cmp.*;");
    out.ctxOut("");

    out.ctxOut("public class " + className + " implements ModelDump {");
    out.ctxOut("    HashMap tmpMap = null;");
    out.ctxOut("    MetaModelFactory factory;");
    out.ctxOut("    public " + className + "(MetaModelFactory factory) {");
    out.ctxOut("        this.factory = factory;");
    out.ctxOut("    }");


    if (mm instanceof J2EEModule) {
      String[] pathes = ((J2EEModule)mm).getMetaModelFactory().getSpecifiedClassPath();
      for (int i = 0; i < pathes.length; i++) {
        out.lOut("factory.expandClassPath(\"" + pathes[i] + "\");");
      }
    }
  }

  /**
   * Searches from the concrete class up through its superclasses and returns the first interface,
   * in declaration order, that extends ModelElement. Only interfaces declared directly on each
   * class are checked, not their super-interfaces.
   */
  protected Class getModelInterface(ModelElement mm) {
    for (Class c = mm.getClass(); c != null; c = c.getSuperclass()) {
      Class[] interfaces = c.getInterfaces();
      for (int ii=0; ii < interfaces.length; ii++) {
        if (ModelElement.class.isAssignableFrom(interfaces[ii])) {
          return interfaces[ii];
        }
      }
    }
    return null;
  }

  protected HashMap propertyDescriptors = new HashMap();

  /**
   * Caches introspection results per class, because every element of a class shares the same
   * descriptors. Stopping at Object.class leaves out the getClass property.
   */
  protected PropertyDescriptor[] getPropertyDescriptors(Class cls) throws IntrospectionException {
    PropertyDescriptor[] props = (PropertyDescriptor[])propertyDescriptors.get(cls);

    if (props == null) {
      props = Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
      propertyDescriptors.put(cls, props);
    }
    return props;
  }

  public void dump( ModelElement mm ) {
    if ( firstTime ) {
      firstTime = false;
      writePreample( out, mm );
    }

    Class iface = getModelInterface(mm);
    // The name is taken before the interface check, so a rejected element still uses up a number.
    String var = "var" + (varCount++);

    if (iface == null) {
      log.error("Model element " + mm + " does not implement ModelElement");
      return;
    }
    String ifaceName = iface.getName();
    String ifaceShortName = ifaceName.substring(ifaceName.lastIndexOf(".")+1);

    out.declOut("    " + ifaceName + " " + var + ";");
    // The factory method name is derived from the interface's simple name, for example a.b.Foo
    // gives factory.createFoo().
    out.lOut("    " + var + " = factory.create" + ifaceShortName + "();");

    // The element is registered before its properties are written, so a property that points back
    // to the element itself resolves at once instead of being deferred.
    varMap.put(mm, var);
    try {
      PropertyDescriptor[] props = getPropertyDescriptors(mm.getClass());

      for (int ii=0; ii<props.length; ii++) {
        Method read = props[ii].getReadMethod();
        Method write = props[ii].getWriteMethod();
        Class type = props[ii].getPropertyType();

        // Read-only and write-only properties cannot be round-tripped, so they are skipped.
        if (read == null || write == null) continue;

        try {
          // The read method must be no-arg and the write method must take the read return type on
          // the interface itself; properties found only on the implementation class are dropped.
          iface.getMethod(read.getName());
          iface.getMethod(write.getName(), read.getReturnType());
        } catch(NoSuchMethodException ex) {
          if (log.isDebugEnabled()) {
            log.debug("Ignoring property " + props[ii].getName() + " - read/write is not available through meta model interface " + iface.getName());
          }
          continue;
        }

        Object obj = read.invoke(mm, noArgs);

        ValueSetter setter = new ValueSetter(var, type, write, obj);
        // Any exception from run, such as the IllegalArgumentException thrown by toJava, reaches
        // the outer catch and abandons the rest of this element's properties and its deferred
        // setters.
        setter.run();
      }

      // The deferred set is removed before it is replayed. A setter that now waits on some other
      // element re-registers itself under that element.
      Iterator iter = getDeferred(mm);
      if (iter != null) {
        while (iter.hasNext()) {
          ValueSetter vs = (ValueSetter)iter.next();
          vs.run();
        }
      }
    } catch(Exception ex) {
      log.error("Dumping model element", ex);
    }
  }


  /**
   * Holds one pending setter call (target field, setter, declared type, value). run() either emits
   * it or parks itself until the elements it refers to have fields.
   */
  class ValueSetter {

    String varName;
    Method writeMethod;
    Class type;
    Object value;

    ValueSetter(String varName, Class type, Method writeMethod, Object value) {
      this.varName = varName;
      this.writeMethod = writeMethod;
      this.type = type;

      this.value = value;
    }

    public String toString() {
      return "ValueSetter: " + varName + "." + writeMethod.getName() + ", type: \"" + type.getName() + "\", value: \"" + value + "\"";
    }

    String shortName(Class cls) {
      String className = cls.getName();
      String shortName = className.substring(className.lastIndexOf(".")+1);
      return shortName;
    }

    /**
     * Only backslash, double quote and newline are escaped; other characters are copied as they
     * are. For example a"b\ becomes "a\"b\\".
     */
    String wrapString(String str) {
      if (str == null) {
        return "null";
      }

      StringBuffer s = new StringBuffer();
      char[] cs = str.toCharArray();

      s.append('"');
      for (int ii=0; ii<cs.length; ii++) {
        if (cs[ii] == '\\') {
          s.append("\\\\");
        } else if (cs[ii] == '"') {
          s.append("\\\"");
        } else if (cs[ii] == '\n') {
          s.append("\\n");
        } else {
          s.append(cs[ii]);
        }
      }
      s.append('"');

      return s.toString();
    }

    String toJava(Object obj) {
      return toJava(obj.getClass(), obj);
    }

    /**
     * Covers strings, booleans, primitives, numbers and Class. For any other type, if the runtime
     * class differs from the declared type, it retries through toJavaObject with the runtime
     * class; otherwise it throws.
     */
    String toJava(Class cls, Object obj) {

      if (cls == String.class) {
        return wrapString((String)obj);
      }
      if (cls == Boolean.class || cls == Boolean.TYPE) {
        return "" + (((Boolean)obj).booleanValue() ? "true" : "false");
      }

      if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
        return obj.toString();
      }

      if (cls == Class.class) {
        return "factory.loadClass(\"" + ((Class)obj).getName() + "\")";
      }

      if (cls != obj.getClass()) {
        if (log.isDebugEnabled()) {
          log.debug("Don't know how to serialize declared type " + cls.getName() + " of " + obj.toString() + ", trying with actual type " + obj.getClass().getName());
        }

        return toJavaObject(obj);
      } else {
        log.error(("Don't know how to serialize objects of type " + cls.getName()));
        throw new IllegalArgumentException("Don't know how to serialize objects of type " + cls.getName());
      }
    }


    String toJavaObject(Object obj) {
      if (obj == null) {
        return "null";
      }
      return toJavaObject(obj.getClass(), obj);
    }

    /**
     * Map keys and values must be objects, so primitives and wrappers are emitted as constructor
     * calls. For example Integer 5 becomes new Integer(5). Other types fall through to toJava.
     */
    String toJavaObject(Class cls, Object obj) {
      if (cls.isPrimitive()) {
        if (cls == Boolean.TYPE) {
          return "new Boolean(" + obj.toString() + ")";
        }
        if (cls == Byte.TYPE) {
          return "new Byte(" + obj.toString() + ")";
        }
        if (cls == Character.TYPE) {
          return "new Character(" + obj.toString() + ")";
        }
        if (cls == Short.TYPE) {
          return "new Short(" + obj.toString() + ")";
        }
        if (cls == Integer.TYPE) {
          return "new Integer(" + obj.toString() + ")";
        }
        if (cls == Long.TYPE) {
          return "new Long(" + obj.toString() + ")";
        }
        if (cls == Float.TYPE) {
          return "new Float(" + obj.toString() + ")";
        }
        if (cls == Double.TYPE) {
          return "new Double(" + obj.toString() + ")";
        }
      }

      if (cls == Boolean.class) {
        return "new Boolean(" + obj.toString() + ")";
      }
      if (cls == Byte.class) {
        return "new Byte(" + obj.toString() + ")";
      }
      if (cls == Character.class) {
        return "new Character(" + obj.toString() + ")";
      }
      if (cls == Short.class) {
        return "new Short(" + obj.toString() + ")";
      }
      if (cls == Integer.class) {
        return "new Integer(" + obj.toString() + ")";
      }
      if (cls == Long.class) {
        return "new Long(" + obj.toString() + ")";
      }
      if (cls == Float.class) {
        return "new Float(" + obj.toString() + ")";
      }
      if (cls == Double.class) {
        return "new Double(" + obj.toString() + ")";
      }

      return toJava(cls, obj);
    }

    /**
     * Branches are tested in order, so a null value always gives setX(null), whatever the type.
     * Each branch that can bail collects its whole text before printing anything, so a setter that
     * waits on an element emits nothing partial and starts over when replayed.
     */
    void run() {
      if (value == null) {
        out.lOut(varName + "." + writeMethod.getName() + "(null);");
      } else if (Map.class.isAssignableFrom(type)) {
        Map map = (Map)value;

        // Entries are first collected into deferred. If any key or value is an element that has
        // not been dumped yet, the whole map waits and no tmpMap lines are printed. The shared
        // tmpMap field in the generated class is reused for each map.
        Iterator iter = map.entrySet().iterator();
        ArrayList deferred = new ArrayList();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();

          Object k = entry.getKey();
          Object v = entry.getValue();

          String ks;
          String vs;

          if (k instanceof ModelElement) {
            ks = (String)varMap.get(k);

            if (ks == null) {
              addDeferred(this, k);
              return; // We are done here.
            }
          } else {
            ks = toJavaObject(k);
          }

          if (v instanceof ModelElement) {
            vs = (String)varMap.get(v);

            if (vs == null) {
              addDeferred(this, v);
              return; // We are done here.
            }
          } else {
            vs = toJavaObject(v);
          }

          String str = new String("tmpMap.put(" + ks + ", " + vs + ");");

          deferred.add(str);
        }
        out.lOut("tmpMap = new HashMap();");

        for (Iterator iter2 = deferred.iterator(); iter2.hasNext();) {
          out.lOut((String)iter2.next());
        }

        out.lOut(varName + "." + writeMethod.getName() + "(tmpMap);");
      } else if (type == Method.class) {
        Method m = (Method)value;

        Class clazz = m.getDeclaringClass();
        String methodName = m.getName();
        Class[] params = m.getParameterTypes();

        StringBuffer paramsDecl = new StringBuffer();
        for (int ii=0; ii<params.length; ii++) {
          paramsDecl.append("\"" + params[ii].getName() + "\"");
          if (ii < params.length-1) paramsDecl.append(", ");
        }

        // For a method String.substring(int, int) this emits
        // factory.resolveMethod("java.lang.String", "substring", new String[] { "int", "int" }).
        out.lOut(varName + "." + writeMethod.getName() + "(factory.resolveMethod(\"" + clazz.getName() + "\", \"" + m.getName() + "\", new String[] { " + paramsDecl + " }));");
      } else if (ModelElement.class.isAssignableFrom(type)) {
        String localVar = (String)varMap.get(value);

        if (localVar == null) {
          addDeferred(this, value);
          return; // Bail, we are waiting for someone.
        }

        out.lOut(varName + "." + writeMethod.getName() + "(" + localVar + ");");
      } else if (type.isArray() && ModelElement.class.isAssignableFrom(type.getComponentType())) {
        Object[] objects = (Object[])value;

        StringBuffer valueDecl = new StringBuffer();

        for (int ii=0; ii<objects.length; ii++) {
          String localVar = (String)varMap.get(objects[ii]);
          if (localVar == null) {
            addDeferred(this, objects[ii]);
            return; // Bail, we are waiting for someone.
          }
          // The trailing comma is legal in a Java array initializer, so { var3, var4,  } still
          // compiles.
          valueDecl.append(localVar + ", ");
        }

        out.lOut(varName + "." + writeMethod.getName() + "(new " + type.getComponentType().getName() + "[] { " + valueDecl + " });");
      } else if (type.isArray()) {
        Object[] objects = (Object[])value;

        StringBuffer valueDecl = new StringBuffer();

        for (int ii=0; ii<objects.length; ii++) {
          String localVar = toJava(type.getComponentType(), objects[ii]);
          valueDecl.append(localVar + ", ");
        }

        out.lOut(varName + "." + writeMethod.getName() + "(new " + type.getComponentType().getName() + "[] { " + valueDecl + " });");

      } else if (WebApplication.TagLibLoader.class.isAssignableFrom(type)) {
        // The loader is rebuilt by class name through its no-arg constructor, so any state the
        // value holds is not carried over.
        out.lOut(varName + "." + writeMethod.getName() + "((WebApplication.TagLibLoader)java.lang.Class.forName(\"" + value.getClass().getName() + "\").newInstance());");
      } else if (MetaModelFactory.class.isAssignableFrom(type)) {
        // Skip it.
      } else if (DirHandle.class.isAssignableFrom(type)) {
        // Skip it.
      } else {
        // Try this as a primitive.
        String tmp = toJava(type, value);
        if (tmp != null) {
          out.lOut(varName + "." + writeMethod.getName() + "(" + tmp + ");");
        }
      }
    }
  }

  /**
   * Adds setter vs to the waiting set of element k, creating the set on first use.
   */
  void addDeferred(ValueSetter vs, Object k) {
    if (k == null) {
      throw new IllegalArgumentException("modelElement is null");
    }
    Set ls = (Set)deferredSetters.get(k);
    if (ls == null) {
      ls = new HashSet();
      deferredSetters.put(k, ls);
    }

    ls.add(vs);
  }

  /**
   * Removing the entry, rather than only reading it, keeps a replayed setter from running twice
   * and leaves in the map only the setters still unresolved when close runs.
   */
  Iterator getDeferred(ModelElement key) {
    Set valueList = (Set)deferredSetters.remove(key);
    if (valueList == null) {
      return null;
    } else {
      return valueList.iterator();
    }
  }

  /**
   * Extras are written with ctxOut after the visit, so they close the open numbered method and
   * appear as class-level members.
   */
  public void applyTo(Namespace namespace) {
    namespace.accept(this);
    Iterator iter = extras.iterator();
    while (iter.hasNext()) {
      out.ctxOut((String)iter.next());
    }
    close();
  }

  public void uniVisit( ModelElement mm ) {
    dump( mm );
  }

  /**
   * Setter statements go into numbered no-arg methods. A call to each finished method is buffered
   * for load(), and field declarations are buffered until close, so in the output they follow
   * load().
   */
  class JavaWriter {
    PrintWriter printWriter;
    /**
     * With the pre-increment check, f1 holds 249 statements and each later method holds 250,
     * unless ctxOut resets the count earlier.
     */
    int maxLines = 250;
    int lines = 0;
    boolean pendingFunc = false;
    int blockCount = 0;
    ArrayList postBuf = new ArrayList(),
    declBuf = new ArrayList();

    public JavaWriter(PrintWriter writer) {
      printWriter = writer;
    }

    /**
     * Class-level text must not land inside a method body, so any open numbered method is closed
     * first.
     */
    public void ctxOut(String str) {
      flush();
      printWriter.println(str);
    }

    public void postOut(String str) {
      postBuf.add(str);
    }

    public void declOut(String str) {
      declBuf.add(str);
    }

    public void lOut(String str) {
      // Resets the counter and closes the full method; the next check then opens a new one.
      if (++lines == maxLines) flush();
      if (!pendingFunc) startJavaFunc();
      printWriter.println("        " + str);
    }

    public void flush() {
      // Close a function
      lines = 0;
      if (pendingFunc) {
        endJavaFunc();
      }
    }

    /**
     * Closes the last open method, then writes load(), which calls f1, f2 and so on in the order
     * they were finished and returns var0, the field of the first dumped element. The buffered
     * field declarations and the closing brace follow, and then the underlying writer is closed.
     */
    public void close() {
      flush();

      printWriter.println("    public Namespace load() throws Exception {");

      Iterator iter;
      iter = postBuf.iterator();
      while (iter.hasNext())
        printWriter.println((String)iter.next());

      printWriter.println("        return var0;");
      printWriter.println("    }");

      iter = declBuf.iterator();
      while (iter.hasNext())
        printWriter.println((String)iter.next());

      printWriter.println("}");
      printWriter.close();
    }

    protected void startJavaFunc() {
      printWriter.println("    void f" + (++blockCount) + "() throws Exception {");
      pendingFunc = true;
    }

    protected void endJavaFunc() {
      // The call is recorded in postBuf, so load() runs the methods in the same order the
      // statements were written.
      postOut("        f" + blockCount + "();");
      printWriter.println("    }");
      pendingFunc = false;
    }

  }
}
