package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an abstract method or a Java Bean method (that is a method that
 * is used as a getter or setter). It is possible to set the method body.
 */
public class Method extends Entity implements JavaMethod {

    /**
     * Holds the parameters.
     */
    protected List parameters = new ArrayList();


    /**
     * Holds the exceptions.
     */
    protected List exceptions = new ArrayList();


    /**
     * The access modifier.
     */
    protected com.obnefen.jaxrpc.i.b.Modifier modifier = cFactory.createModifier("public");


    /**
     * The body.
     */
    protected String body;


    /**
     * Is the methods a constructor.
     */
    protected boolean constructor = false;


    /**
     * Is it a static method.
     */
    protected boolean _static = false;


    /**
     * The return parameter.
     */
    protected com.obnefen.jaxrpc.i.b.Parameter returnParameter;


    /**
     * Sole constructor.
     */
    public Method(String name) {
        super(name);

        // create a void return parameter so that the return type isn't null
        returnParameter
            = cFactory.createParameter("",
                                      cFactory.createPrimitiveType("void", "", null));
    }


    /**
     * Creates a method with the given return parameter.
     */
    public Method(String name, com.obnefen.jaxrpc.i.b.Parameter returnParameter) {
        // The single-argument constructor first installs a void return parameter, which is then
        // replaced here; passing null leaves the return parameter null and firstPart and
        // getReturnType would throw.
        this(name);
        this.returnParameter = returnParameter;
    }


    /**
     * Returns the method's Java source code as an abstract declaration.
     */
    public String asAbstract() {
        // An abstract declaration is the signature plus a semicolon, e.g. "public abstract-free
        // int foo(int a);" with no body even when one is set.
        StringBuffer retval = firstPart();
        retval.append(";");
        return retval.toString();
    }


    /**
     * This method emits the methods Java source code as a concrete method.
     */
    public String asImplemented() {
        StringBuffer retval = firstPart();

        // print the block
        retval.append(" {\n");
        // A null body still yields an empty block, so the emitted method compiles only if its
        // return type is void or it is a constructor.
        if (body != null) {
            retval.append("    ");
            retval.append(body);
        }
        retval.append("\n  }");

        return retval.toString();
    }


    /**
     * Builds the signature of the method.
     */
    public StringBuffer firstPart() {
        // Order is modifier, optional static, return type, name, parameters, throws clause, e.g.
        // "public static int add(int a, int b) throws java.io.IOException".
        StringBuffer retval = new StringBuffer();
        retval.append(getModifier().getName());
        retval.append(" ");

        if (_static) {
            retval.append("static ");
        }

        // types of kind h take the nilable flag of the return parameter into account
        JavaType returnType = returnParameter.getType();
        String _s;
        // The return type string is computed even for constructors, so a null return type fails
        // here although it is never printed.
        if (returnType instanceof SimpleType)
            _s = ((SimpleType)returnType).asFullyQualifiedName(returnParameter.isNilable());
        else
            _s = returnType.asFullyQualifiedName();

        // print the return type except if we are a constructor
        if (!constructor) {
            retval.append(_s);
            retval.append(" ");
        }

        // print the name of the method
        retval.append(getName());
        retval.append("(");

        retval.append(getParameterList());

        retval.append(")");

        retval.append(getExceptionsList());

        return retval;
    }


    /**
     * Returns "" for no parameters; otherwise each parameter's toString joined by ", ", e.g. "int
     * a, int b".
     */
    protected String getParameterList() {
        if (parameters.size()==0)
            return "";

        StringBuffer retval = new StringBuffer();
        // print the signature
        boolean firstTime = true;
        for (Iterator it = parameters.iterator(); it.hasNext();) {
            com.obnefen.jaxrpc.i.b.Parameter p = (com.obnefen.jaxrpc.i.b.Parameter)it.next();
            if (!firstTime) {
                retval.append(", ");
            }
            retval.append(p.toString());
            firstTime = false;
        }

        return retval.toString();
    }


    /**
     * Returns "" when empty, otherwise a leading space so it can follow the closing parenthesis
     * directly, e.g. " throws A, B".
     */
    protected String getExceptionsList() {
        if (exceptions.size()==0)
            return "";

        StringBuffer retval = new StringBuffer();
        // print the exceptions
        Iterator it = exceptions.iterator();
        // Always true after the size check above; the throws keyword is written once before the
        // first exception.
        if (it.hasNext()) {
            retval.append(" throws ");
            boolean firstTime = true;
            while (it.hasNext()) {
                ClassType exc = (ClassType)it.next();
                if (!firstTime) {
                    retval.append(", ");
                }
                retval.append(exc.asFullyQualifiedName());
                firstTime = false;
            }
        }

        return retval.toString();
    }


    /**
     * Sets the return type of the method.
     */
    public void setReturnType(JavaType rt) {
        // Replacing the type in place keeps the nilable flag and name of the existing return
        // parameter.
        if (returnParameter == null)
            returnParameter = cFactory.createParameter("", rt);
        else
            returnParameter.setType(rt);
    }


    /**
     * Returns the return type of the method.
     */
    public JavaType getReturnType() {
        return returnParameter.getType();
    }


    /**
     * Adds an exception to the signature.
     */
    public void addException(ClassType e) {
        exceptions.add(e);
    }


    /**
     * Adds a parameter to the signature.
     */
    public void addParameter(com.obnefen.jaxrpc.i.b.Parameter p) {
        parameters.add(p);
    }


    /**
     * List of exceptions
     * @return List
     */
    public List getException(){
        // Returns the live list, so callers that add to it change the emitted throws clause.
        return exceptions;
    }


    /**
     * List of parameters
     * @return List
     */
    public List getParameters(){
        // Returns the live list, so changes by callers alter the emitted parameter list.
        return parameters;
    }


    /**
     * Sets the access modifier.
     */
    public void setModifier(com.obnefen.jaxrpc.i.b.Modifier m) {
        modifier = m;
    }


    /**
     * Returns the modifier that is used for this method.
     */
    public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
        return modifier;
    }


    /**
     * Use this to set the method body.
     */
    public void setBody(String s) {
        body = s;
    }


    /**
     * Returns the body of the method.
     */
    public String getBody() {
        return body;
    }


    /**
     * Sets emit as constructor.
     */
    public void setConstructor(boolean b) {
        constructor = b;
    }


    /**
     * Whether to emit as a constructor or not.
     */
    public boolean isConstructor() {
        return constructor;
    }


    /**
     * Sets emit as static.
     */
    public void setStatic(boolean b) {
        _static = b;
    }


    /**
     * Whether to emit as static or not.
     */
    public boolean isStatic() {
        return _static;
    }

}
