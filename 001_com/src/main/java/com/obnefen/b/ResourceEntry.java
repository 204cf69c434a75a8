package com.obnefen.b;

import java.io.PrintStream;

/**
 * Entry for a non-class file. It is never renamed, so its output name is always its input name.
 * Full names are built through the package and cached on first call.
 */
class ResourceEntry {
  PackageEntry parent;
  c obfuscator;
  String inputName;
  String fullInputName;
  String fullOutputName;

  ResourceEntry(PackageEntry parent, String inputName) {
    this.parent = parent;
    this.inputName = inputName;
  }

  void dump(PrintStream stream) {
    stream.println("resource " + getFullInputName() + " => " + getFullOutputName());
  }

  boolean getObfuscate()
  {
    return false;
  }

  String getInputName()
  {
    return this.inputName;
  }

  String getFullInputName()
  {
    if (this.fullInputName == null) {
      this.fullInputName = this.parent.getFullInputName(this);
    }
    return this.fullInputName;
  }

  String getFullOutputName()
  {
    if (this.fullOutputName == null) {
      this.fullOutputName = this.parent.getFullOutputName(this);
    }
    return this.fullOutputName;
  }

  String getOutputName()
  {
    return this.inputName;
  }

  /**
   * Taken from the package on first call and then cached.
   */
  c getObfuscator() {
    if (this.obfuscator == null) {
      this.obfuscator = this.parent.getObfuscator();
    }
    return this.obfuscator;
  }

  public String toString() {
    return this.inputName;
  }
}
