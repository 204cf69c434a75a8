/*
 * Base for client commands: the kernel injects itself, the client container and the argument array
 * through setters before a command runs, and exitClientContainer asks that kernel to shut down and
 * exit the VM.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.container.ClientContainer;

public abstract class AbstractClientCommand implements e
{
    protected ClientKernel clientKernel;
    protected ClientContainer clientContainer;
    protected String[] clientArguments;
    
    public void setClientKernel(ClientKernel kernel)
    {
        clientKernel = kernel;
    }
    
    public void setClientContainer(ClientContainer clientContainer)
    {
        this.clientContainer = clientContainer;
    }
    
    public void setClientArguments(String[] arguments)
    {
        clientArguments = arguments;
    }

	protected void exitClientContainer(int exitCode)
	{
		clientKernel.shutdown(true,exitCode);
	}


}
