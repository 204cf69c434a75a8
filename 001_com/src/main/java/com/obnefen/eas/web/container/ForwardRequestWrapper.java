/*
 * Presents a forwarded request. Its path getters return the nested values kept by q, while five
 * read-only attributes under javax.servlet.forward. report the URI, context path, servlet path,
 * path info and query string read from httpDelegate. Those attribute values are not stored:
 * getAttribute looks the name up in a static resolver table and computes the value on each call.
 * All other attributes pass through to the delegate. Relative dispatcher paths are resolved
 * against the nested servlet path before q handles them.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.ServletMappingResult;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

class ForwardRequestWrapper extends q {
      /**
       * Maps each of the five forward attribute names to a resolver; the static block fills it
       * once and getAttribute reads it.
       */
      static HashMap attributeResolvers = new HashMap();
      
      static {
      	attributeResolvers.put(
      		"javax.servlet.forward.request_uri",
      		new _anonymous_() {
			   		Object resolve(q requestWrapper) {
			   			// Reads httpDelegate directly, so the value can differ from this wrapper's
			   			// own getRequestURI, which returns the nested URI.
			   			return requestWrapper.httpDelegate.getRequestURI();
			   		}
      			}
      	);
      	
      	attributeResolvers.put(
      		"javax.servlet.forward.context_path",
      		new _anonymous_() {
			   		Object resolve(q requestWrapper) {
			   			return requestWrapper.httpDelegate.getContextPath();
			   		}
      			}
      	);
      	
      	attributeResolvers.put(
      		"javax.servlet.forward.servlet_path",
      		new _anonymous_() {
			   		Object resolve(q requestWrapper) {
			   			return requestWrapper.httpDelegate.getServletPath();
			   		}
      			}
      	);

      	attributeResolvers.put(
      		"javax.servlet.forward.path_info",
      		new _anonymous_() {
			   		Object resolve(q requestWrapper) {
			   			return requestWrapper.httpDelegate.getPathInfo();
			   		}
      			}
      	);

      	attributeResolvers.put(
      		"javax.servlet.forward.query_string",
      		new _anonymous_() {
			   		Object resolve(q requestWrapper) {
			   			return requestWrapper.httpDelegate.getQueryString();
			   		}
      			}
      	);
      }
      
      ForwardRequestWrapper(EasWebApplication webApplication, ServletRequest servletRequestParam, HttpServletRequest httpServletRequestParam, ServletMappingResult result) {
            super(webApplication, servletRequestParam, httpServletRequestParam, result);
      }

      public RequestDispatcher getRequestDispatcher(String s) {
            // An empty s throws StringIndexOutOfBoundsException here, and a null s throws
            // NullPointerException.
            if(s.charAt(0) != '/') // relative path
            {
                  String forwardPath = getNestedServletPath();

                  if(forwardPath != null)
                  {
                        int i = forwardPath.lastIndexOf('/');
                        if(i != -1)
                        {
                              // For example, a nested servlet path of /shop/cart.jsp and an s of
                              // checkout.jsp give /shop/checkout.jsp; a null path or a path with
                              // no slash leaves s unchanged.
                              s = forwardPath.substring(0, i+1)+s; // first point to last slash and concatenate request path to that; 
                        }
                  }
            }


            return super.getRequestDispatcher(s);
      }

      public String getContextPath() {
            return getNestedContextPath();
      }

     public String getRequestURI() {
           return getNestedRequestURI();
     }

     public StringBuffer getRequestURL() {
           return getNestedRequestURL();
     }

      public String getPathInfo() {
            return getNestedPathInfo();
      }

      public String getPathTranslated() { 
            // Returns null when there is no context path or no path info; otherwise the web
            // application maps the path info to a real path.
            if(getContextPath() == null) return null;
            if(getPathInfo() == null) return null;
            return super.webApplication.getRealPath(getPathInfo());
      }

      public String getServletPath() {
            return getNestedServletPath();
      }
      
      public void setAttribute(String name, Object object) {
            // Every name with this prefix is refused, not just the five resolved ones; a null name
            // throws NullPointerException.
            if(name.startsWith("javax.servlet.forward.")) 
            {
                  throw new IllegalArgumentException(new StringBuffer(name).append(" is a readonly attribute").toString());
            }
            else
            {
                  super.delegate.setAttribute(name, object);
            }
      }

      public Object getAttribute(String name) {
            // The resolver lookup comes first, so the five forward names are always computed and
            // never read from the delegate, even if the delegate holds them.
            _anonymous_ resolver = (_anonymous_)attributeResolvers.get(name);
            if(resolver != null)
            {
            	return resolver.resolve(this);
            } 
            else
            {
            	return super.delegate.getAttribute(name);
            }
      }

      public Enumeration getAttributeNames() {
            // A set makes a name that the delegate also reports appear only once; the order of
            // names is not kept.
            Set tmp = new HashSet();
            Enumeration fromDelegate = super.delegate.getAttributeNames();

		while(fromDelegate.hasMoreElements())
		{
			tmp.add(fromDelegate.nextElement());
		}
		
		tmp.add("javax.servlet.forward.request_uri");
		tmp.add("javax.servlet.forward.context_path");
		tmp.add("javax.servlet.forward.servlet_path");
		tmp.add("javax.servlet.forward.path_info");
		tmp.add("javax.servlet.forward.query_string");

            return com.obnefen.util.CollectionUtil.createEnumeration(tmp);
      }

      public void removeAttribute(String name) {
            // Applies the same prefix rule as setAttribute, so forward attributes cannot be
            // removed either.
            if(name.startsWith("javax.servlet.forward.")) 
            {
                  throw new IllegalArgumentException(new StringBuffer(name).append(" is a readonly attribute").toString());
            }
            else
            {
                  super.delegate.removeAttribute(name);
            }
      }

}
