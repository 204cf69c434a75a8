package com.obnefen.b;

class FieldEntry extends MemberEntry {
  /**
   * Entries created on demand keep their input name and get access flags 1, which is public in the
   * class file format.
   */
  FieldEntry(ClassEntry owner, String inputName, String inputSignature) {
    super(owner, inputName, inputSignature, 1);

    this.outputName = inputName;
  }

  FieldEntry(ClassEntry owner, org.apache.bcel.classfile.Field field) {
    super(owner, field.getName(), field.getSignature(), field.getAccessFlags());
  }

  String getOutputName()
  {
    if (this.outputName == null) {
      this.owner.assignOutputName(this);
    }
    return this.outputName;
  }

  void setOutputName(String outputName) {
    this.outputName = outputName;
  }

  String getOutputSignature() {
    if (this.outputSignature == null) {
      this.outputSignature = outputType(org.apache.bcel.generic.Type.getType(this.inputSignature)).getSignature();
    }

    return this.outputSignature;
  }
}
