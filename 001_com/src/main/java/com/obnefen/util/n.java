package com.obnefen.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * Property helpers: reading property files whose values refer to other properties as
 * <code>${name}</code>, and setting bean properties from configured values.
 */
public class n
{
    static final Category log = Category.getInstance(n.class);

    /** Deepest nesting of <code>${name}</code> references followed before giving up. */
    static final int MAX_DEPTH = 32;

    private n()
    {
    }

    /**
     * Reads the file and expands <code>${name}</code> references in its values, see
     * {@link #load(File, Properties, boolean)}.
     */
    public static Properties load(File file, Properties context)
    {
        return load(file, context, true);
    }

    /**
     * Reads a property file. When expand is set, each <code>${name}</code> in a value is replaced
     * by the value of name in the same file, else in context, else in the system properties; a
     * reference found nowhere is left as it stands. Only the file's own keys are returned, so the
     * caller decides what they are put over. A file that cannot be read gives empty properties.
     */
    public static Properties load(File file, Properties context, boolean expand)
    {
        Properties fileProps = new Properties();

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            fileProps.load(in);
        } catch (IOException ex) {
            log.error("Unable to read " + file.getPath() + ": " + ex.getMessage());
            return fileProps;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }

        if (!expand) {
            return fileProps;
        }

        Properties result = new Properties();
        Enumeration keys = fileProps.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            result.setProperty(key, expand(fileProps.getProperty(key), fileProps, context, 0));
        }
        return result;
    }

    static String expand(String value, Properties own, Properties context, int depth)
    {
        if (value == null || depth > MAX_DEPTH) {
            return value;
        }

        StringBuffer buf = new StringBuffer();
        int pos = 0;
        while (true) {
            int start = value.indexOf("${", pos);
            if (start == -1) {
                break;
            }
            int end = value.indexOf('}', start + 2);
            if (end == -1) {
                break;
            }
            buf.append(value.substring(pos, start));

            String name = value.substring(start + 2, end);
            String replacement = own.getProperty(name);
            if (replacement != null) {
                replacement = expand(replacement, own, context, depth + 1);
            } else if (context != null && context.getProperty(name) != null) {
                replacement = context.getProperty(name);
            } else {
                replacement = System.getProperty(name);
            }

            if (replacement != null) {
                buf.append(replacement);
            } else {
                buf.append(value.substring(start, end + 1));
            }
            pos = end + 1;
        }
        buf.append(value.substring(pos));
        return buf.toString();
    }

    /**
     * Sets each entry of properties as a bean property of bean; failures are logged as warnings.
     */
    public static void setBeanProperties(Object bean, Map properties)
    {
        if (properties == null) {
            return;
        }

        Iterator iter = properties.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String name = String.valueOf(entry.getKey());
            if (!setBeanProperty(bean, name, entry.getValue())) {
                log.warn("Failed to set property " + name + " on " + bean.getClass().getName());
            }
        }
    }

    /**
     * Sets the named bean property through its setter. A String value is converted to the
     * setter's type (primitives, their wrappers, String). The name is matched as the bean
     * introspector gives it, so "serverName" finds setServerName but "ServerName" does not.
     * Returns false when there is no such writable property, the value cannot be converted or the
     * setter fails.
     */
    public static boolean setBeanProperty(Object bean, String name, Object value)
    {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; i++) {
                if (!descriptors[i].getName().equals(name)) {
                    continue;
                }

                Method setter = descriptors[i].getWriteMethod();
                if (setter == null) {
                    return false;
                }

                Class type = setter.getParameterTypes()[0];
                Object arg = convert(value, type);
                if (arg == null && (value != null || type.isPrimitive())) {
                    return false;
                }

                setter.invoke(bean, new Object[] { arg });
                return true;
            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Setting property " + name + " failed", ex);
            }
        }
        return false;
    }

    /**
     * Returns value as an instance of type, or null when it cannot be converted.
     */
    static Object convert(Object value, Class type)
    {
        if (value == null) {
            return null;
        }

        Class target = type;
        if (type.isPrimitive()) {
            if (type == Integer.TYPE) target = Integer.class;
            else if (type == Long.TYPE) target = Long.class;
            else if (type == Boolean.TYPE) target = Boolean.class;
            else if (type == Short.TYPE) target = Short.class;
            else if (type == Byte.TYPE) target = Byte.class;
            else if (type == Double.TYPE) target = Double.class;
            else if (type == Float.TYPE) target = Float.class;
            else if (type == Character.TYPE) target = Character.class;
        }

        if (target.isInstance(value)) {
            return value;
        }

        String s = value.toString().trim();
        try {
            if (target == String.class || target == Object.class) return value.toString();
            if (target == Integer.class) return Integer.valueOf(s);
            if (target == Long.class) return Long.valueOf(s);
            if (target == Boolean.class) return Boolean.valueOf(s);
            if (target == Short.class) return Short.valueOf(s);
            if (target == Byte.class) return Byte.valueOf(s);
            if (target == Double.class) return Double.valueOf(s);
            if (target == Float.class) return Float.valueOf(s);
            if (target == Character.class && s.length() == 1) return new Character(s.charAt(0));
        } catch (NumberFormatException ex) {
            return null;
        }
        return null;
    }
}
