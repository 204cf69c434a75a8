/*
 * Presents an included request. It keeps q's path getters as they are and adds five read-only
 * javax.servlet.include. attributes, whose values come from q's nested URI, context path, servlet
 * path, path info and query string. A static table maps each name to a resolver, so getAttribute
 * computes these values on every call instead of storing them. Other attributes are read, set and
 * removed on the delegate. Names with the include prefix cannot be set or removed.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.ServletMappingResult;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

class IncludeRequestWrapper extends q
{
      private static final Category log;
      /**
       * Filled once in the static block with one resolver per include attribute name, then read by
       * getAttribute.
       */
      static HashMap attributeResolvers;

      static Class class$(String class_n)
      {
            try
            {
                  return Class.forName(class_n);
            }
            catch (ClassNotFoundException ex)
            {
                  throw new NoClassDefFoundError(ex.getMessage());
            }
      }

      static
      {
            log = Category.getInstance(class$("com.obnefen.eas.web.container.IncludeRequestWrapper").getName());
            attributeResolvers = new HashMap();
            attributeResolvers.put(
                        "javax.servlet.include.request_uri",
                        new _anonymous_()
                        {
                              Object resolve(q requestWrapper)
                              {
                                    // Uses the nested value, unlike ForwardRequestWrapper's
                                    // resolvers, which read httpDelegate.
                                    return requestWrapper.getNestedRequestURI();
                              }
                        });

            attributeResolvers.put(
                        "javax.servlet.include.context_path",
                        new _anonymous_()
                        {
                              Object resolve(q requestWrapper)
                              {
                                    return requestWrapper.getNestedContextPath();
                              }
                        });

            attributeResolvers.put(
                        "javax.servlet.include.servlet_path",
                        new _anonymous_()
                        {
                              Object resolve(q requestWrapper)
                              {
                                    return requestWrapper.getNestedServletPath();
                              }
                        });

            attributeResolvers.put(
                        "javax.servlet.include.path_info",
                        new _anonymous_()
                        {
                              Object resolve(q requestWrapper)
                              {
                                    return requestWrapper.getNestedPathInfo();
                              }
                        });

            attributeResolvers.put(
                        "javax.servlet.include.query_string",
                        new _anonymous_()
                        {
                              Object resolve(q requestWrapper)
                              {
                                    return requestWrapper.getNestedQueryString();
                              }
                        });
      }

      IncludeRequestWrapper(EasWebApplication webApplication, ServletRequest servletRequestParam, HttpServletRequest httpServletRequestParam, ServletMappingResult result)
      {
            // Passes all arguments to q unchanged; unlike ForwardRequestWrapper, this class
            // overrides none of the path getters.
            super(webApplication, servletRequestParam, httpServletRequestParam, result);
      }

      public void setAttribute(String name, Object object)
      {
            // Every name with the include prefix is refused, including names that have no
            // resolver; a null name throws NullPointerException.
            if(name.startsWith("javax.servlet.include."))
            {
                  throw new IllegalArgumentException(new StringBuffer(name).append(" is a readonly attribute").toString());
            }
            else
            {
                  super.delegate.setAttribute(name, object);
            }
      }

      public Object getAttribute(String name)
      {
            // The resolver table is checked before the delegate, so the delegate can never supply
            // the five include names.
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

      public Enumeration getAttributeNames()
      {
            // Merges the delegate's names with the five include names; duplicates collapse and the
            // order is not kept.
            Set tmp = new HashSet();
            Enumeration fromDelegate = super.delegate.getAttributeNames();

		while(fromDelegate.hasMoreElements())
		{
			tmp.add(fromDelegate.nextElement());
		}

		tmp.add("javax.servlet.include.request_uri");
		tmp.add("javax.servlet.include.context_path");
		tmp.add("javax.servlet.include.servlet_path");
		tmp.add("javax.servlet.include.path_info");
		tmp.add("javax.servlet.include.query_string");

            return com.obnefen.util.CollectionUtil.createEnumeration(tmp);
      }

      public void removeAttribute(String name)
      {
            // Applies the same prefix rule as setAttribute, so include attributes cannot be
            // removed.
            if(name.startsWith("javax.servlet.include."))
            {
                  throw new IllegalArgumentException(new StringBuffer(name).append(" is a readonly attribute").toString());
            }
            else
            {
                  super.delegate.removeAttribute(name);
            }
      }

}
