/*
 * Single-valued side of a two-role relationship, which hands each call to the owning
 * RelationManager together with itself so the manager can tell which side is acting.
 * RelationManagerImpl.init builds one of these for a role when the opposite role is not
 * many-valued, and getMonoView hands it out.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import org.apache.log4j.Category;

class MonoRoleRep extends RoleRep 
    implements SingleCMRView {
  private static final Category log;
  static /*synthetic*/ Class loadedClass;

  MonoRoleRep(RelationManager relationMgr, EjbRelationshipRole role) {
    super(relationMgr, role);
  }

  public void connect(KeyValue anchor, KeyValue other, boolean overwrite) {
    this.rep.connect(this, anchor, other, overwrite);
  }

  public void disconnect(KeyValue id) {
    this.rep.disconnect(this, id);
  }

  public Object getDestination(KeyValue id) {
    return this.rep.getDestination(this, id);
  }

  public EjbRelationshipRole getEjbRelationshipRole() {
    return this.role;
  }

  static {
      // Looks this class up by name once, caching it in loadedClass, and names the log4j category
      // after it.
      Class cls = loadedClass;
      if (cls == null) {
          try {
              cls = loadedClass = Class.forName("com.obnefen.eas.ejb.cmp.MonoRoleRep");
          }
          catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
          }
      }
      log = Category.getInstance(cls.getName());
  }
}
