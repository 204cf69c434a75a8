/*
 * Static factory for the Java code model: each method builds one concrete model class and returns
 * it as its interface type. Interface, class, bean and exception names given with a package, and
 * the names of user exceptions, enumerations, methods, constructors, packages, parameters and
 * class types, pass through the nameMapper method for their kind before construction. The
 * package-less createInterface, createClass, createJavaBean and createException, and holders,
 * modifiers, primitive types, arrays and fields, use names as given. createEnumeration is the only
 * method that chooses among several implementations, picking one by the Java class of the
 * serialized type.
 */
package com.obnefen.jaxrpc.i.b;

import com.obnefen.jaxrpc.i.b.c.StringEnumType;
import com.obnefen.jaxrpc.i.b.c.BeanType;
import com.obnefen.jaxrpc.i.b.c.ByteType;
import com.obnefen.jaxrpc.i.b.c.BigDecimalType;
import com.obnefen.jaxrpc.i.b.c.DoubleType;
import com.obnefen.jaxrpc.i.b.c.FloatType;
import com.obnefen.jaxrpc.i.b.c.BigIntegerType;
import com.obnefen.jaxrpc.i.b.c.IntegerType;
import com.obnefen.jaxrpc.i.b.c.LongType;
import com.obnefen.jaxrpc.i.b.c.ShortType;
import com.obnefen.jaxrpc.i.c.c.a;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

public class cFactory {
    /**
     * One mapper instance is shared by all factory calls, and every call passes null as the
     * mapper's first argument.
     */
    private static a nameMapper = new a();

    /**
     * Uses the name exactly as given; the overload that takes a package maps it first.
     * createClass, createJavaBean and createException follow the same split.
     */
    public static a_2 createInterface(String name) {
        return new com.obnefen.jaxrpc.i.b.c.InterfaceDefinition(name);
    }

    public static a_2 createInterface(String className, JavaPackage jPkg) {
        className = nameMapper.getJavaClassIdentifier(null, className);
        return new com.obnefen.jaxrpc.i.b.c.InterfaceDefinition(className, jPkg);
    }

    public static JavaClass createClass(String name) {
        return new com.obnefen.jaxrpc.i.b.c.ClassDefinition(name);
    }

    public static JavaClass createClass(String className, JavaPackage jPkg) {
        className = nameMapper.getJavaClassIdentifier(null, className);
        return new com.obnefen.jaxrpc.i.b.c.ClassDefinition(className,jPkg);
    }

    public static JavaBean createJavaBean(String name, QName t) {
        return new BeanType(name,t);
    }

    public static JavaBean createJavaBean(String className, JavaPackage jPkg, QName t) {
        className = nameMapper.getJavaClassIdentifier(null, className);
        return new BeanType(className,jPkg,t);
    }

    /**
     * Holders take no name to map; the array form gets its package and base name as plain strings.
     */
    public static JavaHolder createHolder(ClassType baseType) {
        return new com.obnefen.jaxrpc.i.b.c.HolderClass(baseType);
    }

    public static JavaHolder createHolder(ArrayType at, String pkg, String baseName) {
        return new com.obnefen.jaxrpc.i.b.c.HolderClass(at, pkg, baseName);
    }

    public static JavaException createException(String name, QName t) {
        return new com.obnefen.jaxrpc.i.b.c.ComplexType(name,t);
    }

    /**
     * Exception class names go through getJavaExceptionClass rather than the class identifier
     * rule, and the result is a ComplexType.
     */
    public static JavaException createException(String className, JavaPackage jPkg, QName t) {
        className = nameMapper.getJavaExceptionClass(null, className);
        return new com.obnefen.jaxrpc.i.b.c.ComplexType(className,jPkg,t);
    }

    /**
     * The exception name comes from the bean's name through getJavaExceptionClass. baseBean must
     * be a BeanType or the cast throws ClassCastException.
     */
    public static UserException createUserException(JavaBean baseBean) {
        String name = nameMapper.getJavaExceptionClass(null,baseBean.getName());
        return new com.obnefen.jaxrpc.i.b.c.FaultType(name,(BeanType) baseBean);
    }

    public static UserException createUserException(String className, JavaPackage jPkg, QName t) {
        className = nameMapper.getJavaExceptionClass(null, className);
        return new com.obnefen.jaxrpc.i.b.c.FaultType(className,jPkg,t);
    }

    public static JavaEnumeration createEnumeration(String name, JavaPackage jPkg, JavaType serializedType,
            QName t) {
        // The implementation depends on the serialized type's Class: the primitive TYPE objects
        // for byte, double, float, int, long and short, and the class objects for BigDecimal,
        // BigInteger and String. Example: int.class gives IntegerType, while boxed Integer.class,
        // boolean, char or a null class match no branch and end in JAXRPCException naming the
        // type.
        name = nameMapper.getJavaEnumerationClass(null, name);
        if (Byte.TYPE.equals(serializedType.getClassType())) {
            return new ByteType(name,jPkg, serializedType,t);
        }
        else if(BigDecimal.class.equals(serializedType.getClassType())) {
            return new BigDecimalType(name,jPkg, serializedType,t);
        }
        else if(Double.TYPE.equals(serializedType.getClassType())) {
            return new DoubleType(name,jPkg, serializedType,t);
        }
        else if(Float.TYPE.equals(serializedType.getClassType())) {
            return new FloatType(name,jPkg, serializedType,t);
        }
        else if(BigInteger.class.equals(serializedType.getClassType())) {
            return new BigIntegerType(name,jPkg, serializedType,t);
        }
        else if(Integer.TYPE.equals(serializedType.getClassType())) {
            return new IntegerType(name,jPkg, serializedType,t);
        }
        else if(Long.TYPE.equals(serializedType.getClassType())) {
            return new LongType(name,jPkg, serializedType,t);
        }
        else if(Short.TYPE.equals(serializedType.getClassType())) {
            return new ShortType(name,jPkg, serializedType,t);
        }
        else if(String.class.equals(serializedType.getClassType())) {
            return new StringEnumType(name,jPkg, serializedType,t);
        }
        else
            throw new JAXRPCException("Unsupported enumeration base type: " + serializedType.asFullyQualifiedName());
    }

    public static JavaMethod createMethod(String name) {
        name = nameMapper.getJavaMethodIdentifier(null, name);
        return new com.obnefen.jaxrpc.i.b.c.Method(name);
    }

    public static JavaMethod createMethod(String name, Parameter par) {
        name = nameMapper.getJavaMethodIdentifier(null, name);
        return new com.obnefen.jaxrpc.i.b.c.Method(name,par);
    }

    public static Modifier createModifier(String mod) {
        return new com.obnefen.jaxrpc.i.b.c.Modifier(mod);
    }

    public static JavaPackage createPackage(String name) {
        name = nameMapper.getJavaPackageIdentifier(null, name);
        return new com.obnefen.jaxrpc.i.b.c.JavaPackage(name);
    }

    public static PrimitiveType createPrimitiveType(String name, String classType, QName t) {
        return new com.obnefen.jaxrpc.i.b.c.SimpleType(name,classType,t);
    }

    /**
     * Only the class name is mapped; baseName is passed on unchanged.
     */
    public static ClassType createClassType(String name, JavaPackage jPkg, String baseName, QName t) {
        name = nameMapper.getJavaClassIdentifier(null, name);
        return new com.obnefen.jaxrpc.i.b.c.Classifier(name, jPkg, baseName, t);
    }

    public static ClassType createClassType(String name, JavaPackage jPkg, QName t) {
        name = nameMapper.getJavaClassIdentifier(null, name);
        return new com.obnefen.jaxrpc.i.b.c.Classifier(name,jPkg,t);
    }

    public static ArrayType createArrayType(JavaType type, QName t) {
        return new com.obnefen.jaxrpc.i.b.c.ArrayType(type,t);
    }

    public static Parameter createParameter(String name, JavaType type) {
        name = nameMapper.getJavaParameter(null, name);
        return new com.obnefen.jaxrpc.i.b.c.Parameter(name,type);
    }

    /**
     * Field names, like modifier, primitive and array type names, are not passed through the
     * mapper.
     */
    public static JavaField createField(String name, JavaType type, String defValue) {
        return new com.obnefen.jaxrpc.i.b.c.Field(name,type,defValue);
    }

    /**
     * Built as an ordinary Method and then flagged as a constructor; its name uses the constructor
     * identifier rule rather than the method rule in createMethod.
     */
    public static JavaMethod createConstructor(final String lbl) {
        final String label = nameMapper.getJavaConstructorIdentifier(null, lbl);

        JavaMethod constructor = new com.obnefen.jaxrpc.i.b.c.Method(label);
        constructor.setConstructor(true);

        return constructor;
    }
}
