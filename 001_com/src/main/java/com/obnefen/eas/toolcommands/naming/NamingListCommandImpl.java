/*
 * Prints a tree of JNDI bindings to standard output, starting at the configured path in the
 * default initial context. listContext walks each binding and recurses into subcontexts one level
 * deeper, and indent prefixes each line according to that level. CORBA objects are shown by the
 * string read from their marshalled reference, and other values by their string form.
 */
package com.obnefen.eas.toolcommands.naming;

import com.obnefen.eas.api.l.cb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA_2_3.portable.ObjectImpl;

public class NamingListCommandImpl extends AbstractToolCommand implements cb {

	protected String path;

	public NamingListCommandImpl() {
		super();
	}

	public void execute() throws Exception {
		listJNDI(getPath());
	}

	void listJNDI(String pb) {
		try {
			Context ctx = new InitialContext();			
			listContext(ctx, pb, 0);
		} catch (NamingException e) {
			e.printStackTrace();
		}

	}

	void listContext(Context ctx, String nsName, int level) throws NamingException {
		try {
			NamingEnumeration ne = ctx.listBindings(nsName);
			while (ne.hasMore()) {
				Binding b = (Binding) ne.next();
				String name = b.getName();
				Object v = b.getObject();
				if (v instanceof javax.naming.Context) {
					javax.naming.Context nsCtx = (javax.naming.Context)v;
					indent(level);
					System.out.println(name+"/");						
					// Recursion passes an empty name so that the child context lists its own
					// bindings.
					listContext(nsCtx, "", level+1);
				} else if (v instanceof ObjectImpl) {
		            // For a CORBA object, show the type id read back from its marshalled reference
                    indent(level);
		            ObjectImpl o = (ObjectImpl)v;
		            String theurl = "unknown";
		            ORB orb = o._orb();
		            if (orb != null)
		            {
		                OutputStream os = orb.create_output_stream();
		                os.write_Object(o);
		                InputStream is = os.create_input_stream();
		                theurl = is.read_string();
		            }
		            if (theurl.startsWith("RMI:")) {
		                // Keep only the part up to the second colon.
		                int index = theurl.indexOf(':', 4);
		                // Searching from index 4 skips the prefix colon. For "RMI:Foo:12" the
		                // index is 7 and the result is "RMI:Foo"; without a second colon the
		                // string is kept whole.
		                if (index != -1)
		                {
		                    theurl = theurl.substring(0, index);
		                }
		            }
		            System.out.println(name + ": [" + theurl + "]");
		        } else {
					indent(level);
					System.out.println(name +" : " + v);
				}
			}
		} catch (Exception e) {
			// Any exception, including one raised by a single binding, ends the listing of this
			// context. The remaining bindings are skipped and only the exception class name is
			// printed at this level.
			indent(level);
			System.out.println("[" + e.getClass().getName() + "]");
		}
	}

	void indent(int level) {
		// Level 0 prints a leading slash and no spaces; level 2 prints eight spaces.
		if (level == 0) System.out.print("/");
		for (int i = 0; i < level*4; i++) System.out.print(" ");
	}

	public boolean validate() {
		return true;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
