package com.obnefen.eas.client;

import com.obnefen.eas.api.container.ApplicationClientContainer;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.appclientadmin.server.AppClientAdminKernlet;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.lang.reflect.Method;

import org.apache.log4j.Category;

/**
 * The client container kernlet of the client kernel. It runs the main method of application
 * clients, and while it runs it polls the server's application client administration
 * (bound as "com/obnefen/AppClientAdmin") for messages to this client.
 * <p>
 * Preferences: pollingEnabled (default true), pollingInterval in seconds (default
 * AppClientAdminKernlet.DEFAULT_POLLING_PERIOD) and appClientAdminName.
 */
public class DefaultClientContainer extends AbstractEASKernlet implements ApplicationClientContainer
{
    private static final Category log = Category.getInstance(DefaultClientContainer.class);

    /**
     * Exit status the administration asked for, 3 after a RESTART_CLIENT message. When it is
     * set, a client that returns from main ends with it.
     */
    static int appClientAdminExitValue = 0;

    protected boolean pollingEnabled;
    protected long pollingInterval;
    protected String appClientAdminName;
    protected MessagePoller messagePoller;

    public DefaultClientContainer()
    {
        super();
        setName("Client container");
    }

    protected void doConfigure()
    {
        pollingEnabled = preferences.getBoolean("pollingEnabled", true);
        pollingInterval = preferences.getLong("pollingInterval", AppClientAdminKernlet.DEFAULT_POLLING_PERIOD);
        appClientAdminName = preferences.get("appClientAdminName", "com/obnefen/AppClientAdmin");
    }

    protected void doStart() throws KernletStartException
    {
        super.doStart();

        if (pollingEnabled)
        {
            try
            {
                messagePoller = new MessagePoller(new ClientAdminProxy(appClientAdminName), pollingInterval);
            }
            catch (ClassNotFoundException e)
            {
                // The client runs on without messages from the server.
                log.error("Unable to poll the application client administration", e);
            }
        }
    }

    protected void doStop() throws KernletStopException
    {
        if (messagePoller != null)
        {
            messagePoller.stopPolling();
            messagePoller = null;
        }
        super.doStop();
    }

    public void invokeApplicationClient(ApplicationClient applicationClient, String[] arguments) throws Exception
    {
        Class mainClass = applicationClient.getMainClass();

        if (mainClass == null)
        {
            throw new ClassNotFoundException("No main class in application client " + applicationClient.getDisplayName());
        }

        invokeClass(mainClass, arguments);
    }

    /**
     * Exceptions thrown by main come wrapped in an InvocationTargetException.
     */
    public void invokeClass(Class mainClass, String[] arguments) throws Exception
    {
        Method main = mainClass.getMethod("main", new Class[] { String[].class });

        if (arguments == null)
        {
            arguments = new String[0];
        }

        if (log.isDebugEnabled())
        {
            log.debug("Invoking " + mainClass.getName() + ".main");
        }

        main.invoke(null, new Object[] { arguments });

        if (appClientAdminExitValue != 0)
        {
            throw new com.obnefen.eas.util.d(appClientAdminExitValue);
        }
    }
}
