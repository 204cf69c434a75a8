/*
 * Gives read-only naming access over a cluster of CORBA naming servers and fails over between
 * them. The constructor turns one "eas:iiop//host1,host2#path" URL into one corbaname URL per host
 * and picks a random start index. getNamingManager lazily resolves a manager through the ORB and
 * caches it. invoke runs each read operation, wrapped in an Invocation, against that manager;
 * after a failure it clears the cache and moves on to the next URL. currentUrlIndex and
 * currentNamingManager are the state these steps share, and bind, rebind, rename,
 * createNamingBucket and removeBinding always throw OperationNotSupportedException.
 */
package com.obnefen.eas.naming;

import java.rmi.RemoteException;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

public class ClusteredNamingManager implements RemoteNamingManager
{
  /**
   * One remote call with its arguments captured, so invoke can replay it against whichever manager
   * is current after a failover.
   */
  abstract class Invocation { protected abstract Object invoke(RemoteNamingManager nm) throws RemoteException, NamingException;  }

  ORB orb;
  
  String origURL;
  String[] urls;
  int currentUrlIndex;
  
  RemoteNamingManager currentNamingManager;
  
  ClusteredNamingManager(ORB orb, String providerURL) throws NamingException {
  	this.orb = orb;
  	this.origURL = providerURL;
  	
  	// ...://hostList#path
  	
  	if (!providerURL.startsWith("eas:iiop//")) {
  		throw new NamingException("bad url");
  	}
  	
  	// The URL must contain '#': without it indexOf gives -1 and the substring below throws
  	// StringIndexOutOfBoundsException.
  	int slashIndex = providerURL.indexOf('#');
  	String hostList = providerURL.substring("eas:iiop//".length(), slashIndex);
  	String path = providerURL.substring(slashIndex+1);
  	
  	String[] hosts = com.obnefen.util.StringUtil.split(hostList, ',');
  	
  	urls = new String[hosts.length];
  	// For example "eas:iiop//a:900,b:900#NameService" yields
  	// "corbaname:iiop:1.2@a:900#NameService" and the same form for b:900, one entry per host in
  	// list order.
  	for (int i=0;i<hosts.length;++i) {
  		urls[i] = "corbaname:iiop:1.2@"+hosts[i]+"#"+path;
  	}
  	
  	// floor(random * length) always falls in 0..length-1 because Math.random() is below 1, so each
  	// client starts at a random host.
  	currentUrlIndex = (int)Math.floor(Math.random()*urls.length);
  }
    
  /**
   * Returns the cached manager, or walks the URLs round robin until one narrows. The index moves
   * before the first try, so with three URLs and index 2 the first attempt is URL 0. When every
   * URL has failed once, a CommunicationException is thrown with the last failure as its root
   * cause. The method is synchronized so that the index and the cache change together.
   */
  protected synchronized RemoteNamingManager getNamingManager() throws CommunicationException {
  	if (currentNamingManager == null) {
  		currentUrlIndex++;
  		if (currentUrlIndex == urls.length) {
  			currentUrlIndex = 0;
  		}
  		
  		int startIndex = currentUrlIndex;
  		
  		for(;;) {
	  		try {
	    		Object narObj = orb.string_to_object(urls[currentUrlIndex]);
	    		return currentNamingManager = (RemoteNamingManager)PortableRemoteObject.narrow(narObj, RemoteNamingManager.class);
	  		}
	  		catch (Exception narE) {
	  			Exception ce = narE;

	    		++currentUrlIndex;
	    		if (currentUrlIndex == urls.length) {
	    			currentUrlIndex = 0;
	    		}
	  			
	    		// we've been through all urls and no luck - throw exception.
	    		if (startIndex == currentUrlIndex)  {
	    			CommunicationException ce2 = new CommunicationException();
	    			ce2.setRootCause(ce);
	    			throw ce2;
	    		}
	  		}
  		}
  	}
  	
  	return currentNamingManager;
  }

	public String createNamingBucket(final String nbID, final Name name) throws NamingException, RemoteException {
		throw new OperationNotSupportedException("modifications not supported for clustered naming");
	}

	public Object lookup(final String nbID, final Name name) throws NamingException, RemoteException {
		return this.invoke(new Invocation() {
			protected Object invoke(RemoteNamingManager nm) throws RemoteException, NamingException {
				return nm.lookup(nbID, name);
			}
		});
	}

	public void bind(final String nbID, final Name name, final Object obj) throws NamingException, RemoteException {
		throw new OperationNotSupportedException("modifications not supported for clustered naming");
	}

	public void rebind(final String nbID, final Name name, final Object obj) throws NamingException, RemoteException {
		throw new OperationNotSupportedException("modifications not supported for clustered naming");
	}

	public void rename(final String nbID, final Name oldName, final Name newName) throws NamingException, RemoteException {
		throw new OperationNotSupportedException("modifications not supported for clustered naming");
	}

	public Object removeBinding(final String nbID, final Name name) throws NamingException, RemoteException {
		throw new OperationNotSupportedException("modifications not supported for clustered naming");
	}

	public String[] getBindingNames(final String nbID, final Name name) throws NamingException, RemoteException {
		return (String[])invoke(new Invocation() {
			protected Object invoke(RemoteNamingManager nm) throws RemoteException, NamingException {
				return nm.getBindingNames(nbID, name);
			}
		});
	}

	public String[] name(final String nbID) throws NamingException, RemoteException {
		return (String[])invoke(new Invocation() {
			protected Object invoke(RemoteNamingManager nm) throws NamingException, RemoteException {
				return nm.name(nbID);
			}
		});
	}

	public String[] getNames(final String nbID) throws NamingException, RemoteException {
		return (String[])invoke(new Invocation() {
			protected Object invoke(RemoteNamingManager nm) throws RemoteException, NamingException {
				return nm.getNames(nbID);
			}
		});
	}

	/**
	 * <p>Invokes the remote operation on the current naming manager. If the invocation throws a
	 * RemoteException or a NamingException the next manager is tried, until all managers have been
	 * tried.</p>
	 * 
	 * @param remoteInv the remote operation.
	 * @return the result of the operation.
	 * @throws NamingException in case of naming related issues.
	 * @throws RemoteException in case of (transient) remote issues.
	 */
	protected Object invoke(Invocation remoteInv) throws NamingException, RemoteException {
		// Taken before getNamingManager advances the index; the loop stops when the index comes
		// back to this value.
		int startIndex = currentUrlIndex;
		
		Object result = null;
		Exception ex = null;

		int ic = 0;
		
		// With three URLs, no cached manager and index 1, the loop tries URLs 2, 0 and 1, then
		// stops and rethrows the last exception. The ic == 1 test keeps the loop going after a
		// failure on a cached manager whose index still equals startIndex.
		do {
			++ic;
			
			// A CommunicationException from getNamingManager is raised outside the try and ends
			// the loop at once.
			RemoteNamingManager currentNM = getNamingManager();
			
			try {
				return remoteInv.invoke(currentNM);
			}
			catch (NamingException ne) {
				ex = ne;
			}
			catch (RemoteException re) {
				ex = re;
			}
			
			// Clearing the cache forces the next getNamingManager call to advance to another URL.
			this.currentNamingManager = null;
		}
		while (startIndex != currentUrlIndex || ic == 1);
		
		if (ex != null) {
			if (ex instanceof RemoteException) throw (RemoteException)ex;
			if (ex instanceof NamingException) throw (NamingException)ex;
			return null; // won't happen
		}
		
		return null;  // can't happen
	}
}
