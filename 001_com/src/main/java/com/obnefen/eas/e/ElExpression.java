/*
 * Wraps an expression's Java source text and its static type, and rewrites that text so it yields
 * a requested target type. The coercionNames table maps boxed and primitive types to method-name
 * suffixes. coerceTo uses this table to wrap the text in a call to a JspHelper coerceTo method,
 * found by reflection for the source type, or for Number when the source type is numeric. A target
 * type missing from the table gets a cast around a JspHelper.coerceToOther call instead. The
 * result is generated code text, not a converted value.
 */
package com.obnefen.eas.e;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.log4j.Category;

public class ElExpression
{
  static Category log;
  String expr;
  /**
   * May be null, meaning the expression's static type is unknown; coerceTo then treats the source
   * as Object.
   */
  Class type;
  static HashMap coercionNames;
  static Class cachedClass;
  static Class objectClass;
  static Class stringClass;
  static Class characterClass;
  static Class cachedClass4;
  static Class bigDecimalClass;
  static Class bigIntegerClass;
  static Class byteClass;
  static Class cachedClass8;
  static Class shortClass;
  static Class cachedClass10;
  static Class integerClass;
  static Class cachedClass12;
  static Class longClass;
  static Class cachedClass14;
  static Class floatClass;
  static Class cachedClass16;
  static Class doubleClass;
  static Class cachedClass18;
  static Class booleanClass;
  static Class cachedClass20;
  static Class numberClass;
  static Class jspHelperClass;

  public ElExpression(String s)
  {
    this(s, null);
  }

  public ElExpression(String s, Class type) {
    this.expr = s;
    this.type = type;
  }

  public String getExpr() {
    return this.expr;
  }
  public Class getType() {
    return this.type;
  }
  public String toString() {
    return this.expr;
  }

  public static String coercionName(Class type) {
    return (String)coercionNames.get(type);
  }
  /**
   * Examples: text "x" of type Integer to String gives suffix "String". Integer is a Number, so
   * the lookup is coerceToString(Number), giving "JspHelper.coerceToString(x)" when JspHelper
   * declares it. A null target, or one equal to the source type, returns the text unchanged.
   */
  public String coerceTo(Class to) {
    Class fClass = null;
    String base = this.expr;
    if (to == null || to == this.type) base = this.expr;
    else {
      String toName = coercionName(to);
      // The target is not in the table, so the text gets a cast to the target's name plus a
      // coerceToOther call that also passes the target's class literal.
      if (toName == null) base = new StringBuffer("(").append(com.obnefen.util.d.className(to)).append(")JspHelper.coerceToOther(").append(this.expr).append(", ").append(com.obnefen.util.d.className(to)).append(".class)").toString();
      else {
        String coercionName = new StringBuffer("coerceTo").append(toName).toString();

        // A source type with its own table entry is used directly as the parameter type; any other
        // type, including an unknown one, falls back to Object.
        if ((this.type != null) && (coercionNames.containsKey(this.type)))
          fClass = this.type;
        else {
          if (objectClass == null) {
            try {
              objectClass = Class.forName("java.lang.Object");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
          }
          fClass = objectClass;
          // A bare null literal is cast to Object so that the generated call has a typed argument
          // matching the Object parameter.
          if ("null".equals(base.trim())) base = new StringBuffer("(Object)").append(base).toString();
        }
        if (numberClass == null) {
          try {
            numberClass = Class.forName("java.lang.Number");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
        // All Number subclasses share one Number overload, so Integer, Long, BigDecimal and
        // similar sources look up, for example, coerceToint(Number).
        if (numberClass.isAssignableFrom(fClass)) fClass = numberClass;
        Method coercionMethod = null;
        try {
          if (jspHelperClass == null) {
            try {
              jspHelperClass = Class.forName("com.obnefen.eas.servlet.JspHelper");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
          }
          coercionMethod = jspHelperClass.getMethod(coercionName, new Class[] { fClass });
        }
        catch (SecurityException|NoSuchMethodException e)
        {
        }

        if (coercionMethod == null) {
          // With no matching coerce method the text is returned unwrapped and only an error is
          // logged.
          log.error(new StringBuffer("Illegal coersion from type ").append(this.type.getName()).append(" to type ").append(to.getName()).toString());
        } else {
          base = new StringBuffer("JspHelper.").append(coercionMethod.getName()).append("(").append(base).append(")").toString();
        }
      }
    }
    return base;
  }

  static
  {
    if (cachedClass == null) {
      try {
        cachedClass = Class.forName("com.obnefen.eas.e.ElExpression");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    log = Category.getInstance(cachedClass);
    // Boxed types map to capitalized suffixes and primitives to lower-case ones, so a target of
    // int.class produces a coerceToint call while Integer.class produces coerceToInteger.
    coercionNames = new HashMap();

    if (objectClass == null) {
      try {
        objectClass = Class.forName("java.lang.Object");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(objectClass, "Object");
    if (stringClass == null) {
      try {
        stringClass = Class.forName("java.lang.String");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(stringClass, "String");
    if (characterClass == null) {
      try {
        characterClass = Class.forName("java.lang.Character");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(characterClass, "Character");
    coercionNames.put(Character.TYPE, "char");
    if (bigDecimalClass == null) {
      try {
        bigDecimalClass = Class.forName("java.math.BigDecimal");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(bigDecimalClass, "BigDecimal");
    if (bigIntegerClass == null) {
      try {
        bigIntegerClass = Class.forName("java.math.BigInteger");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(bigIntegerClass, "BigInteger");
    if (byteClass == null) {
      try {
        byteClass = Class.forName("java.lang.Byte");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(byteClass, "Byte");
    coercionNames.put(Byte.TYPE, "byte");
    if (shortClass == null) {
      try {
        shortClass = Class.forName("java.lang.Short");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(shortClass, "Short");
    coercionNames.put(Short.TYPE, "short");
    if (integerClass == null) {
      try {
        integerClass = Class.forName("java.lang.Integer");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(integerClass, "Integer");
    coercionNames.put(Integer.TYPE, "int");
    if (longClass == null) {
      try {
        longClass = Class.forName("java.lang.Long");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(longClass, "Long");
    coercionNames.put(Long.TYPE, "long");
    if (floatClass == null) {
      try {
        floatClass = Class.forName("java.lang.Float");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(floatClass, "Float");
    coercionNames.put(Float.TYPE, "float");
    if (doubleClass == null) {
      try {
        doubleClass = Class.forName("java.lang.Double");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(doubleClass, "Double");
    coercionNames.put(Double.TYPE, "double");
    if (booleanClass == null) {
      try {
        booleanClass = Class.forName("java.lang.Boolean");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    coercionNames.put(booleanClass, "Boolean");
    coercionNames.put(Boolean.TYPE, "boolean");
  }
}
