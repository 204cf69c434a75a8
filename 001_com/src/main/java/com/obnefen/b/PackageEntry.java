package com.obnefen.b;

import com.obnefen.util.F;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds classes and resources by input name, and subpackages by input name in a separate map.
 * classCount and packageCount only grow, so each index is handed out once per package.
 */
class PackageEntry extends ResourceEntry
{
  Map inputResourceNameMap = new F();
  Map inputPackageNameMap = new F();
  String outputName;
  int classCount;
  int packageCount;

  /**
   * Subpackages print before this package's line and resources after it.
   */
  void dump(PrintStream stream)
  {
    Iterator iterator = this.inputPackageNameMap.values().iterator();
    while (iterator.hasNext()) {
      PackageEntry packageEntry = (PackageEntry)iterator.next();

      packageEntry.dump(stream);
    }

    stream.println("package " + getFullInputName() + " => " + getFullOutputName());

    iterator = this.inputResourceNameMap.values().iterator();
    while (iterator.hasNext()) {
      ResourceEntry resourceEntry = (ResourceEntry)iterator.next();

      resourceEntry.dump(stream);
    }
  }

  boolean obfuscateMembers = true;

  /**
   * Keeping member names also keeps the names of this package and all its parents.
   */
  void setNoMemberObfuscate()
  {
    this.obfuscateMembers = false;

    setNoObfuscate();
  }
  boolean obfuscate = true;

  // a package that keeps its name forces its parents to keep theirs
  void setNoObfuscate()
  {
    if (this.obfuscate) {
      this.obfuscate = false;

      this.parent.setNoObfuscate();
    }
  }

  boolean getObfuscate()
  {
    return this.obfuscate;
  }

  PackageEntry(PackageEntry parent, String inputName) {
    super(parent, inputName);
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

  /**
   * Joins with '/'. For example, package a/b and class C give a/b/C.
   */
  String getFullInputName(ResourceEntry resource) {
    return getFullInputName() + '/' + resource.getInputName();
  }

  ResourceEntry getResourceFromInputName(String name)
  {
    ResourceEntry resource = (ResourceEntry)this.inputResourceNameMap.get(name);
    if (resource != null) {
      return resource;
    }
    resource = new ResourceEntry(this, name);

    this.inputResourceNameMap.put(name, resource);
    return resource;
  }

  /**
   * Creates the entry on first request and returns the same entry for later requests of that name.
   */
  ClassEntry getClassFromInputName(String name) {
    ClassEntry classEntry = (ClassEntry)this.inputResourceNameMap.get(name);
    if (classEntry != null) {
      return classEntry;
    }
    classEntry = new ClassEntry(this, name);

    this.inputResourceNameMap.put(name, classEntry);
    return classEntry;
  }

  PackageEntry getPackageFromInputName(String name) {
    PackageEntry packageEntry = (PackageEntry)this.inputPackageNameMap.get(name);
    if (packageEntry != null) {
      return packageEntry;
    }
    packageEntry = new PackageEntry(this, name);

    this.inputPackageNameMap.put(name, packageEntry);
    return packageEntry;
  }

  String getFullOutputName(ResourceEntry resource) {
    return getFullOutputName() + '/' + resource.getOutputName();
  }

  String getFullOutputName()
  {
    if (this.fullOutputName == null) {
      this.fullOutputName = this.parent.getFullOutputName(this);
    }
    return this.fullOutputName;
  }

  /**
   * Splits at the last '/' (47). The parent's full name is set first, then this package's simple
   * name.
   */
  void setFullOutputName(String fullOutputName)
  {
    if (this.fullOutputName != null) {
      if (!this.fullOutputName.equals(fullOutputName)) {
        throw new IllegalStateException("re-setting full output name from " + this.fullOutputName + " to " + fullOutputName);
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

  void setOutputName(String outputName) {
    if (this.outputName != null) {
      if (!this.outputName.equals(outputName)) {
        throw new IllegalStateException("re-setting output name");
      }
    }
    else
      this.outputName = outputName;
  }

  String getOutputName()
  {
    if (this.outputName == null) {
      if (!getObfuscate()) {
        setOutputName(getInputName());
      }
      else {
        this.parent.assignObfuscatedOutputName(this);
      }
    }
    return this.outputName;
  }

  /**
   * Names this package first if needed. When members are kept, the class keeps its input name. An
   * inner class whose outer class is in this package is named after the outer class, using that
   * outer class's own members counter. Other classes use classCount.
   */
  void assignObfuscatedOutputName(ClassEntry classEntry) {
    if (this.outputName == null) {
      this.parent.assignObfuscatedOutputName(this);
    }
    if (!this.obfuscateMembers) {
      classEntry.setOutputName(classEntry.getInputName());
    }
    else
    {
      String str = classEntry.getInputName();
      int i = str.lastIndexOf('$');
      String outputName = null;
      // inner classes are named after their outer class when it is in this package
      if (i != -1) {
        str = str.substring(0, i);
        ClassEntry outerClass = (ClassEntry)this.inputResourceNameMap.get(str);

        if (outerClass != null) {
          outputName = outerClass.getOutputName() + "$" + j.getOutputName(outerClass.members++);
        }

      }

      if (outputName == null) {
        outputName = j.getOutputName(this.classCount++);
      }
      // Candidates equal to an input name in this package are skipped, so no output name collides
      // with a kept one. Each skip still uses up an index.
      while (this.inputResourceNameMap.containsKey(outputName)) {
        outputName = j.getOutputName(this.classCount++);
      }
      classEntry.setOutputName(outputName);
    }
  }

  /**
   * Names this package first if needed, then takes the next packageCount index, skipping names of
   * existing subpackages.
   */
  void assignObfuscatedOutputName(PackageEntry packageEntry) {
    if (this.outputName == null) {
      this.parent.assignObfuscatedOutputName(this);
    }
    String outputName = j.getOutputName(this.packageCount++);
    while (this.inputPackageNameMap.containsKey(outputName)) {
      outputName = j.getOutputName(this.packageCount++);
    }
    packageEntry.setOutputName(outputName);
  }
}
