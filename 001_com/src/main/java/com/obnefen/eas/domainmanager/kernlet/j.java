/*
 * Reads a class by reflection into an MBeanInfo. Public instance methods are sorted by getter,
 * is-getter and setter shape into per-name three-slot arrays, and every other method becomes an
 * operation. Each name is then turned into one MBeanAttributeInfo, and a setter whose type differs
 * from its reader's is moved to the operations. The result has no constructors or notifications,
 * and its descriptions are null except for the operations'.
 */
package com.obnefen.eas.domainmanager.kernlet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;

/**
 * Builds the MBeanInfo of a management type the way standard MBeans are read: public
 * <code>getX()</code>/<code>isX()</code> without parameters and <code>setX(v)</code> with one
 * make attribute X, every other public method is an operation.
 */
public class j
{
  public static MBeanInfo introspect(Class type)
    throws NotCompliantMBeanException
  {
    if (type == null) {
      throw new NotCompliantMBeanException("No MBean type");
    }

    // name -> {getter, isGetter, setter}
    Map attributes = new TreeMap();
    List operations = new ArrayList();

    Method[] methods = type.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      // Methods of Object are skipped, so getClass does not become an attribute named Class.
      if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
        continue;
      }
      String name = m.getName();
      Class[] params = m.getParameterTypes();
      Class ret = m.getReturnType();

      // A bare get, is or set, a getter with parameters, or a setter with a return value falls
      // through to the operations.
      if (name.startsWith("get") && name.length() > 3 && params.length == 0 && ret != Void.TYPE) {
        attribute(attributes, name.substring(3))[0] = m;
      } else if (name.startsWith("is") && name.length() > 2 && params.length == 0
          && (ret == Boolean.TYPE || ret == Boolean.class)) {
        attribute(attributes, name.substring(2))[1] = m;
      } else if (name.startsWith("set") && name.length() > 3 && params.length == 1 && ret == Void.TYPE) {
        attribute(attributes, name.substring(3))[2] = m;
      } else {
        // The operation's description is its name.
        operations.add(new MBeanOperationInfo(name, m));
      }
    }

    List attrInfos = new ArrayList();
    for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      Method[] acc = (Method[]) e.getValue();
      // When both getX and isX exist, getX reads the attribute and isX is listed nowhere.
      Method reader = acc[0] != null ? acc[0] : acc[1];
      Method writer = acc[2];
      // Every entry holds at least one accessor, so writer is non-null whenever reader is null.
      String attrType = reader != null ? reader.getReturnType().getName() : writer.getParameterTypes()[0].getName();
      // For example, int getPort() with setPort(String): attrType is int, setPort becomes an
      // operation, and Port is read-only.
      if (reader != null && writer != null && !writer.getParameterTypes()[0].getName().equals(attrType)) {
        // A setter of another type is an operation, not the attribute's writer.
        operations.add(new MBeanOperationInfo(writer.getName(), writer));
        writer = null;
      }
      // The last flag is true only for an attribute read through isX alone.
      attrInfos.add(new MBeanAttributeInfo((String) e.getKey(), attrType, null,
          reader != null, writer != null, acc[0] == null && acc[1] != null));
    }

    return new MBeanInfo(type.getName(), null,
        (MBeanAttributeInfo[]) attrInfos.toArray(new MBeanAttributeInfo[0]),
        new MBeanConstructorInfo[0],
        (MBeanOperationInfo[]) operations.toArray(new MBeanOperationInfo[0]),
        new MBeanNotificationInfo[0]);
  }

  static Method[] attribute(Map attributes, String name)
  {
    // A later method for the same slot, such as an overloaded setter, replaces the earlier one,
    // following getMethods' unspecified order.
    Method[] acc = (Method[]) attributes.get(name);
    if (acc == null) {
      acc = new Method[3];
      attributes.put(name, acc);
    }
    return acc;
  }
}
