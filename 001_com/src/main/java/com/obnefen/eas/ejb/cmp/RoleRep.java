/*
 * Per-role data shared by both view kinds: the managing RelationManager, the role, the role's
 * source entity component and that component's primary key. The fields are package-private because
 * RelationManagerImpl reads role, component and primaryKey directly when it matches roles and
 * builds destination stubs.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import org.apache.log4j.Category;

class RoleRep
{

    private static final Category log;
    RelationManager rep;
    EjbRelationshipRole role;
    EjbCmpEntityComponent component;
    TableKey primaryKey;
    static Class loadedClass;

    RoleRep(RelationManager relationManager, EjbRelationshipRole role) {
        rep = relationManager;
        this.role = role;
        component = role.getRoleSource();
        // The primary key comes from the source component's table layout and is used to turn
        // selected rows into destination keys.
        primaryKey = component.getTableLayout().getPrimaryKey();
    }

    static 
    {
        Class cls = loadedClass;
        if(cls == null)
            try
            {
                cls = loadedClass = Class.forName("com.obnefen.eas.ejb.cmp.RoleRep");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        log = Category.getInstance(cls.getName());
    }
}
