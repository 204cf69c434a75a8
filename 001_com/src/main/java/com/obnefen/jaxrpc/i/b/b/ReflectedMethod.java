/*
 * Presents a reflected method or constructor as a JavaMethod that can print its own source text.
 * The constructor picks a ReflectedExecutable delegate, which supplies the name, return type,
 * parameters, exceptions and modifiers. The only writable state is the body, which generators fill
 * in through setBody. firstPart assembles the signature, and asAbstract or asImplemented finishes
 * it.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.Parameter;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.Modifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ReflectedMethod implements JavaMethod {
  protected ReflectedExecutable delegate;
  private String body;

  public ReflectedMethod(Method baseMethod) {
    delegate = new ReflectedMethodImpl(baseMethod);
  }

  public ReflectedMethod(Constructor baseConstructor) {
    delegate = new ReflectedConstructor(baseConstructor);
  }

  public String asAbstract() {
    // Appends only a semicolon, so the result is the bare signature, as an interface or abstract
    // method would be written.
    StringBuffer buf = firstPart();
    buf.append(";");

    return buf.toString();
  }

  public String asImplemented() {
    StringBuffer buf = firstPart();
    buf.append(" {\n");

    // A null body still yields a pair of braces with two newlines, so constructors and void
    // methods print as empty blocks.
    if (body != null) {
      buf.append(body);
    }

    buf.append("\n}");

    return buf.toString();
  }

  public StringBuffer firstPart() {
    StringBuffer buf = new StringBuffer();
    // For a package-private member ReflectedModifier's name stays empty, so the text then begins
    // with a single space.
    buf.append(getModifier().getName());
    buf.append(" ");

    if (isStatic()) {
      buf.append("static ");
    }

    JavaType retType = getReturnType();
    String returnType = null;

    // h types are written through their flag-taking overload
    if (retType instanceof com.obnefen.jaxrpc.i.b.c.SimpleType) {
      returnType = ((com.obnefen.jaxrpc.i.b.c.SimpleType)retType).asFullyQualifiedName(false);
    } else if (retType != null) {
      returnType = retType.asFullyQualifiedName();
    }

    // A constructor's return type is null and is left out. A method always prints its return type
    // followed by a space.
    if (!isConstructor()) {
      buf.append(returnType);
      buf.append(" ");
    }

    buf.append(getName());
    buf.append("(");
    buf.append(getParameterList());
    buf.append(")");
    buf.append(getExceptionsList());

    return buf;
  }

  protected String getParameterList() {
    // getParameters() rebuilds its list through reflection on every call, so it runs twice here:
    // once for the size check and once to iterate.
    if (getParameters().size() == 0) {
      return "";
    }

    StringBuffer parameterBuf = new StringBuffer();

    boolean first = true;
    Iterator params = getParameters().iterator();
    while (params.hasNext()) {
      if (!first) {
        parameterBuf.append(", ");
      }

      parameterBuf.append(((Parameter) params.next()).toString());

      first = false;
    }

    return parameterBuf.toString();
  }

  protected String getExceptionsList() {
    if (getException().size() == 0) {
      return "";
    }

    StringBuffer exceptionBuf = new StringBuffer();

    boolean first = true;
    Iterator exceps = getException().iterator();

    // " throws " is written only when at least one exception exists. Two exceptions give " throws
    // java.io.IOException, java.sql.SQLException", because ReflectedSuperclass prints
    // Class.getName().
    exceptionBuf.append(" throws ");
    while (exceps.hasNext()) {
      if (!first) {
        exceptionBuf.append(", ");
      }

      exceptionBuf.append(((ClassType) exceps.next()).asFullyQualifiedName());

      first = false;
    }

    return exceptionBuf.toString();
  }

  public void setReturnType(JavaType clazz) {
    throw new UnsupportedOperationException("");
  }

  public JavaType getReturnType() {
    return delegate.getReturnType();
  }

  public void addParameter(Parameter parameter) {
    throw new UnsupportedOperationException("");
  }

  public List getParameters() {
    return delegate.getParameters();
  }

  public void addException(ClassType clazz) {
    throw new UnsupportedOperationException("");
  }

  public List getException() {
    return delegate.getException();
  }

  public void setModifier(Modifier modifier) {
    throw new UnsupportedOperationException("");
  }

  public Modifier getModifier() {
    return delegate.getModifier();
  }

  /**
   * This is the one property callers can change; most other setters throw because their values
   * come from reflection.
   */
  public void setBody(String body) {
    this.body = body;
  }

  public String getBody() {
    return body;
  }

  public void setConstructor(boolean isConstructor) {
    throw new UnsupportedOperationException("");
  }

  public boolean isConstructor() {
    return delegate.isConstructor();
  }

  public void setStatic(boolean isStatic) {
    throw new UnsupportedOperationException("");
  }

  public boolean isStatic() {
    return delegate.isStatic();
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
    return delegate.getName();
  }

  public void setName(String string) {
    throw new UnsupportedOperationException("");
  }
}
