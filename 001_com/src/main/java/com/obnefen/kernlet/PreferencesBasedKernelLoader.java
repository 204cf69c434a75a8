package com.obnefen.kernlet;

import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;

import org.apache.log4j.Category;

/**
 * Builds a kernel and its kernlet tree from a preferences node. Each node names its class in
 * "kernlet.classname"; the kernlets beneath it are the children of its "kernlets" node. Every
 * kernlet is named after its node, added to its parent and configured with its node. The classes
 * are loaded through a new KernelClassLoader, which becomes the thread's context class loader.
 */
public class PreferencesBasedKernelLoader
{
  private static final Category log = Category.getInstance(PreferencesBasedKernelLoader.class.getName());

  public static final String CLASSNAME_KEY = "kernlet.classname";

  public static final String KERNLETS_NODE = "kernlets";

  /**
   * Loads the kernel configured at the given path of the system preferences.
   */
  public static Kernel load(String path)
    throws Exception
  {
    b prefs = c.systemRoot().node(path);
    KernelClassLoader loader = new KernelClassLoader(PreferencesBasedKernelLoader.class.getClassLoader());
    Thread.currentThread().setContextClassLoader(loader);

    Kernlet kernel = createKernlet(prefs, loader);
    if (!(kernel instanceof Kernel)) {
      throw new KernletConfigurationException(kernel, null, new StringBuffer().append(path).append(": ").append(kernel.getClass().getName()).append(" is not a kernel").toString());
    }
    kernel.configure(prefs);
    loadChildren(kernel, prefs, loader);
    return (Kernel)kernel;
  }

  protected static void loadChildren(Kernlet parent, b prefs, ClassLoader loader)
    throws Exception
  {
    if (!prefs.nodeExists(KERNLETS_NODE)) {
      return;
    }
    b kernletsPrefs = prefs.node(KERNLETS_NODE);
    String[] names = kernletsPrefs.childrenNames();
    for (int i = 0; i < names.length; i++) {
      b kernletPrefs = kernletsPrefs.node(names[i]);
      Kernlet kernlet = createKernlet(kernletPrefs, loader);
      parent.add(kernlet);
      kernlet.configure(kernletPrefs);
      loadChildren(kernlet, kernletPrefs, loader);
    }
  }

  protected static Kernlet createKernlet(b prefs, ClassLoader loader)
    throws Exception
  {
    String classname = prefs.get(CLASSNAME_KEY, null);
    if (classname == null) {
      throw new KernletConfigurationException(null, null, new StringBuffer().append("No ").append(CLASSNAME_KEY).append(" in ").append(prefs.absolutePath()).toString());
    }
    if (log.isDebugEnabled()) {
      log.debug(new StringBuffer().append("Loading kernlet ").append(prefs.name()).append(": ").append(classname).toString());
    }
    Kernlet kernlet = (Kernlet)Class.forName(classname, true, loader).newInstance();
    kernlet.setName(prefs.name());
    return kernlet;
  }
}
