package dk.allavan.pac;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * The agent at the top of a tree. Its life cycle is driven by the application; each step runs
 * on the Swing event dispatch thread, where the presentations of the whole tree are built and
 * shown.
 */
public abstract class AbstractRootAgent extends AbstractAgent
{
	public void init()
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				AbstractRootAgent.super.init();
			}
		});
	}

	public void start()
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				AbstractRootAgent.super.start();
			}
		});
	}

	public void stop()
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				AbstractRootAgent.super.stop();
			}
		});
	}

	public void destroy()
	{
		onEventThread(new Runnable()
		{
			public void run()
			{
				AbstractRootAgent.super.destroy();
			}
		});
	}

	/**
	 * Runs the step at once when already on the event thread, else waits for it there. A
	 * failure of the step is thrown again in the caller.
	 */
	private static void onEventThread(Runnable step)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			step.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(step);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error)
			{
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
