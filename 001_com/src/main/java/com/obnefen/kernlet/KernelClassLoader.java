package com.obnefen.kernlet;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The kernel's module class loader. Libraries found after the kernel started are appended with
 * addURL.
 */
public class KernelClassLoader extends URLClassLoader
{
  public KernelClassLoader(ClassLoader parent)
  {
    super(new URL[0], parent);
  }

  public void addURL(URL url)
  {
    super.addURL(url);
  }
}
