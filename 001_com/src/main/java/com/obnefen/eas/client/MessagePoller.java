/*
 * Polls a connection strategy on a java.util.Timer and fans the results out. Ordinary messages go
 * to every registered listener as MessageEvents, while system subjects stop the VM or end polling.
 * Each poll first disconnects a replaced client name, then fetches messages with the activity flag
 * gathered since the previous poll. It then turns any server availability change, reported back
 * through setServerCurrentlyAvailable by the strategy it registered with, into a SERVER_AVAILABLE
 * or SERVER_UNAVAILABLE message.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.clientcontainer.EventNotificator;
import com.obnefen.eas.api.clientcontainer.MessageEvent;
import com.obnefen.eas.api.clientcontainer.ObnefenAppClientMessageListener;
import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.util.Util;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

public class MessagePoller implements EventNotificator, f
{
  private static final Category log;
  /**
   * A set, so registering the same listener twice still delivers each message once; null listeners
   * are ignored.
   */
  private Set listeners = new HashSet();

  private boolean isClientActive = false;
  private boolean hasNameChanged = false;
  private String appClientName;
  private String previousAppClientName;
  
  private ConnectionStrategy connectionStrategy;
  private static final long ONE_SECOND = 1000;
  /**
   * Starts true, so the first successful poll produces no SERVER_AVAILABLE notice.
   */
  private boolean isServerCurrentlyAvailable = true;
  private boolean isServerAvailableChanged = false;
    
  public MessagePoller(ConnectionStrategy connectionStrategy, long pollingInterval)
  {
    this.connectionStrategy = connectionStrategy;
    this.connectionStrategy.setConnectionManager(this);
    appClientName = Util.getLocalHost();
    
    // The first poll runs 15 seconds after construction; the interval is given in seconds, so 30
    // becomes 30000 ms.
    startPolling(new Date(System.currentTimeMillis() + 15 * ONE_SECOND), pollingInterval * ONE_SECOND);
  }

  public void iAmActive() 
  {
    isClientActive = true;
  }

  public void registerListener(ObnefenAppClientMessageListener listener)
  {
    if (listener != null)
    {
      listeners.add(listener);
    }
  }

  public void unregisterListener(ObnefenAppClientMessageListener listener)
  {
    if (listener != null)
    {
      listeners.remove(listener);
    }
  }

  protected void getMessages()
  {
    if (hasNameChanged)
    {
      connectionStrategy.disconnectClient(previousAppClientName);
      // Cleared after one disconnect; if setName runs twice between polls, only the latest
      // previous name is disconnected.
      hasNameChanged = false;
    }
    
    d[] messages = connectionStrategy.checkForNewMessages(appClientName, isClientActive);
    if ((messages != null) && (messages.length != 0))
    {
      handleMessages(messages);
    }

    // Reset after each poll, so activity reported by iAmActive counts toward the next poll only.
    isClientActive = false;
 
    if (isServerAvailableChanged)
    {
        // The availability flags are set during the strategy call above, so a change is announced
        // in the same poll that detected it.
        isServerAvailableChanged = false;
        
        d message;
        if (isServerCurrentlyAvailable)
        {    
            message = new d(false, "SERVER_AVAILABLE", "The server is now available");
        }
        else
        {
            message = new d(false, "SERVER_UNAVAILABLE", "The server is currently unavailable");
        }

        handleMessage(message);
    }
  }

  protected void handleMessages(d[] messages)
  {
    for (int i = 0; i < messages.length; i++)
    {
      d m = messages[i];
      handleMessage(m);
    }
  }

  protected void handleMessage(d message)
  {
    if (!message.isSystemMessage())
    {
      //not a system message - meant for the client
      for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); )
      {
        ObnefenAppClientMessageListener listener = (ObnefenAppClientMessageListener)iterator.next();
        listener.newMessage(new MessageEvent(this, message.getSubject(), message.getBody()));
      }
    }
    else
    {
        //system message
        if ("STOP_CLIENT".equals(message.getSubject()))
        {
            // STOP_CLIENT ends the whole VM with status 2, without notifying listeners or running
            // further polls.
            System.exit(2);
        }
        else if ("RESTART_CLIENT".equals(message.getSubject()))
        {
            // RESTART_CLIENT records exit value 3 and cancels the timer, so no further polls run.
            DefaultClientContainer.appClientAdminExitValue = 3;
            stopPolling();
        }
        else
        {
            log.warn("Unknown system message - subject: " +
                     message.getSubject() +
                     ", body: " +
                     message.getBody());
        }
    }
  }

  public void setName(String name)
  {
    this.previousAppClientName = appClientName;
    this.appClientName = name;
    hasNameChanged = true;
  }

  private Timer timer;

  public void startPolling(Date startTime, long pollingInterval)
  {
    // A java.util.Timer created this way runs a non-daemon thread, which keeps the VM alive until
    // stopPolling cancels it.
    timer = new Timer();
    timer.schedule(new PollTask(this, this.connectionStrategy), startTime, pollingInterval);
  }

  protected void stopPolling()
  {
    timer.cancel();
  }


  private static class PollTask extends TimerTask
  {
    private EventNotificator eventNotificator;
    private ConnectionStrategy connectionStrategy;

    public PollTask(EventNotificator eventNotificator, ConnectionStrategy connectionStrategy)
    {
      this.eventNotificator = eventNotificator;
      this.connectionStrategy = connectionStrategy;
    }

    /**
     * run casts the notificator to MessagePoller, so the task only works when given that class.
     */
    public void run()
    {
      ((MessagePoller)this.eventNotificator).getMessages();
    }
  }

    public void setServerCurrentlyAvailable(boolean available)
    {
        // Only a real change raises the flag; reports of false, false, then true yield two
        // announcements if a poll falls between them.
        if (available != isServerCurrentlyAvailable)
        {
            isServerCurrentlyAvailable = available;
            isServerAvailableChanged = true;
        }
    }

    public boolean isServerCurrentlyAvailable()
    {
        return isServerCurrentlyAvailable;
    }

    static Class messagePollerClass;

    static
    {
        Class cls = messagePollerClass;
        
        if (cls == null)
        {
            try
            {
                cls = Class.forName("com.obnefen.eas.client.MessagePoller");
            }
            catch (ClassNotFoundException e)
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            
            messagePollerClass = cls;
        }
        
	    // The logger is named after the class found by Class.forName and cached in
	    // messagePollerClass.
	    log = Category.getInstance(cls.getName());

    }
    
}
