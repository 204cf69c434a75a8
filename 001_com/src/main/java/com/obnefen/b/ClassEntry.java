package com.obnefen.b;

import com.obnefen.util.F;

import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantMethodref;
import org.apache.bcel.classfile.ConstantInterfaceMethodref;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Record for one class: input and output names, the class data loaded on demand, its resolved
 * supertypes, and its field and method entries. Once an output name is set, it may only be set
 * again to the same value.
 */
class ClassEntry
  extends ResourceEntry
{
  String outputName;
  org.apache.bcel.classfile.JavaClass javaclass;
  org.apache.bcel.classfile.JavaClass transformedJavaClass;
  ClassEntry superclass;
  ClassEntry[] interfaces;
  Set protectedNames;
  ZipFile zipFile;
  ZipEntry zipEntry;
  boolean obfuscateMembers = true;

  void setZip(ZipFile zipFile, ZipEntry zipEntry)
  {
    this.zipFile = zipFile;
    this.zipEntry = zipEntry;
  }

  void setObfuscateMembers(boolean obfuscateMembers)
  {
    this.obfuscateMembers = obfuscateMembers;
  }

  /**
   * A member name is kept if this class's members are not renamed, if it is listed here, or if any
   * superclass keeps it. Interfaces are not consulted. signature is only passed along.
   */
  boolean isProtectedName(String name, String signature)
  {
    if (!this.obfuscateMembers)
      return true;

    if ((this.protectedNames != null) && (this.protectedNames.contains(name)))
    {
      return true;
    }

    ClassEntry superClassEntry = getSuperclass();
    if (superClassEntry != null)
      return superClassEntry.isProtectedName(name, signature);

    return false;
  }

  /**
   * The set is created on first use, so protectedNames stays null for classes with no kept names.
   */
  void addProtectedName(String name)
  {
    if (this.protectedNames == null)
    {
      this.protectedNames = new HashSet();
    }
    this.protectedNames.add(name);
  }

  boolean isOuputClass() {
    return this.isOuputClass;
  }

  void setOutputClass(boolean isOuputClass) {
    this.isOuputClass = isOuputClass;
  }

  // one of MAYBE, YES or NO
  int obfuscateMe = 0;
  boolean isObfuscated = false;
  // number of inner class names handed out below this class
  int members = 0;
  boolean isOuputClass = false;

  static final int MAYBE = 0;

  static final int YES = 1;

  static final int NO = 2;

  Map fieldMap = new F(); Map methodMap = new F();

  ClassEntry(PackageEntry packageEntry, String inputName) {
    super(packageEntry, inputName);
  }

  void dump(PrintStream stream) {
    stream.println("class " + getFullInputName() + " => " + getFullOutputName());
  }

  /**
   * Only the first decision counts and later calls are ignored. Keeping the name also fixes the
   * output name to the input name and makes the package and all its parents keep theirs.
   */
  void setObfuscate(boolean obfuscate) {
    if (this.obfuscateMe == 0) {
      if (obfuscate) {
        this.obfuscateMe = 1;
      }
      else {
        this.obfuscateMe = 2;

        setOutputName(getInputName());

        this.parent.setNoObfuscate();
      }
    }
  }

  /**
   * Returns false without deciding when the package keeps member names. A class that is still
   * undecided after loading keeps its name.
   */
  boolean getObfuscate()
  {
    if (!this.parent.obfuscateMembers)
      return false;

    // loading the class may decide it, e.g. for native methods
    if (this.obfuscateMe == 0)
      getJavaClass();

    if (this.obfuscateMe == 0)
      setObfuscate(false);

    if (this.obfuscateMe == 1)
      return true;

    return false;
  }

  /**
   * Parses on first call, caches the result and fills fieldMap and methodMap. A read failure or a
   * missing class ends the run with an Error, so this never returns null.
   */
  org.apache.bcel.classfile.JavaClass getJavaClass() {
    if (this.javaclass == null)
    {
      if ((this.zipFile != null) && (this.zipEntry != null))
        try
        {
          org.apache.bcel.classfile.ClassParser parser = new org.apache.bcel.classfile.ClassParser(this.zipFile.getInputStream(this.zipEntry), getFullInputName() + ".class");

          this.javaclass = parser.parse();
        }
        catch (IOException exception)
        {
          System.err.println("cannot read " + this.zipEntry + " from " + this.zipFile);
          throw new Error("");
        }

      if (this.javaclass == null) {
        System.err.println("cannot find class " + getFullInputName().replace('/', '.'));

        throw new Error("");
      }
      org.apache.bcel.classfile.Field[] fields = this.javaclass.getFields();
      for (int i = 0; i < fields.length; i++) {
        addField(fields[i]);
      }
      org.apache.bcel.classfile.Method[] methods = this.javaclass.getMethods();
      for (int i = 0; i < methods.length; i++) {
        addMethod(methods[i]);
      }
    }
    if (this.javaclass == null) {
      System.err.println("cannot find class " + getFullInputName().replace('/', '.'));

      throw new Error("");
    }

    return this.javaclass;
  }

  /**
   * Cached once resolved. For java.lang.Object it returns null on every call without caching.
   */
  ClassEntry getSuperclass() {
    if (this.superclass != null) {
      return this.superclass;
    }
    org.apache.bcel.classfile.JavaClass javaClass = getJavaClass();
    if (javaClass.getClassName().equals("java.lang.Object")) {
      return null;
    }
    // Parsed names use dots, but entries are looked up by slash-separated names. For example,
    // java.util.List becomes java/util/List.
    this.superclass = getObfuscator().getClassFromFullInputName(javaClass.getSuperclassName().replace('.', '/'));

    return this.superclass;
  }

  /**
   * Resolved once. A class without interfaces gets an empty array, not null.
   */
  ClassEntry[] getInterfaces()
  {
    if (this.interfaces == null) {
      String[] interfaceNames = getJavaClass().getInterfaceNames();
      this.interfaces = new ClassEntry[interfaceNames.length];
      for (int i = 0; i < interfaceNames.length; i++) {
        this.interfaces[i] = getObfuscator().getClassFromFullInputName(interfaceNames[i].replace('.', '/'));
      }

    }

    return this.interfaces;
  }

  String getInputName()
  {
    return this.inputName;
  }

  String getFullInputName()
  {
    if (this.fullInputName == null)
      this.fullInputName = this.parent.getFullInputName(this);

    return this.fullInputName;
  }

  String getFullOutputName()
  {
    if (this.fullOutputName == null)
      this.fullOutputName = this.parent.getFullOutputName(this);

    return this.fullOutputName;
  }

  // classes named after another class plus one of these suffixes follow that class's output name
  static final String[] extensions = { "MBean", "Factory" };

  /**
   * A kept class reuses its input name. Otherwise, a name ending in one of the extensions follows
   * its base class. For example, FooMBean with Foo named x becomes xMBean. If there is no such
   * match, the package assigns a name.
   */
  String getOutputName()
  {
    if (this.outputName == null) {
      if (!getObfuscate()) {
        setOutputName(getInputName());
      }
      else
      {
        String str = getFullInputName();
        for (int i = 0; (this.outputName == null) && (i < extensions.length); i++) {
          String extension = extensions[i];
          if (str.endsWith(extension)) {
            String baseName = str.substring(0, str.length() - extension.length());

            ClassEntry baseClass = getObfuscator().getClassFromFullInputName(baseName);

            // A base class that is not yet decided is skipped rather than forced into a decision
            // here.
            if (baseClass.obfuscateMe != 0) {
              String name = baseClass.getOutputName();
              name = name + extension;
              name = name.substring(name.lastIndexOf('/') + 1);
              this.outputName = name;
            }
          }
        }
        if (this.outputName == null) {
          this.parent.assignObfuscatedOutputName(this);
        }
      }
    }
    return this.outputName;
  }

  void setOutputName(String outputName) {
    if (this.outputName != null) {
      if (!this.outputName.equals(outputName)) {
        throw new IllegalStateException("re-setting output name");
      }
    }
    else
      this.outputName = outputName;
  }

  /**
   * Splits at the last '/' (47). The part before it goes to the package and the rest becomes the
   * simple name. For example, a/b/C sets package a/b and name C.
   */
  void setFullOutputName(String fullOutputName)
  {
    if (this.fullOutputName != null) {
      if (!this.fullOutputName.equals(fullOutputName)) {
        throw new IllegalStateException("re-setting full output name");
      }
    }
    else
    {
      int i = fullOutputName.lastIndexOf(47);
      if (i == -1) {
        setOutputName(fullOutputName);
      }
      else {
        this.parent.setFullOutputName(fullOutputName.substring(0, i));

        setOutputName(fullOutputName.substring(i + 1));
      }
      this.fullOutputName = fullOutputName;
    }
  }

  /**
   * Each method's name and signature go to addInputMethod, with the input name as the output name.
   * Fields and methods are put into the maps again as new entries, replacing those made at load.
   */
  void collectInputMethodNames(c obfuscator) {
    org.apache.bcel.classfile.JavaClass javaClass = getJavaClass();
    if (javaClass != null) {
      org.apache.bcel.classfile.Method[] methods = javaClass.getMethods();
      for (int index = 0; index < methods.length; index++) {
        obfuscator.addInputMethod(methods[index].getName(), methods[index].getSignature(), methods[index].getName());

        addMethod(methods[index]);
      }
      org.apache.bcel.classfile.Field[] fields = javaClass.getFields();
      for (int index = 0; index < fields.length; index++) {
        addField(fields[index]);
      }
    }
  }

  /**
   * loaded is set before recursing, so each class is processed once and a cycle of supertypes
   * still ends.
   */
  boolean loaded = false;
  /**
   * Supertypes are handled before this class, so their method names are registered first.
   */
  void loadAllSuperClasses() {
    if (this.loaded) return;
    this.loaded = true;
    ClassEntry superClassEntry;
    if ((superClassEntry = getSuperclass()) != null) {
      superClassEntry.loadAllSuperClasses();
    }
    ClassEntry[] interfaceEntries = getInterfaces();
    for (int i = 0; i < interfaceEntries.length; i++) {
      interfaceEntries[i].loadAllSuperClasses();
    }

    if (!getObfuscate())
      collectInputMethodNames(getObfuscator());

    if (isOuputClass())
    {
      org.apache.bcel.classfile.ConstantPool constantPool = getJavaClass().getConstantPool();

      // Index 0 of the constant pool is unused in the class file format, so the scan starts at 1.
      // Empty slots fail the instanceof test.
      for (int i = 1; i < constantPool.getLength(); i++) {
        org.apache.bcel.classfile.Constant constant = constantPool.getConstant(i);
        // members referenced in classes outside the output keep their input names
        if (((constant instanceof ConstantMethodref)) || ((constant instanceof ConstantInterfaceMethodref)))
        {
          ConstantCP reference = (ConstantCP)constant;
          // Tag 7 is CONSTANT_Class in the class file format.
          String className = constantPool.getConstantString(reference.getClassIndex(), (byte)7);

          ClassEntry referencedClass = getObfuscator().getClassFromFullInputName(className);

          if (!referencedClass.isOuputClass()) {
            org.apache.bcel.classfile.ConstantNameAndType nameAndType = (org.apache.bcel.classfile.ConstantNameAndType)constantPool.getConstant(reference.getNameAndTypeIndex());

            String str1 = ((org.apache.bcel.classfile.ConstantUtf8)constantPool.getConstant(nameAndType.getNameIndex())).getBytes();

            String str2 = ((org.apache.bcel.classfile.ConstantUtf8)constantPool.getConstant(nameAndType.getSignatureIndex())).getBytes();

            getObfuscator().addInputMethod(str1, str2, str1);
          }
        }
      }
    }
  }

  /**
   * Works on a copy so the cached input class stays intact for later lookups. The result is
   * cached, so writer is used only on the first call.
   */
  org.apache.bcel.classfile.JavaClass getTransformedClass(PrintWriter writer)
  {
    if (this.transformedJavaClass != null)
      return this.transformedJavaClass;

    org.apache.bcel.classfile.JavaClass transformed = getJavaClass();

    transformed = transformed.copy();

    b visitor = new b(getObfuscator(), this, writer);

    transformed.accept(visitor);

    this.transformedJavaClass = transformed;
    return this.transformedJavaClass;
  }

  private void addField(org.apache.bcel.classfile.Field field) {
    FieldEntry fieldEntry = new FieldEntry(this, field);
    this.fieldMap.put(field.getName(), fieldEntry);
  }

  private void addMethod(org.apache.bcel.classfile.Method method) {
    MethodEntry methodEntry = new MethodEntry(this, method);
    // Methods are keyed by name plus signature so overloads stay apart. Fields are keyed by name
    // alone.
    this.methodMap.put(method.getName() + method.getSignature(), methodEntry);
  }

  FieldEntry getFieldRef(String name, String signature) {
    try {
      return getFieldRef0(name, signature);
    }
    catch (RuntimeException exception) {
      throw exception; }
  }

  /**
   * Lookup order is this class, then each interface, then the superclass. Failures inside an
   * interface are ignored so the search goes on. A miss everywhere throws.
   */
  FieldEntry getFieldRef0(String name, String signature) {
    org.apache.bcel.classfile.JavaClass javaClass = getJavaClass();

    FieldEntry fieldEntry = (FieldEntry)this.fieldMap.get(name);

    if ((javaClass == null) && (fieldEntry == null)) {
      fieldEntry = new FieldEntry(this, name, signature);

      this.fieldMap.put(name, fieldEntry);
    }

    ClassEntry[] interfaceEntries = getInterfaces();
    for (int i = 0; (fieldEntry == null) && (i < interfaceEntries.length); i++) {
      try {
        fieldEntry = interfaceEntries[i].getFieldRef(name, signature);
      }
      catch (RuntimeException exception) {
      }
    }
    if ((fieldEntry == null) && (getSuperclass() != null)) {
      fieldEntry = getSuperclass().getFieldRef(name, signature);
    }

    if (fieldEntry == null) {
      throw new RuntimeException("field " + getFullInputName() + "." + name + " not found");
    }
    return fieldEntry;
  }

  /**
   * A method found in a supertype gets a fresh entry for this class carrying the supertype's
   * output name, so both use the same name. That entry is created anew on every call and is not
   * stored.
   */
  MethodEntry getMethodRef(String name, String signature) {
    MethodEntry superMethod = getSuperMethodRef(name, signature);
    if ((superMethod != null) && (superMethod.owner != this)) {
      MethodEntry m = new MethodEntry(this, name, signature);

      m.setOutputName(superMethod.getOutputName());

      return m;
    }
    if (superMethod == null) {
      throw new RuntimeException("method " + getFullInputName() + "." + name + " not found");
    }
    return superMethod;
  }

  /**
   * Lookup order is this class, then interfaces, then the superclass. Returns null when none
   * declares the method.
   */
  private MethodEntry getSuperMethodRef(String name, String signature) {
    org.apache.bcel.classfile.JavaClass javaClass = getJavaClass();
    String str = name + signature;
    MethodEntry methodEntry = (MethodEntry)this.methodMap.get(str);
    if (methodEntry != null)
      return methodEntry;
    if (javaClass == null)
    {
      methodEntry = new MethodEntry(this, name, signature);

      this.methodMap.put(str, methodEntry);
      return methodEntry;
    }
    ClassEntry[] interfaceEntries = getInterfaces();
    for (int i = 0; i < interfaceEntries.length; i++)
    {
      methodEntry = interfaceEntries[i].getSuperMethodRef(name, signature);
      if (methodEntry != null) {
        return methodEntry;
      }
    }
    ClassEntry superClassEntry = getSuperclass();
    if (superClassEntry != null) {
      methodEntry = superClassEntry.getSuperMethodRef(name, signature);
    }
    return methodEntry;
  }

  /**
   * Field map keys include output names already assigned, so those names also count as taken.
   */
  boolean isInputFieldName(String name)
  {
    ClassEntry superClassEntry = getSuperclass();
    if ((superClassEntry != null) && (superClassEntry.isInputFieldName(name))) {
      return true;
    }

    return this.fieldMap.containsKey(name);
  }

  int fieldIndex = 0;

  /**
   * Uses the first index whose name is not a field name here or in a superclass. fieldIndex only
   * grows, so an index is never reused within a class. The entry is then also stored under its
   * output name.
   */
  void assignOutputName(FieldEntry fieldEntry)
  {
    String str;
    if (getObfuscate())
      while (isInputFieldName(str = j.getOutputName(this.fieldIndex))) {
        this.fieldIndex += 1;
      }
    else {
      str = fieldEntry.getInputName();
    }

    fieldEntry.setOutputName(str);

    this.fieldMap.put(str, fieldEntry);
  }

  void assignOutputName(MethodEntry methodEntry) {
    if (getObfuscate())
      getObfuscator().assignOutputName(methodEntry);
    else
      methodEntry.setOutputName(methodEntry.getInputName());
  }

  /**
   * Renamed classes return "<anonymous>". A kept name without '$' ends the process with exit
   * status 1.
   */
  String getInnerOutputName()
  {
    if (getObfuscate()) {
      return "<anonymous>";
    }
    String str = getOutputName();
    int i = str.lastIndexOf('$');
    if (i == -1) {
      System.err.println("internal error: innerclass name mismatch: " + getFullInputName() + ":" + getFullOutputName());

      System.exit(1);
    }
    return str.substring(i + 1);
  }

  public String toString() {
    return this.inputName;
  }
}
