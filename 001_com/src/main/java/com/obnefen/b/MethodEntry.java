package com.obnefen.b;

import java.lang.reflect.Modifier;

class MethodEntry extends MemberEntry {
  /**
   * Entries created on demand keep their input name and get access flags 1, which is public in the
   * class file format.
   */
  MethodEntry(ClassEntry owner, String inputName, String inputSignature) {
    super(owner, inputName, inputSignature, 1);

    this.outputName = inputName;
  }

  MethodEntry(ClassEntry owner, org.apache.bcel.classfile.Method method) {
    super(owner, method.getName(), method.getSignature(), method.getAccessFlags());

    // native methods are bound by name, so neither they nor their class may be renamed
    if (Modifier.isNative(this.accessFlags)) {
      this.outputName = this.inputName;

      owner.setObfuscate(false);

      if (owner.getObfuscate())
        System.err.println("class " + owner.getFullInputName().replace('/', '.') + " has native methods, " + " add it to preserve list");
    }
  }

  // serialization hooks that are looked up by name and signature
  static String[][] protectedNames = { { "writeReplace", "()Ljava/lang/Object;" }, { "readResolve", "()Ljava/lang/Object;" }, { "writeObject", "(Ljava/io/ObjectOutputStream;)V" }, { "readObject", "(Ljava/io/ObjectInputStream;)V" } };

  /**
   * The serialization hooks keep their name only with exactly the listed signature. Any other name
   * or overload falls back to the owning class.
   */
  boolean isProtectedName(String name, String signature) {
    for (int i = 0; i < protectedNames.length; i++) {
      String[] entry = protectedNames[i];
      if ((entry[0].equals(name)) && (entry[1].equals(signature))) {
        return true;
      }

    }

    return super.isProtectedName(name, signature);
  }

  String getOutputName()
  {
    if (this.outputName == null)
      this.owner.assignOutputName(this);

    return this.outputName;
  }

  void setOutputName(String outputName)
  {
    this.outputName = outputName;
  }

  /**
   * Only class types, including array elements, are mapped. Primitive types pass through
   * unchanged.
   */
  String getOutputSignature() {
    if (this.outputSignature == null) {
      org.apache.bcel.generic.Type[] argumentTypes = org.apache.bcel.generic.Type.getArgumentTypes(this.inputSignature);
      org.apache.bcel.generic.Type returnType = org.apache.bcel.generic.Type.getReturnType(this.inputSignature);
      for (int i = 0; i < argumentTypes.length; i++) {
        argumentTypes[i] = outputType(argumentTypes[i]);
      }
      this.outputSignature = org.apache.bcel.generic.Type.getMethodSignature(outputType(returnType), argumentTypes);
    }

    return this.outputSignature;
  }
}
