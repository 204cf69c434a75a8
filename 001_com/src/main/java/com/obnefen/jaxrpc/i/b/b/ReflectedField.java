/*
 * Wraps a java.lang.reflect.Field as a read-only JavaField. Its type, modifiers and nilability
 * come from the field, and setters other than setDefaultValue throw UnsupportedOperationException.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectedField implements JavaField {
  protected Field field;
  /**
   * Holds whatever a caller sets; it is not derived from the field itself.
   */
  private String defaultValue;

  public ReflectedField(Field field) {
    this.field = field;
  }

  public boolean isNilable() {
    // Any reference type, arrays included, counts as nilable; int, boolean and the other
    // primitives do not.
    return !field.getType().isPrimitive();
  }

  public void setNilable(boolean isNilable) {
    throw new UnsupportedOperationException("");
  }

  public void setType(JavaType c) {
    throw new UnsupportedOperationException("");
  }

  public JavaType getType() {
    return calculateType(field.getType());
  }

  /**
   * Strips one array level, maps the element to a primitive type or a ReflectedSuperclass, then
   * wraps the result again. So int[] gives an array type of primitive int, while String gives a
   * plain ReflectedSuperclass.
   */
  protected JavaType calculateType(Class _class) {
    Class fType = _class;
    if (_class.isArray()) {
      fType = _class.getComponentType();
    }

    JavaType retType = null;
    if (fType.isPrimitive()) {
      retType = cFactory.createPrimitiveType(fType.getName(), null, null);
    } else {
      retType = new ReflectedSuperclass(fType);
    }

    if (_class.isArray()) {
      return cFactory.createArrayType(retType, null);
    }

    return retType;
  }

  public void setModifier(com.obnefen.jaxrpc.i.b.Modifier modifier) {
    throw new UnsupportedOperationException("");
  }

  public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
    // Only the access keyword is kept in ReflectedModifier; static, final and transient are read
    // separately below.
    return new ReflectedModifier(field.getModifiers());
  }

  public void setStatic(boolean isStatic) {
    throw new UnsupportedOperationException("");
  }

  public boolean isStatic() {
    return Modifier.isStatic(field.getModifiers());
  }

  public void setFinal(boolean isFinal) {
    throw new UnsupportedOperationException("");
  }

  public boolean isFinal() {
    return Modifier.isFinal(field.getModifiers());
  }

  public void setTransient(boolean isTransient) {
    throw new UnsupportedOperationException("");
  }

  public boolean isTransient() {
    return Modifier.isTransient(field.getModifiers());
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public boolean validate() {
    return false;
  }

  public void setValidateErrorMessage(String string) {
  }

  public String getValidateErrorMessage() {
    return null;
  }

  public void addOutputLine(String string) {
  }

  public String getName() {
    return field.getName();
  }

  public void setName(String string) {
    throw new UnsupportedOperationException("");
  }
}
