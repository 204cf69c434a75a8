/*
 * Extracts data from compiled class files with the BCEL parser: the string literals in a loaded
 * class's constant pool, or the package name of a class file reached through a FileHandle. Both
 * methods open a stream, parse it with ClassParser and close the stream in a finally block.
 * Failures are logged through log4j instead of being thrown, so callers get an empty array or null
 * back.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.util.StringUtil;
import com.obnefen.util.dir.FileHandle;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.JavaClass;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.log4j.Category;

public class ClassFileReader {
    private static final Category log = Category.getInstance(ClassFileReader.class.getName());;

    public ClassFileReader() {
    }

    public static String[] getConstantStrings(Class cls) {
        if (cls == null)
            return new String[0];

        // The simple name becomes the resource name, so "a.b.Foo" yields "Foo.class".
        // getResourceAsStream resolves a relative name against the class's own package.
        String[] pckgName = StringUtil.split(cls.getName(), '.');
        String fileName = pckgName[pckgName.length - 1] + ".class";
        InputStream cis = null;

        ArrayList strings = new ArrayList();

        try {
            cis = cls.getResourceAsStream(fileName);
            if (cis != null) {
                JavaClass jc = new ClassParser(cis, fileName).parse();
                ConstantPool cp = jc.getConstantPool();
                Constant[] c = cp.getConstantPool();
                for (int j = 0; j < c.length; j++) {
                    if (c[j] != null) {
                        if (c[j] instanceof ConstantString) {
                            // For a string constant BCEL gives the text wrapped in double quotes.
                            // Each quote is stripped separately, so "\"abc\"" becomes "abc".
                            String cs = cp.constantToString(c[j]);
                            if (cs.startsWith("\""))
                                cs = cs.substring(1);
                            if (cs.endsWith("\""))
                                cs = cs.substring(0, cs.length() - 1);
                            strings.add(cs);
                        }
                    }
                }
            }
            else {
                log.error("Cannot look into: " + fileName);
                return new String[0];
            }
        }
        catch (Exception e) {
            // A parse failure part way through still falls through to return the strings gathered
            // before it, so the result may be partial.
            log.error("getConstantString", e);
        }
        finally {
            if (cis != null) try {
                cis.close();
            }
            catch (Exception e) { }
        }

        String[] tmp = new String[strings.size()];
        strings.toArray(tmp);
        return tmp;
    }

    public static String getPackage(FileHandle resource) {
        InputStream cis = null;
        try {
            String pckge = null;
            cis = resource.getInputStream();
            if (cis != null) {
                // The absolute path is given to the parser only as the name of the class file.
                JavaClass jc = new ClassParser(cis, resource.getFile().getAbsolutePath()).parse();
                pckge = jc.getPackageName();
            }
            else {
                log.error("Cannot look into: " + resource.getFile().getName());
                return null;
            }
            return pckge;
        }
        catch (Exception e) {
            log.error("getPackage: " + e);
        }
        catch (Throwable e) {
            log.error("Error reading classfile: " + e.getMessage());
        }
        finally {
            if (cis != null) try {
                cis.close();
            }
            catch (Exception e) { }
        }
        // Reached only after an exception or error was caught and logged, so null stands for both
        // a missing stream and a failed parse.
        return null;
    }
}
