/*
 * The constants hold each access modifier as spelled in source; DEFAULT stands for Java package
 * access, which has no keyword.
 */
package com.obnefen.jaxrpc.i.b;

/** Java modifiers. **/
public interface Modifier extends Validatable{

    public static final String PUBLIC="public";
    public static final String PRIVATE="private";
    public static final String PROTECTED="protected";
    public static final String DEFAULT="";

}
