/*
 * Serves MBean invocations over HTTP: the request parameters name an MBean and an operation, the
 * request body carries the call arguments as one Java-serialized Object[], and the reply body is
 * the single serialized result. doGet hands off to doPost, so both read the body the same way. The
 * MBean server is found through the web container's bean-context services on the first request and
 * kept in the mBeanServer field for later ones. Exceptions raised by the invocation are not thrown
 * but written back as the result object, so a caller must check whether what it reads is an
 * exception.
 */
package com.obnefen.eas.management.a;

import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.web.container.HttpServletRequestImpl;

import java.beans.beancontext.BeanContextServices;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.TooManyListenersException;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class MBeanInvokerServlet extends HttpServlet
{
    /** The logger. */
    private static final Category log = Category.getInstance(MBeanInvokerServlet.class);


    /** The MBean server. */
    private MBeanServer mBeanServer;


    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // GET requests are handled exactly like POST, including reading serialized arguments from
        // the request body.
        doPost(request, response);
    }


    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        ObjectName oName;
        try
        {
            String oNameParam = request.getParameter("objectName");
            oName = new ObjectName(oNameParam);
        }
        catch (MalformedObjectNameException e)
        {
            // A malformed name is rethrown as IOException, the only checked type doPost declares,
            // with the original kept as cause.
            IOException ex = new IOException("Malformed object name");
            ex.initCause(e);
            throw ex;
        }

        String operationName = request.getParameter("operationName");
        // Each repeated signature parameter is one type name, in the order of the serialized
        // arguments; if none is sent the signature becomes an empty array.
        String[] signature = request.getParameterValues("signature");
        if (signature == null) signature = new String[0];

        Object[] params;
        try
        {
            ObjectInputStream ois = new ObjectInputStream(request.getInputStream());
            // The body must hold one serialized Object[]; an object of any other type fails the
            // cast with ClassCastException, which is not caught here.
            params = (Object[]) ois.readObject();
        }
        catch (ClassNotFoundException e)
        {
            IOException ex = new IOException("Error reading parameters");
            ex.initCause(e);
            throw ex;
        }

        // Get the mBeanServer if needed.
        getMBeanServer(request);

        // Invoke the method.
        if (log.isDebugEnabled()) log.debug("Invoking " + oName + "." + operationName);
        Object result;
        try
        {
            // If discovery failed, mBeanServer is still null here; the resulting
            // NullPointerException is caught below and sent back as the result.
            result = mBeanServer.invoke(oName, operationName, params, signature);
        }
        catch (RuntimeErrorException e)
        {
            e.getTargetError().printStackTrace();
            // The Error itself is not serialized back; only its text goes into a RemoteException.
            result = new RemoteException("Error: " + e.getTargetError());
        }
        catch (RuntimeMBeanException e)
        {
            MBeanException ex = new MBeanException(e.getTargetException());
            try
            {
                // initCause throws IllegalStateException when a cause is already set; that is
                // ignored so the MBeanException is still returned.
                ex.initCause(e.getTargetException());
            }
            catch (java.lang.IllegalStateException ignored)
            {
            }
            result = ex;
        }
        catch (Exception e)
        {
            result = e;
        }

        // Write the result.
        ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
        oos.writeObject(result);
        // Closing the object stream also closes the response output stream, which ends the reply.
        oos.close();
    }


    private MBeanServer getMBeanServer(HttpServletRequest req)
    {
        // Discover the J2EEManagementService
        if (mBeanServer == null)
        {
            // The lock lets concurrent first requests run discovery once; the second null check
            // skips it for threads that waited.
            synchronized (this)
            {
                if (mBeanServer == null)
                {
                    // The cast requires the container's own request class; any other
                    // HttpServletRequest fails with ClassCastException.
                    WebContainer container = ((HttpServletRequestImpl) req).getWebApplication().getContainer();
                    BeanContextServices bcsSupport = (BeanContextServices) container.getBeanContext();

                    try
                    {
                        J2EEManagementService mgtService = (J2EEManagementService) bcsSupport.getService(container,
                                new Object(), J2EEManagementService.class, null, container);
                        mBeanServer = mgtService.getMBeanServer();

                    }
                    catch (TooManyListenersException e)
                    {
                        // The failure is only logged; mBeanServer stays null, so the next request
                        // tries discovery again.
                        log.error("Unable to discover J2EEManagementService", e);
                    }
                }
            }
        }

        return mBeanServer;
    }

}
