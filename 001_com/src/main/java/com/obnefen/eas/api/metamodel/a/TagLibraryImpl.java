/*
 * Holds a tag library's descriptive data as plain fields and its listener classes in a list. Tags
 * and the validator are not stored in fields; they are found among the child model elements by
 * type. The Class objects for those type tests are cached in static fields the first time they are
 * needed. accept visits this library before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TagValidator;
import com.obnefen.eas.api.metamodel.TypePredicate;

import java.util.ArrayList;

public class TagLibraryImpl extends b implements TagLibrary {
   protected String uri;
   protected String location;
   protected String tagLibraryVersion;
   protected String jspVersion;
   protected ArrayList listenerClasses = new ArrayList();
   protected String displayName;
   protected String smallIcon;
   protected String largeIcon;

   public void setURI(String uri) {
      this.uri = uri;
   }

   public String getURI() {
      return this.uri;
   }

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public void setSmallIcon(String smallIcon) {
      this.smallIcon = smallIcon;
   }

   public String getSmallIcon() {
      return this.smallIcon;
   }

   public void setLargeIcon(String largeIcon) {
      this.largeIcon = largeIcon;
   }

   public String getLargeIcon() {
      return this.largeIcon;
   }

   public void setTagLibraryVersion(String tagLibraryVersion) {
      this.tagLibraryVersion = tagLibraryVersion;
   }

   public String getTagLibraryVersion() {
      return tagLibraryVersion;
   }


   public void setJSPVersion(String jspVersion) {
      this.jspVersion = jspVersion;
   }

   public String getJSPVersion() {
      return jspVersion;
   }

   public Tag[] getTags() {
      // The Tag class reference is looked up on the first call and reused from the static field
      // after that.
      return (Tag[])selectModelElements(new TypePredicate((tagClass!=null)?tagClass:(tagClass=com.obnefen.eas.api.metamodel.Tag.class)), new Tag[0]);
   }

   public void addListenerClass(Class listenerClass) {
      listenerClasses.add(listenerClass);
   }

   /**
    * The list is cleared first, so the given array replaces any earlier listener classes; a null
    * array throws NullPointerException after the clear and leaves the list empty.
    */
   public void setListenerClasses(Class[] listenerClasses) {
      this.listenerClasses.clear();
      for (int i=0; i<listenerClasses.length; i++)
         this.listenerClasses.add(listenerClasses[i]);
   }

   public Class[] getListenerClasses() {
      // The classes are copied into a new array, so changes to the returned array do not affect
      // the list.
      Class[] classes = new Class[listenerClasses.size()];
      listenerClasses.toArray(classes);
      return classes;
   }

   public TagValidator getValidator() {
      // Only one TagValidator child is returned, never an array, so the result is cast directly.
      return (TagValidator)selectModelElement(new TypePredicate((tagValidatorClass!=null)?tagValidatorClass:(tagValidatorClass=com.obnefen.eas.api.metamodel.TagValidator.class)));
   }

   public void accept(MetaModelVisitor visitor) {
      visitor.visit(this);
      visitChildren(visitor);
   }

   public String getLocation() {
      return this.location;
   }

   public void setLocation(String location) {
      this.location = location;
   }
            /**
             * Filled lazily by getTags and getValidator; as static fields they are shared by every
             * instance.
             */
            static Class tagClass;
            static Class tagValidatorClass;
}
