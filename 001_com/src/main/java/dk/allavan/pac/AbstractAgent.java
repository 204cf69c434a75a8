package dk.allavan.pac;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An agent of a presentation-abstraction-control tree. Each agent owns a presentation and its
 * child agents; the life cycle (init, start, stop, destroy) runs down the tree, each step through
 * hooks the subclasses override.
 */
public abstract class AbstractAgent
{
	private AbstractAgent parent;
	private final List children = new ArrayList();
	private String name;
	private boolean started;

	// ---------------------------------
	// Tree
	// ---------------------------------

	/**
	 * Adds a child agent.
	 */
	public void add(AbstractAgent child)
	{
		child.parent = this;
		children.add(child);
	}

	public void remove(AbstractAgent child)
	{
		if (children.remove(child))
		{
			child.parent = null;
		}
	}

	public AbstractAgent getParent()
	{
		return parent;
	}

	/**
	 * The child agents in the order they were added.
	 */
	public List getChildren()
	{
		return children;
	}

	/**
	 * The child with the given name, or null.
	 */
	public AbstractAgent getChild(String name)
	{
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractAgent child = (AbstractAgent) it.next();
			if (name.equals(child.getName()))
			{
				return child;
			}
		}
		return null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean isStarted()
	{
		return started;
	}

	// ---------------------------------
	// Life cycle
	// ---------------------------------

	/**
	 * Creates the children and the presentation, connects them, then initialises the children.
	 */
	public void init()
	{
		createChildren();
		createPresentation();
		initConnections();
		for (Iterator it = new ArrayList(children).iterator(); it.hasNext();)
		{
			((AbstractAgent) it.next()).init();
		}
	}

	/**
	 * Starts this agent and, unless getStartChildren says otherwise, its children.
	 */
	public void start()
	{
		beforeStart();
		doStart();
		started = true;
		if (getStartChildren())
		{
			for (Iterator it = new ArrayList(children).iterator(); it.hasNext();)
			{
				((AbstractAgent) it.next()).start();
			}
		}
		afterStart();
	}

	/**
	 * Stops the started children first, then this agent.
	 */
	public void stop()
	{
		for (Iterator it = new ArrayList(children).iterator(); it.hasNext();)
		{
			AbstractAgent child = (AbstractAgent) it.next();
			if (child.isStarted())
			{
				child.stop();
			}
		}
		doStop();
		started = false;
	}

	/**
	 * Destroys the children first, then this agent.
	 */
	public void destroy()
	{
		for (Iterator it = new ArrayList(children).iterator(); it.hasNext();)
		{
			((AbstractAgent) it.next()).destroy();
		}
		doDestroy();
		afterDestroy();
	}

	// ---------------------------------
	// Hooks
	// ---------------------------------

	/** Adds the child agents; called first in init. */
	protected void createChildren()
	{
	}

	/** Builds the presentation; called in init after the children exist. */
	protected abstract void createPresentation();

	/** Connects the presentation to its listeners; called in init after the presentation exists. */
	protected void initConnections()
	{
	}

	/** Whether start also starts the children. */
	protected boolean getStartChildren()
	{
		return true;
	}

	protected void beforeStart()
	{
	}

	protected void doStart()
	{
	}

	protected void afterStart()
	{
	}

	protected void doStop()
	{
	}

	protected void doDestroy()
	{
	}

	protected void afterDestroy()
	{
	}

	/**
	 * The component that shows this agent.
	 */
	public abstract Container getPresentation();
}
