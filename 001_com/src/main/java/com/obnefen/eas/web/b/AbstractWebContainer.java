package com.obnefen.eas.web.b;

import com.obnefen.eas.util.AbstractEASKernlet;

/**
 * Base of the web container kernlets. It gives them the server's services through
 * AbstractEASKernlet.
 */
public abstract class AbstractWebContainer extends AbstractEASKernlet {
}
