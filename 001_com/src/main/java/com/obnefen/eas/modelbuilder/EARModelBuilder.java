/*
 * Builds the model of an enterprise archive from META-INF/application.xml using one visit-method
 * object. postBuild takes the built archive and, for top-level builds only, reads the Obnefen
 * application configuration. Then, for each application client module, it fills in missing JNDI
 * names of the client's EJB references with the home JNDI name of the linked component. A
 * reference whose link cannot be resolved keeps its empty name, and a warning is logged.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbReference;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.eas.api.metamodel.J2EEModule;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.modelbuilder.b.d;
import com.obnefen.util.dir.DirHandle;

import java.io.File;

import org.apache.log4j.Category;

public class EARModelBuilder extends ModelBuilder
{
  private static final Category log = Category.getInstance(EARModelBuilder.class.getName());

  /**
   * Visit-method object registered with the base builder; postBuild reads the enterprise archive
   * from it.
   */
  protected d earVisitMethods;

  protected String getDescriptorPath()
  {
    return "META-INF" + File.separator + "application.xml";
  }

  public EARModelBuilder(DirHandle topDir, String uri, MetaModelFactory factory, boolean xmlValidating, File obnefenDescriptor)
  {
    super(topDir, uri, factory, xmlValidating, obnefenDescriptor);

    earVisitMethods = new d(factory, this);
    addVisitMethodObject(earVisitMethods);
  }

  protected void postBuild()
  {
    EnterpriseArchive ear = earVisitMethods.getEnterpriseArchive();

    // Only a top-level build (uri null) reads the Obnefen application configuration. Builds given
    // a uri skip it.
    if (uri == null)
    {
      ObnefenAppConfModelBuilder tacBuilder =
          new ObnefenAppConfModelBuilder(topDir, ear, factory, xmlValidating, obnefenDescriptor);
      tacBuilder.build();
    }

    J2EEModule[] modules = ear.getModules();
    // Only ApplicationClient modules are handled; every other module type is skipped.
    for (int i = 0; i < modules.length; i++)
    {
      if (modules[i] instanceof ApplicationClient)
      {
        ApplicationClient appClient = (ApplicationClient) modules[i];
        if (log.isDebugEnabled())
        {
          log.debug("Found app. client: " + appClient.getURI() + " (" + appClient.getName() + ")");
        }
        EjbReference[] ejbReferences = (EjbReference[]) appClient.selectModelElements(new TypePredicate(EjbReference.class), new EjbReference[] {});
        for (int j = 0; j < ejbReferences.length; j++)
        {
          if (log.isDebugEnabled())
          {
            log.debug("Found ref.: " + ejbReferences[j] + " jndi " + ejbReferences[j].getJndiName());
          }
          String jndiName = ejbReferences[j].getJndiName();
          // Only a null or empty JNDI name is filled in, and an explicit name is kept. For
          // example, an empty name with an ejb-link to a bean whose home JNDI name is ejb/Cart
          // becomes ejb/Cart.
          if (jndiName == null || "".equals(jndiName))
          {
            EjbComponent component = ejbReferences[j].getEjbLinkValue();
            if (component != null)
            {
              ejbReferences[j].setJndiName(component.getHomeJndiName());
              log.debug("Found comp: " + component + " jndi " + component.getHomeJndiName());
            }
            else
            {
              // An unresolved link leaves the JNDI name as it was and only logs a warning.
              log.warn("Component for ejb-link value not found: " + ejbReferences[j].getEjbLinkName());
            }
          }
        }
      }
    }
  }
}
