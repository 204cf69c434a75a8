package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.J2EEComponentReference;

/**
 * Represents a reference to a known J2EE component.
 */
public abstract class J2EEComponentReferenceBase extends a implements J2EEComponentReference{

   /**
    * Adds no state of its own, so construction is left entirely to the superclass.
    */
   public J2EEComponentReferenceBase() {
      super();
   }
}
