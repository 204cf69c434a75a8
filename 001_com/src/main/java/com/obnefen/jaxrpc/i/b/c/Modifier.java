package com.obnefen.jaxrpc.i.b.c;

public class Modifier extends Entity implements com.obnefen.jaxrpc.i.b.Modifier {

	public Modifier(String modifier) {
		super(modifier);
	}

	/**
	 * Accepts the three access keywords in any case, or an empty name for the implied modifier.
	 * Anything else, including null, fails.
	 */
	public boolean validate() {
		if (super.getName() == null)
			return false;

		if (!super.getName().equalsIgnoreCase("public")
				&& !super.getName().equalsIgnoreCase("private")
				&& !super.getName().equalsIgnoreCase("protected")
				&& !super.getName().equalsIgnoreCase(""))
			return false;
		else
			return true;
	}

	/**
	 * Returns a <code>String</code> representation of the modifier.
	 * 
	 * If the modifier is an implied modifier, then an empty <code>String</code>
	 * is returned, otherwise the modifier followed by an empty space
	 * is returned (<code>"<i>modifier</i> "</code>).
	 */
	public String toString() {
		if (super.getName().equalsIgnoreCase(""))			
			return "";
		
		return new StringBuffer(super.getName()).append(" ").toString();
	}
}
