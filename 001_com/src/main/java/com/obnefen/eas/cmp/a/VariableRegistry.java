/*
 * Symbol table from EJB QL identification-variable names to their declarations. It is filled as
 * declarations are visited and consulted when a path starts with a variable that is not a join
 * root.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.cmp.a.a.VarDeclaration;

import java.util.HashMap;

import org.apache.log4j.Category;

class VariableRegistry
{
    private static final Category log;
    protected HashMap map;

    static Class class$com$obnefen$eas$cmp$a$VariableRegistry;

    VariableRegistry()
    {
        map = new HashMap();
    }

    /**
     * A repeated name overwrites the earlier declaration; with debug on, the name and its path are
     * logged.
     */
    void insert(String s, VarDeclaration declaration)
    {
        if(log.isDebugEnabled())
            log.debug((new StringBuffer(String.valueOf(s))).append(" --> ").append(declaration.getPathExpr()).toString());
        map.put(s, declaration);
    }

    /**
     * Returns null for an unknown name, which pathExprStart treats as an error.
     */
    VarDeclaration lookup(String s)
    {
        return (VarDeclaration)map.get(s);
    }

    /**
     * Resolves the class by name once to create its log4j category.
     */
    static 
    {
        Class class1;
        if((class1 = class$com$obnefen$eas$cmp$a$VariableRegistry) == null)
            try
            {
                class1 = class$com$obnefen$eas$cmp$a$VariableRegistry = Class.forName("com.obnefen.eas.cmp.a.VariableRegistry");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        log = Category.getInstance(class1.getName());
    }
}
