package com.obnefen.eas.systemcontainer;

import com.obnefen.eas.api.container.EjbContainer;
import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.jaxrpc.f.a.ModelReference;

/**
 * Factory that makes the EJB and web containers supply the create operations when building
 * descriptors, where those containers exist.
 */
public class ContainerMetaModelFactory
        extends jb {
    /**
     * Reference to EJB Container.
     */
    protected EjbContainer ejbContainer;

    /**
     * Reference to Web Container.
     */
    protected WebContainer webContainer;


    /**
     * Construct a new instance.
     */
    public ContainerMetaModelFactory(EjbContainer ejbContainer, WebContainer webContainer) {
        this.ejbContainer = ejbContainer;
        this.webContainer = webContainer;
    }



    /**
     * Create a new enterprise javabeans application descriptor (call this to create an
     * ejb-jar.xml descriptor).
     *
     * @return An ejb-jar.xml descriptor.
     */
    public EjbJar createEjbJar() {
        // The delegate is replaced on every call; with no EJB container, any delegate set earlier
        // stays in use.
        if (ejbContainer != null) this.delegate = ejbContainer.getMetaModelFactoryCreateOperations(this);

        return super.createEjbJar();
    }


    /**
     * Create a new web application descriptor (call this to create an web.xml descriptor).
     *
     * @return An web.xml descriptor.
     */
    public WebApplication createWebApplication() {
        // With no web container, any delegate set earlier stays in use.
        if (webContainer != null) this.delegate = webContainer.getMetaModelFactoryCreateOperations(this);

        return super.createWebApplication();
    }


    /**
     * Create a new service reference descriptor (used in enterprise javabeans applications
     * and web application).
     *
     * @return A service reference descriptor.
     */
    public WebServiceReference createWebServiceReference() {
        ModelReference ref = new com.obnefen.jaxrpc.f.a.a.ModelServiceReference();
        // The reference gets this factory's class loader so its model classes resolve against it.
        ref.setModelClassLoader(getClassLoader());
        return ref;
    }
}
