package com.obnefen.b;

abstract class MemberEntry {
  ClassEntry owner;
  String inputName;
  String inputSignature;
  String outputName;
  String outputSignature;
  int accessFlags;

  /**
   * isProtectedName runs here, before subclass fields are set, so overrides may use only the
   * arguments and static data. Kept names go to addInputMethod for fields as well as methods.
   */
  MemberEntry(ClassEntry owner, String inputName, String inputSignature, int accessFlags) {
    this.owner = owner;
    this.inputName = inputName;
    this.inputSignature = inputSignature;
    this.accessFlags = accessFlags;

    if (isProtectedName(inputName, inputSignature)) {
      this.outputName = inputName;

      c obfuscator = owner.getObfuscator();

      obfuscator.addInputMethod(inputName, inputSignature, inputName);
    }
  }

  String getOutputClassName() {
    return this.owner.getFullOutputName();
  }

  String getInputName() {
    return this.inputName;
  }

  String getInputSignature() {
    return this.inputSignature;
  }

  abstract String getOutputName();

  abstract String getOutputSignature();

  // maps class types, also as array elements, to their output class names
  protected org.apache.bcel.generic.Type outputType(org.apache.bcel.generic.Type type)
  {
    if ((type instanceof org.apache.bcel.generic.ObjectType)) {
      String str = ((org.apache.bcel.generic.ObjectType)type).getClassName();

      return new org.apache.bcel.generic.ObjectType(this.owner.getObfuscator().getOutputClassName(str));
    }if ((type instanceof org.apache.bcel.generic.ArrayType)) {
      org.apache.bcel.generic.ArrayType arrayType = (org.apache.bcel.generic.ArrayType)type;
      // Only the element type is mapped and the dimension count stays the same. For example, a
      // two-dimensional array of a class stays two-dimensional.
      return new org.apache.bcel.generic.ArrayType(outputType(arrayType.getBasicType()), arrayType.getDimensions());
    }

    return type;
  }

  boolean isProtectedName(String name, String signature)
  {
    return this.owner.isProtectedName(name, signature);
  }

  public String toString() {
    return this.owner.toString() + "." + this.inputName + "." + this.inputSignature;
  }
}
