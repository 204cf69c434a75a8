/*
 * Dispatches a request to one web component, either as the top-level request (run), as a forward,
 * or as an include. Each path finds the innermost request and response beneath any wrappers and
 * splices forward- or include-specific wrappers carrying the mapping result into that chain. It
 * then builds a filter chain for the dispatcher type and ends in doService, which invokes the
 * component instance and records how long it took. The public forward and include swap the
 * thread's java:comp naming context to the web application's and restore the previous one
 * afterwards. A forward that is not top-level relies on run having stored the top response in a
 * thread-local on the same thread earlier.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.ServletMappingResult;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;
import com.obnefen.eas.util.A;

import java.io.IOException;
import java.util.ArrayList;

import javax.naming.Context;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class ComponentRequestDispatcher implements RequestDispatcher
{
	private final static Category log = Category.getInstance(ComponentRequestDispatcher.class);

	/**
	 * Webapplication this ComponentRequestDispatcher dispatches for.
	 *
	 */
	protected EasWebApplication webApp;
	/**
	 * Webcomponent this ComponentRequestDispatcher dispatches for.
	 *
	 */
	protected WebComponent webComp;

	/**
	 * Mapping result for the target. Its local URI keys the filter-chain cache, its path selects
	 * the component instance, and the request wrappers are given it. It cannot be null once the
	 * constructor has returned.
	 */
	protected final ServletMappingResult mappingResult;

	/**
	 * Indicates if WebComponent was found through a name lookup (true) or a path lookup (false).
	 */
	protected boolean named;

	/**
	 * Per-thread top-level response, stored by run and read when a nested forward with an
	 * unwrapped response must close its buffer.
	 */
	private static ThreadLocal topResponse = new ThreadLocal();

	/**
	 * Constructor.
	 *
	 * @param webApp
	 * @param webComp
	 * @param named Indicates if WebComponent was found through a name lookup (true) or a path lookup (false).
	 */
	public ComponentRequestDispatcher(EasWebApplication webApp, WebComponent webComp, ServletMappingResult mappingResult, boolean named)
	{
		this.webApp = webApp;
		this.webComp = webComp;
		this.mappingResult = mappingResult;

		// The fields are assigned before this check, but a null mapping result still aborts
		// construction with IllegalArgumentException.
		if (mappingResult == null)
		{
			throw new IllegalArgumentException("Mappingresult is null!");
		}

		this.named = named;
	}

	/**
	 * @see javax.servlet.RequestDispatcher#forward(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void forward(ServletRequest request, ServletResponse response)
		throws IOException, ServletException
	{
		Context oldContext = null;
		try
		{
			// The previous context is captured first so the finally block can reinstate it even
			// when the dispatch throws, leaving the thread's naming state as the caller had it.
			oldContext = javaURLContextFactory.getJavaCompContext();
			javaURLContextFactory.setJavaCompContext(webApp.getNamingContext());
			forward(request, response, false);

		}
		finally
		{
			javaURLContextFactory.setJavaCompContext(oldContext);
		}

	}

	/**
	 * "forwards" top-level request.  Does not wrap the response.
	 * <code>topRequest</code> and <code>topResponse</code> must be
	 * {@link HttpServletRequestImpl} and {@link f}, respectively.
	 * 
	 * @param topRequest
	 * @param topResponse
	 */
	public void run(HttpServletRequestImpl topRequest, HttpServletResponseImpl topResponse)
		throws IOException, ServletException
	{
		// Must precede the dispatch, because nested forwards on this thread read this value to
		// close the top response's buffer.
		ComponentRequestDispatcher.topResponse.set(topResponse);

		forward(topRequest, topResponse, true);
	}

	/**
	 * Abstract implementation of forward and run.
	 *
	 * @param request
	 * @param response
	 * @param top Indicates if routine is being called from {@link #run}.
	 */
	private void forward(ServletRequest request, ServletResponse response, boolean top)
		throws java.io.IOException, javax.servlet.ServletException
	{
		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer(">---[forward: ").append((mappingResult.getValue())).append("]").toString());
		}

		// A forward can only discard output that has not been sent yet, so a committed response
		// causes IllegalStateException; otherwise resetBuffer drops any buffered content.
		if (response.isCommitted())
		{
			throw new IllegalStateException("Response is committed");
		}

		response.resetBuffer();


		// These walk down through all wrappers to the innermost objects; the cast fails with
		// ClassCastException if the innermost request or response is not HTTP.
		HttpServletRequest topHttpReq = getHttpRequest(request);
		HttpServletResponse topHttpResp = getHttpResponse(response);


		// Only the top-level request records the mapping result on itself; nested forwards carry
		// it in a ForwardRequestWrapper instead. The cast assumes the object type that run passes.
		if (top)
		{
			((HttpServletRequestImpl) request).setMappingResult(mappingResult);

		}

		ServletRequestWrapper lastReqWrapper = null;
		ServletRequest dispatchReq = request;

		// When the caller wrapped the request, the forward wrapper is spliced beneath the
		// innermost caller wrapper, so the caller's wrappers stay on top; the splice is undone in
		// the finally block below. A named dispatch of an unwrapped request is passed on without
		// any wrapper.
		if (request instanceof ServletRequestWrapper)
		{
			 lastReqWrapper = lastRequestWrapper((ServletRequestWrapper) request);
			 ForwardRequestWrapper reqWrapper = new ForwardRequestWrapper(this.webApp, topHttpReq, topHttpReq, mappingResult);
			 lastReqWrapper.setRequest(reqWrapper);

		}
		else
		{
			if (!top)
			{
				if (!named)
				{
					dispatchReq = new ForwardRequestWrapper(this.webApp, request, topHttpReq, mappingResult);
				}
			}
		}

		ServletResponseWrapper lastRespWrapper = null;

		// Top-level dispatch writes straight to the given response; nested forwards see it through
		// a ForwardResponseWrapper, spliced or wrapped the same way as the request.
		if (!top)
		{
			if (response instanceof ServletResponseWrapper)
			{
				lastRespWrapper = lastResponseWrapper((ServletResponseWrapper) response);
				ForwardResponseWrapper respWrapper = new ForwardResponseWrapper(this.webApp, request, topHttpReq, topHttpResp, topHttpResp);
				lastRespWrapper.setResponse(respWrapper);
			}
			else
			{
				response = new ForwardResponseWrapper(this.webApp, request, topHttpReq, response, topHttpResp);
			}
		}

		// The dispatcher type is REQUEST for run and FORWARD otherwise, though createFilterChain
		// switches it to ERROR when an error status attribute is present.
		FilterChainImpl fci = createFilterChain(dispatchReq, top ? "REQUEST" : "FORWARD");



		// A jsp_precompile query that evaluates to true ends the dispatch here, before any filter
		// or the component runs.
		if (preCompile(topHttpReq.getQueryString()))
		{
			return;
		}


		try
		{
			if (fci != null)
			{
				fci.doFilter(dispatchReq, response);
			}
			else
			{
				doService(dispatchReq, response);
			}
		}
		finally
		{
			// Resetting the innermost wrappers to the innermost request and response lets the
			// caller's wrapper chain work again after the forward returns, including when the
			// target throws.
			if (lastReqWrapper != null)
			{
				lastReqWrapper.setRequest(topHttpReq);
			}
			if (lastRespWrapper != null)
			{
				lastRespWrapper.setResponse(topHttpResp);
			}
		}


		// A nested forward finishes the response: wrapped responses are flushed and closed,
		// otherwise the thread's top response buffer is closed. getOutputStream throws
		// IllegalStateException when the writer was already obtained, so the writer is closed
		// instead.
		if (!top)
		{
			if (response instanceof ServletResponseWrapper)
			{
				response.flushBuffer();
				try
				{
					response.getOutputStream().close();
				}
				catch (IllegalStateException ex)
				{
					response.getWriter().close();
				}
			}
			else
			{
				((HttpServletResponseImpl)topResponse.get()).closeBuffer();
			}
		}

		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer("---<[forward: ").append((mappingResult.getValue())).append("]").toString());
		}


	}

	/**
	 * Retrieves original HttpServletResponse from <code>response</code>.
	 */
	private HttpServletResponse getHttpResponse(ServletResponse response)
	{
		// Unwraps until reaching a response that is not a ServletResponseWrapper; an unwrapped
		// response is returned as it is.
		while (response instanceof ServletResponseWrapper)
		{
			response = ((ServletResponseWrapper)response).getResponse();
		}

		return (HttpServletResponse) response;
	}

	/**
	 * Returns the innermost wrapper in the chain starting at <code>response</code>.
	 */
	private ServletResponseWrapper
		lastResponseWrapper(ServletResponseWrapper response)
	{

		// Stops at the wrapper whose inner response is not a wrapper, which is where the
		// dispatcher splices in its own wrapper.
		while (response.getResponse() instanceof ServletResponseWrapper)
		{
			response = (ServletResponseWrapper) response.getResponse();
		}
		return response;
	}

	/**
	 * Retrieves original HttpServletRequest from <code>request</code>.
	 *
	 * @param request
	 */
	private HttpServletRequest getHttpRequest(ServletRequest request)
	{
		while(request instanceof ServletRequestWrapper)
		{
			request = ((ServletRequestWrapper)request).getRequest();
		}

		return (HttpServletRequest)request;
	}

	/**
	 * Returns the innermost wrapper in the chain starting at <code>request</code>.
	 */
	private ServletRequestWrapper lastRequestWrapper(ServletRequestWrapper request)
	{
		while (request.getRequest() instanceof ServletRequestWrapper)
		{
			request = (ServletRequestWrapper)request.getRequest();
		}
		return request;
	}

	/**
	 * @see javax.servlet.RequestDispatcher#include(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void include(ServletRequest request, ServletResponse response)
		throws IOException, ServletException
	{
		// Same naming-context swap and restore as forward.
		Context oldContext = null;
		try
		{
			oldContext = javaURLContextFactory.getJavaCompContext();
			javaURLContextFactory.setJavaCompContext(webApp.getNamingContext());
			include0(request, response);
		}
		finally
		{
			javaURLContextFactory.setJavaCompContext(oldContext);
		}
	}


	/**
	 * Unlike forward, include neither checks commitment nor resets the buffer, and never closes
	 * the response, so the caller can keep writing after the included output.
	 */
	private void include0(ServletRequest request, ServletResponse response)
		throws IOException, ServletException
	{
		if (log.isDebugEnabled())
		{
			log.debug(new StringBuffer(">---[include: ").append((mappingResult.getValue())).append("]").toString());
		}

		HttpServletRequest topHttpReq = getHttpRequest(request);
		HttpServletResponse topHttpResp = getHttpResponse(response);

		ServletRequestWrapper lastReqWrapper = null;
		Object origReq = null;
		ServletRequest dispatchReq = request;

		// A named include leaves both request and response as the caller passed them, so the
		// target receives them unchanged.
		if(named)
		{
			// do nothing
		}
		else if (request instanceof ServletRequestWrapper)
		{
			lastReqWrapper = lastRequestWrapper((ServletRequestWrapper)request);
			// The existing inner request is saved so the finally block restores exactly what was
			// there, rather than the innermost request as forward does.
			origReq = lastReqWrapper.getRequest();
			ServletRequest newRequestWrapper = new IncludeRequestWrapper(this.webApp, topHttpReq, topHttpReq, mappingResult);

			lastReqWrapper.setRequest(newRequestWrapper);

		}
		else
		{
			dispatchReq = new IncludeRequestWrapper(this.webApp, request, topHttpReq ,mappingResult);

		}


		ServletResponseWrapper lastRespWrapper = null;
		Object origResp = null;

		if(named)
		{
			// do nothing
		}
		else if (response instanceof ServletResponseWrapper)
		{
			lastRespWrapper = lastResponseWrapper((ServletResponseWrapper)response);
			origResp = lastRespWrapper.getResponse();
			ServletResponse newResponseWrapper = new IncludeResponseWrapper(this.webApp, request, topHttpReq, topHttpResp, topHttpResp);

			lastRespWrapper.setResponse(newResponseWrapper);

		}
		else
		{
			response = new IncludeResponseWrapper(this.webApp, request, topHttpReq, response, topHttpResp);
		}



		try
		{
			FilterChainImpl fci = createFilterChain(dispatchReq, "INCLUDE");
			if (fci != null)
			{
				fci.doFilter(dispatchReq, response);
			}
			else
			{
				doService(dispatchReq, response);
			}
		}
		finally
		{
			if (lastReqWrapper != null)
			{
				lastReqWrapper.setRequest((ServletRequest) origReq);
			}

			if(lastRespWrapper != null)
			{
				lastRespWrapper.setResponse((ServletResponse) origResp);
			}
		}

	}

	protected void doService(ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
		// Elapsed wall-clock milliseconds go to the component's statistics in the finally block,
		// so calls that throw are counted as well.
		long before = System.currentTimeMillis();
		try
		{
			webComp.getInstance(mappingResult.getPath()).service(request, response);
		}
		catch (ServletException e)
		{
			// When getCause reports the exception itself and a root cause exists, the root cause
			// is linked through initCause; a failure of that call is only logged at debug level.
			// The original exception is rethrown either way.
			if (e.getCause() == e && e.getRootCause() != null)
			{
				try
				{
					e.initCause(e.getRootCause());
				}
				catch (Exception ex)
				{
					if (log.isDebugEnabled())
					{
						log.debug(new StringBuffer("Exception setting initCause on ").append(e).toString(), ex);
					}
				}
			}
			throw e;
		}
		finally
		{
			long now = System.currentTimeMillis();
			webComp.updateStatistics(now - before);
		}

	}

	WebComponent getWebComponent() { return webComp; }

	/**
	 * Inner class that implements FilterChain.
	 *
	 */
	class FilterChainImpl implements FilterChain
	{
		/**
		 * Filters in mapping order; index is the next filter to run, so each instance serves one
		 * pass and createFilterChain creates a new one per dispatch.
		 */
		Filter[] filters;
		int index = 0;


		/**
		 * Constructor.
		 *
		 * @param filters
		 */
		FilterChainImpl(Filter[] filters)
		{
			this.filters = filters;
		}


		/**
		 * @see javax.servlet.FilterChain#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
		 */
		public void doFilter(ServletRequest req, ServletResponse res)
			throws IOException, ServletException
		{
			// The index is advanced before the filter is called, so when the filter calls doFilter
			// on this chain the next filter runs, and after the last one the component is
			// serviced. A filter that does not call doFilter ends the dispatch without reaching
			// the component. Example: with two filters, calls go filter 0, filter 1, then
			// doService.
			if (index < filters.length)
			{
				filters[index++].doFilter(req, res, this);
			}
			else
			{
				doService(req, res);
			}
		}


	}


	/**
	 * Builds (or fetches from the web application's cache) the filter chain
	 * for the current URI and dispatcher type.
	 *
	 * @param request
	 * @param dispatcherType
	 * @return the filter chain, or null if no filter mappings exist
	 * @throws ServletException
	 */
	private FilterChainImpl createFilterChain(ServletRequest request, String dispatcherType)
		throws ServletException
	{
		String uri = mappingResult.getLocalURI();

		 // An error status attribute on the request makes any dispatch count as ERROR, both for
		 // selecting filters and for the cache key.
		 if (request.getAttribute("javax.servlet.error.status_code") != null) {
			 dispatcherType = "ERROR";
         } 
		
		FilterMapping [] filterMappings = webApp.getFilterMappings();

		// No mappings at all yields null, and the callers then call doService directly.
		if(filterMappings == null || filterMappings.length == 0)
		{
			return null;
		}

		// Chains are cached per local URI and dispatcher type, so the mapping scan below runs only
		// on a cache miss; a cached empty array still yields a chain that goes straight to
		// doService.
		Filter[] fc =  webApp.getCachedFilterChain(uri, dispatcherType);

		if(fc == null)
		{
			java.util.List iFilters = new java.util.ArrayList();
			java.util.List wFilters = new java.util.ArrayList();


			try
			{
				for(int i = 0; i < filterMappings.length; i++)
				{
					String filterName = filterMappings[i].getFilter().getName();
					String[] dispatchers = filterMappings[i].getDispatchers();
					String pattern = filterMappings[i].getUrlPattern();

					int count = 0;

					// A mapping whose dispatcher list lacks the current type leaves count equal to
					// the list length and is skipped.
					for(count = 0; count < dispatchers.length; count++)
					{
						if(dispatchers[count] == dispatcherType) break;
					}

					if(count == dispatchers.length) continue; //filter doesnt apply to this type of request


					// A URL pattern takes precedence: a mapping that has a pattern is never tested
					// by servlet name. A filter whose config is missing is logged and left out
					// rather than failing the request.
					if(pattern != null)
					{
						if(!A.match(pattern, uri))
						{
							continue;
						}

						ModelFilterConfig fc_ = (ModelFilterConfig) webApp.getFilterConfigs().get(filterName);
						if(fc_ != null)
						{
							iFilters.add(fc_.getFilter());
						}
						else
						{
							log.error(new StringBuffer("FilterConfig is null for filter: ").append(filterName).toString());
						}

					}
					else if(filterMappings[i].getServletName() != null)
					{
						// Servlet-name mappings compare against this dispatcher's component name.
						if(matchFiltersServlet(filterMappings[i].getServletName(), this.webComp.getName()))
						{
							ModelFilterConfig fc_ = (ModelFilterConfig) webApp.getFilterConfigs().get(filterName);
							if(fc_ != null)
							{
								iFilters.add(fc_.getFilter());
							}
							else
							{
								log.error(new StringBuffer("FilterConfig is null for filter: ").append(filterName).toString());
							}

						}
					}
					else
					{
						log.warn(new StringBuffer("No filter-mapping for filter: ").append(filterName).toString());
					}

				}
			}
			catch (IllegalAccessException e)
			{
				throw new ServletException("Error initializing filter", e);
			}
			catch (InstantiationException e)
			{
				throw new ServletException("Error initializing filter", e);
			}

			// The array holds the URL-pattern and servlet-name matches in mapping order, followed
			// by the entries of wFilters.
			fc = new Filter[iFilters.size() + wFilters.size()];

			for(int i = 0; i < iFilters.size(); i++)
			{
				fc[i] = (Filter) iFilters.get(i);
			}

			for(int i = 0; i < wFilters.size(); i++)
			{
				fc[i + iFilters.size()] = (Filter) wFilters.get(i);
			}

			webApp.setCachedFilterChain(uri, dispatcherType, fc);
		}



		return new FilterChainImpl(fc);
	}

	private boolean matchFiltersServlet(String servletName_, String compName)
	{
		// A component without a name matches no servlet-name mapping; otherwise the comparison is
		// exact and case-sensitive.
		if(compName == null)
		{
			return false;
		}
		else
		{
			return compName.equals(servletName_);
		}
	}




	/**
	 * Reports whether the query asks for JSP precompilation. Only the first occurrence of
	 * jsp_precompile is examined.
	 */
	private boolean preCompile(String queryString) throws ServletException {
        if (queryString == null) {
            return false;
        }

        int start;
        String value;
        start = queryString.indexOf("jsp_precompile");

        if (start == -1) {
            return false;
        }

        queryString = queryString.substring(start + "jsp_precompile".length());

        if (queryString.length() == 0)
            return true;             // ?jsp_precompile

        if (queryString.startsWith("&"))
            return true;             // ?jsp_precompile&foo=bar...

        // A following character other than = or & means the text is part of a longer name, e.g.
        // jsp_precompileX=1, so it does not count.
        if (!queryString.startsWith("=")) {
            return false;            // part of some other name or value
        }

        int limit = queryString.length();

        // The value runs to the next & or the end. Example: for jsp_precompile=true&x=1 the
        // remainder is =true&x=1, & sits at index 5, so value is true and the method returns true.
        int ampersand = queryString.indexOf("&");

        if (ampersand > 0) {
            limit = ampersand;
        }

        value = queryString.substring(1, limit);

        if (value.equals("true")) {
            return true;             // ?jsp_precompile=true
        } else if (value.equals("false")) {

            return false;

        } else {

            // Any value other than true or false, e.g. jsp_precompile=yes, fails the dispatch with
            // ServletException.
            throw new ServletException(new StringBuffer("jsp_precompile request parameter, set to").append(value).toString());
        }
    }


}
