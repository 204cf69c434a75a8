/*
 * Exposes any object as a JMX DynamicMBean through reflection. Metadata comes from introspecting a
 * given type and is cached in a map shared by all instances and keyed by that type. Attribute
 * reads, attribute writes and operations are first checked or resolved by name. They are then
 * invoked on the wrapped object's runtime class, with attribute names turned into is, get or set
 * method names. Operation signatures arrive as type-name strings and are mapped to classes, with
 * primitive names taken from a fixed table. The attribute and operation methods rely on the
 * two-argument constructor having set the object, type and metadata.
 */
package com.obnefen.eas.domainmanager.kernlet;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ReflectionException;

public class ReflectiveDynamicMBean
  implements DynamicMBean, NotificationBroadcaster
{
  Object ref;
  Class mbeanType;
  MBeanInfo mbeanInfo;
  /**
   * Shared by every instance. It is guarded by synchronizing on the map itself, because the
   * get-then-put in the constructor is a compound step that the Hashtable's own per-call locking
   * does not cover.
   */
  static Map mbeanInfoMap = new Hashtable();

  public ReflectiveDynamicMBean() {
  }

  public ReflectiveDynamicMBean(Object ref, Class mbeanType)
    throws NotCompliantMBeanException
  {
    this.ref = ref;
    this.mbeanType = mbeanType;
    // Holding the lock across lookup and insert means a type is introspected at most once, even
    // when several instances are built at the same time.
    synchronized (mbeanInfoMap) {
      this.mbeanInfo = ((MBeanInfo)mbeanInfoMap.get(mbeanType));
      if (this.mbeanInfo == null) {
        this.mbeanInfo = j.introspect(mbeanType);
        mbeanInfoMap.put(mbeanType, this.mbeanInfo);
      }
    }
  }

  public Object getAttribute(String name)
    throws AttributeNotFoundException, MBeanException, ReflectionException
  {
    Object result = null;
    MBeanAttributeInfo info = findMBeanAttributeInfo(name);
    Object value;
    if (info != null) {
      if (info.isReadable())
      {
        // The attribute name is appended verbatim, so it must match the method suffix's case:
        // attribute "Running" with isIs set calls isRunning(), otherwise getRunning().
        if (info.isIs()) value = invokeReaderMethod(new StringBuffer("is").append(name).toString());
        else {
          value = invokeReaderMethod(new StringBuffer("get").append(name).toString());
        }
      }
      else {
        // The MBeanException carries a null cause; the message alone tells the caller why the read
        // was refused.
        throw new MBeanException(null, new StringBuffer("The attribute ").append(name).append(" is not readable").toString());
      }
    }
    else
    {
      throw new AttributeNotFoundException();
    }

    return value;
  }

  Object invokeReaderMethod(String methodName)
    throws ReflectionException
  {
    try
    {
      // The lookup uses the wrapped object's runtime class, not the introspected type. Any
      // failure, including an exception thrown by the getter itself, reaches the caller as a
      // ReflectionException.
      Method method = this.ref.getClass().getMethod(methodName, new Class[0]);

      return method.invoke(this.ref, new Object[0]);
    }
    catch (Exception e) {
      throw new ReflectionException(e);
    }
  }

  MBeanAttributeInfo findMBeanAttributeInfo(String name)
  {
    MBeanAttributeInfo[] attrInfos = this.mbeanInfo.getAttributes();
    for (int i = 0; i < attrInfos.length; i++) {
      // Linear, case-sensitive scan of the cached metadata; the first attribute with an equal name
      // wins, and null means the attribute is unknown.
      if (name.equals(attrInfos[i].getName())) {
        return attrInfos[i];
      }
    }
    return null;
  }

  public AttributeList getAttributes(String[] names)
  {
    if (names == null) {
      throw new IllegalArgumentException("null arg");
    }
    AttributeList list = new AttributeList();
    for (int i = 0; i < names.length; i++) {
      try {
        // A name whose read throws a JMException is left out silently, so the returned list can be
        // shorter than the input array.
        list.add(new Attribute(names[i], getAttribute(names[i])));
      }
      catch (JMException e)
      {
      }
    }
    return list;
  }

  public MBeanInfo getMBeanInfo()
  {
    return this.mbeanInfo;
  }

  public Object invoke(String operationName, Object[] args, String[] sig)
    throws MBeanException, ReflectionException
  {
    Class[] argClasses = new Class[sig.length];
    // The index is declared outside the loop so that the catch below can name the signature entry
    // that failed to load.
    int i = 0;
    try
    {
      for (; i < sig.length; i++) {
        argClasses[i] = findClass(sig[i]);
      }
    }
    catch (Exception e) {
      throw new ReflectionException(e, new StringBuffer("Failed to load param type class=").append(sig[i]).toString());
    }

    Method method = null;
    try {
      // Needs an exact match on the resolved parameter classes; a signature naming a supertype of
      // the declared parameter will not find the method.
      method = this.ref.getClass().getMethod(operationName, argClasses);
    }
    catch (Exception e) {
      throw new ReflectionException(e, new StringBuffer("Failed to resolve method ").append(operationName).toString());
    }

    Object result = null;
    try {
      // An exception thrown by the target method arrives wrapped by reflection and is rethrown as
      // a ReflectionException naming the operation and the MBean type.
      result = method.invoke(this.ref, args);
    }
    catch (Exception e) {
      ReflectionException re = new ReflectionException(e, new StringBuffer("Failed to invoke ").append(operationName).append(" on ").append(this.mbeanType).toString());

      re.initCause(e);

      throw re;
    }

    return result;
  }

  /**
   * Maps primitive keywords such as "int" to their Class objects, because Class.forName cannot
   * load primitive names. It is declared before the static block that fills it, so it exists when
   * that block runs.
   */
  static final Map PRIMITIVE_CLASSES = new HashMap();

  private Class findClass(String className) throws ClassNotFoundException {
    if (PRIMITIVE_CLASSES.containsKey(className)) {
      return (Class)PRIMITIVE_CLASSES.get(className);
    }

    // Resolves the name without initializing the class and uses this class's loader, not the
    // wrapped object's.
    return Class.forName(className, false, getClass().getClassLoader());
  }

  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
  {
    MBeanAttributeInfo info = findMBeanAttributeInfo(attribute.getName());
    if (info != null) {
      if (info.isWritable())
      {
        // The setter's parameter type comes from the attribute's declared type name: attribute
        // "Count" of type "int" resolves to setCount(int) through the primitive table.
        invokeSetterMethod(new StringBuffer("set").append(attribute.getName()).toString(), info.getType(), attribute.getValue());
      }
      else
      {
        throw new MBeanException(null, new StringBuffer("The attribute ").append(attribute.getName()).append(" is not writeable").toString());
      }
    }
    else
    {
      throw new AttributeNotFoundException();
    }
  }

  void invokeSetterMethod(String setterName, String argClassName, Object arg)
    throws ReflectionException, MBeanException
  {
    Method method = null;
    Class argClass = null;
    try {
      argClass = findClass(argClassName);
    }
    catch (Exception e)
    {
      throw new MBeanException(e, "Failed to resolve the type of an argument to setAttribute");
    }
    try
    {
      method = this.ref.getClass().getMethod(setterName, new Class[] { argClass });

      // The value is passed as given; for a primitive parameter, reflection unboxes a matching
      // wrapper, and a mismatched value fails as a ReflectionException.
      method.invoke(this.ref, new Object[] { arg });
    }
    catch (Exception e) {
      throw new ReflectionException(e);
    }
  }

  public AttributeList setAttributes(AttributeList list)
  {
    if (list == null) {
      throw new IllegalArgumentException("argument to setAttribute() was null");
    }
    // Only attributes whose setAttribute call succeeded are copied here; any failure drops that
    // attribute from the result without signalling it.
    AttributeList newList = new AttributeList();
    Iterator i = list.iterator();
    while (i.hasNext())
    {
      try {
        Attribute attribute = (Attribute)i.next();
        setAttribute(attribute);
        newList.add(attribute);
      }
      catch (Exception exc)
      {
      }
    }
    return newList;
  }

  public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
  {
  }

  public void removeNotificationListener(NotificationListener listener)
  {
  }

  public MBeanNotificationInfo[] getNotificationInfo()
  {
    // An empty array advertises no notification types.
    return new MBeanNotificationInfo[0];
  }

  static
  {
    // Covers the eight primitive keywords; any other name, including "void", falls through to
    // Class.forName.
    Map m = PRIMITIVE_CLASSES;
    m.put("boolean", Boolean.TYPE);
    m.put("byte", Byte.TYPE);
    m.put("char", Character.TYPE);
    m.put("short", Short.TYPE);
    m.put("int", Integer.TYPE);
    m.put("long", Long.TYPE);
    m.put("float", Float.TYPE);
    m.put("double", Double.TYPE);
  }
}
