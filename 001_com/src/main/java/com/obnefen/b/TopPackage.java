package com.obnefen.b;

import java.io.PrintStream;
import java.util.Collection;

class TopPackage
    extends h
{
    c obfuscator;
    
    TopPackage (c obfuscator)
    {
	super (null, "TOP");

	this.obfuscator = obfuscator;
    }

    /**
     * classCount keeps rising past rejected names, so a name skipped here is never offered again
     * by this object.
     */
    void assignObfuscatedOutputName (d ii)
    {
	String name = j.getOutputName (classCount++);

	while (inputResourceNameMap.containsKey (name))
	    name = j.getOutputName (classCount++);

	 ii.setOutputName (name);
    }

    /**
     * Both overloads return the object's own output name with nothing put in front of it.
     */
    String getFullOutputName (h p)
    {
	return p.getOutputName ();
    }

    String getFullOutputName (g ri)
    {
	return ri.getOutputName ();
    }

    /**
     * Same scheme as for classes, using packageCount and inputPackageNameMap instead.
     */
    void assignObfuscatedOutputName (h p)
    {
	String name = j.getOutputName (packageCount++);

	while (inputPackageNameMap.containsKey (name))
	    name = j.getOutputName (packageCount++);

	p.setOutputName (name);
     }

    String getFullInputName (g ri)
    {
	return ri.getInputName ();
    }

    c getObfuscator ()
    {
	return obfuscator;
    }

    void setNoObfuscate ()
    {
    }

    boolean getObfuscate ()
    {
	return false;
    }

    void dump (PrintStream out)
    {
	for (h p : (Collection<h>) inputPackageNameMap.values ())
	    p.dump (out);
	
	out.println ("top-level package");
	
	for (g ri : (Collection<g>) inputResourceNameMap.values ())
	    ri.dump (out);
    }
}
