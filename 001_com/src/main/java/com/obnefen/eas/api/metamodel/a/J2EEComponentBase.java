/*
 * Holds the container this component belongs to: setJ2EEContainer stores the reference in a
 * protected field, which getJ2EEContainer returns as stored and subclasses can read directly.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.container.J2EEContainer;
import com.obnefen.eas.api.metamodel.J2EEComponent;

/**
 * J2EEComponentBase is an abstract base implementation of the J2EEComponent interface.
 *
 */
public abstract class J2EEComponentBase extends b
    implements J2EEComponent
{
    protected J2EEContainer j2eeContainer;

    public void setJ2EEContainer(J2EEContainer j2eeContainer)
    {
        this.j2eeContainer = j2eeContainer;
    }

    public J2EEContainer getJ2EEContainer()
    {
        return j2eeContainer;
    }

}
