/*
 * Holds CORBA policies looked up by policy type; addOverride returns a new list in which given
 * policies replace same-type entries, leaving this one unchanged.
 */
package dk.allavan.corba.core;

import java.util.ArrayList;

import org.omg.CORBA.Policy;

public class PolicyList {
	final Policy[] data;
	boolean useClientInterceptor;
	boolean useServerInterceptor;

  /**
   * With allocate true the array is copied, so later changes to the caller's array don't show;
   * false shares it.
   */
  protected PolicyList (org.omg.CORBA.Policy [] list, boolean allocate)
  {
		if (allocate) {
			this.data = new org.omg.CORBA.Policy [list.length];
	    System.arraycopy (list, 0, this.data, 0, list.length);
		} else {
			this.data = list;
		}
  }
  
	public PolicyList (org.omg.CORBA.Policy [] list)
	{
		this (list, true);
	}
	
	/**
	 * Linear search returning the first index whose policy_type matches, or -1; null entries are
	 * skipped.
	 */
	public int find(int policyType)
	{
		for (int i = 0; i < this.data.length; i++) {
			if (this.data[i] == null) {
				System.out.println ("data[" + i + "] is null");
			} else if (this.data[i].policy_type() == policyType) {
				return i;
			}
		}
		return -1;
	}

	public org.omg.CORBA.Policy get (int policyType)
	{
		int i = find (policyType);
		if (i != -1) return this.data [i];
		else return null;
	}

	/**
	 * Example: entries of types 1 and 2 overridden by types 2 and 3 give type 1, the new type 2,
	 * then type 3; order is kept and new types append.
	 */
	public PolicyList addOverride (org.omg.CORBA.Policy [] list)
	{
		ArrayList l = new ArrayList ();

		for (int i = 0; i < this.data.length; i++) {
			l.add (this.data [i]);
		}

		for (int i = 0; i < list.length ; i++) {
			/* Is the policy already in the list */
			int pos = l.size ();
			int index = 0;
			while ((index < pos) && (((org.omg.CORBA.Policy)l.get (index)).policy_type () != list[i].policy_type ())) {
				index++;
			}
			if (index < pos) { //The list contains an entry
				l.set (index, list[i]);
			} else {
				l.add (list [i]);
			}
		}

		org.omg.CORBA.Policy [] joinList = new org.omg.CORBA.Policy [l.size ()];
		l.toArray (joinList);
		return new PolicyList (joinList, false);

	}
	
	/**
	 * Both timeouts always report 0.
	 */
	long getRequestTimeout () { return 0; }
	long getConnectTimeout () { return 0; }
	boolean useClientInterceptor () { return useClientInterceptor; }
	boolean useServerInterceptor () { return useServerInterceptor; }
}
