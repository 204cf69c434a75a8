/*
 * Serves the jsp:getProperty, jsp:setProperty and property="*" actions through JavaBeans
 * introspection. Each public method finds the PropertyDescriptor by exact name through
 * getDescriptor, which caches the descriptor array per bean class in this instance. It then calls
 * the read or write method through invoke, so reflection failures all arrive as JspException.
 * Before a write, a String value is converted with convert and a String array element by element
 * with convertArray. The cache is a plain HashMap without locking.
 */
package com.obnefen.eas.servlet;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Reads and writes bean properties for the getProperty and setProperty actions of a page. The
 * property descriptors of each bean class are looked up once per page invocation.
 */
public class BeanIntrospector
{
	/**
	 * Keyed by bean class; the value is the whole array that Introspector returned for that class.
	 */
	private HashMap descriptors = new HashMap();

	private PropertyDescriptor[] getDescriptors(Class cls) throws JspException
	{
		PropertyDescriptor[] pds = (PropertyDescriptor[]) descriptors.get(cls);
		if (pds == null) {
			try {
				// Introspector includes inherited properties, and also the read-only "class"
				// property that comes from Object.getClass.
				pds = Introspector.getBeanInfo(cls).getPropertyDescriptors();
			}
			catch (IntrospectionException e) {
				// Only the message of the IntrospectionException is kept; the exception itself is
				// not attached as a cause.
				throw new JspException("Cannot introspect " + cls.getName() + ": " + e.getMessage());
			}
			descriptors.put(cls, pds);
		}
		return pds;
	}

	private PropertyDescriptor getDescriptor(Object bean, String property) throws JspException
	{
		// A null bean is reported here, so the bean.getClass() calls in the callers' error
		// messages never see null.
		if (bean == null)
			throw new JspException("Bean for property \"" + property + "\" not found");
		PropertyDescriptor[] pds = getDescriptors(bean.getClass());
		for (int i = 0; i < pds.length; i++) {
			// Names are compared exactly, so case must match the bean name, e.g. "firstName" for
			// getFirstName.
			if (property.equals(pds[i].getName()))
				return pds[i];
		}
		// Null means no such property; each caller turns it into its own message, or skips the
		// parameter in handleSetProperties.
		return null;
	}

	private static Object invoke(Method m, Object bean, Object[] args) throws JspException
	{
		try {
			return m.invoke(bean, args);
		}
		catch (InvocationTargetException e) {
			// The exception thrown by the getter or setter itself is unwrapped and attached as the
			// root cause.
			Throwable t = e.getTargetException();
			throw new JspException("Property method " + m.getName() + " failed: " + t, t);
		}
		catch (IllegalAccessException e) {
			throw new JspException("Property method " + m.getName() + " not accessible", e);
		}
	}

	/**
	 * Returns the property value as the getProperty action prints it.
	 */
	public Object handleGetProperty(Object bean, String property) throws JspException
	{
		PropertyDescriptor pd = getDescriptor(bean, property);
		if (pd == null || pd.getReadMethod() == null)
			throw new JspException("Cannot find a method to read property \"" + property + "\" in a bean of type "
					+ bean.getClass().getName());
		// A primitive result comes back boxed from Method.invoke, e.g. an int getter yields an
		// Integer.
		return invoke(pd.getReadMethod(), bean, new Object[0]);
	}

	/**
	 * Sets the property; a String value is converted to the property type.
	 */
	public void handleSetProperty(Object bean, String property, Object value) throws JspException
	{
		PropertyDescriptor pd = getDescriptor(bean, property);
		if (pd == null || pd.getWriteMethod() == null)
			throw new JspException("Cannot find a method to write property \"" + property + "\" in a bean of type "
					+ bean.getClass().getName());
		Class type = pd.getPropertyType();
		Object converted;
		// A String[] given to a non-array property uses only its first element, e.g. {"5","6"}
		// sets an int property to 5; any other value, including an already converted array, is
		// passed on unchanged.
		if (value instanceof String)
			converted = convert((String) value, type, property);
		else if (value instanceof String[] && !type.isArray())
			converted = convert(((String[]) value)[0], type, property);
		else
			converted = value;
		// The setter gets exactly one argument; Method.invoke unboxes a wrapper value for a
		// primitive parameter.
		invoke(pd.getWriteMethod(), bean, new Object[] { converted });
	}

	/**
	 * Sets every property that a request parameter of the same name gives a non-empty value; an
	 * array property takes all values of the parameter.
	 */
	public void handleSetProperties(Object bean, ServletRequest request) throws JspException
	{
		// Parameter names with no writable property of the same name are ignored, not reported.
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			PropertyDescriptor pd = getDescriptor(bean, name);
			if (pd == null || pd.getWriteMethod() == null)
				continue;
			String[] values = request.getParameterValues(name);
			// An empty first value skips the whole parameter, so a blank form field leaves the
			// bean's current value untouched.
			if (values == null || values.length == 0 || values[0] == null || values[0].length() == 0)
				continue;
			// The converted array is not a String, so handleSetProperty passes it to the setter
			// without converting it again.
			if (pd.getPropertyType().isArray())
				handleSetProperty(bean, name, convertArray(values, pd.getPropertyType().getComponentType(), name));
			else
				handleSetProperty(bean, name, values[0]);
		}
	}

	private Object convertArray(String[] values, Class componentType, String property) throws JspException
	{
		// Works for primitive component types too, since Array.set unwraps the converted wrapper,
		// e.g. {"1","2"} fills an int[] of length 2.
		Object array = Array.newInstance(componentType, values.length);
		for (int i = 0; i < values.length; i++)
			Array.set(array, i, convert(values[i], componentType, property));
		return array;
	}

	/**
	 * Converts a String as the setProperty action requires: valueOf for primitive and wrapper
	 * types, the property editor otherwise.
	 */
	Object convert(String s, Class type, String property) throws JspException
	{
		try {
			if (type == String.class || type == Object.class)
				return s;
			// Boolean.valueOf gives true only for "true" in any case; "yes" or "1" give false
			// without an error.
			if (type == boolean.class || type == Boolean.class)
				return Boolean.valueOf(s);
			if (type == byte.class || type == Byte.class)
				return Byte.valueOf(s);
			if (type == short.class || type == Short.class)
				return Short.valueOf(s);
			if (type == int.class || type == Integer.class)
				return Integer.valueOf(s);
			if (type == long.class || type == Long.class)
				return Long.valueOf(s);
			if (type == float.class || type == Float.class)
				return Float.valueOf(s);
			if (type == double.class || type == Double.class)
				return Double.valueOf(s);
			// An empty String gives the zero character instead of failing.
			if (type == char.class || type == Character.class)
				return new Character(s.length() > 0 ? s.charAt(0) : (char) 0);
		}
		catch (NumberFormatException e) {
			// Only number parsing errors are caught, e.g. "abc" for an int property.
			throw new JspException("Cannot convert \"" + s + "\" for property \"" + property + "\"");
		}
		// Any other type goes to its registered PropertyEditor; an IllegalArgumentException from
		// setAsText is not caught here and reaches the caller as it is.
		PropertyEditor editor = PropertyEditorManager.findEditor(type);
		if (editor == null)
			throw new JspException("Cannot convert \"" + s + "\" to " + type.getName() + " for property \"" + property + "\"");
		editor.setAsText(s);
		return editor.getValue();
	}
}
