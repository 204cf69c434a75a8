/*
 * Turns the taglib location of a web application into tag library models and registers each
 * library with that web application. A leading slash is removed first, and then the location's
 * ending or prefix picks one of three cases. A .jar gives one library for each .tld file under its
 * META-INF directory, and a .tld gives one library built from that file. A location under
 * WEB-INF/tags gives one library with a tag for each .tag or .tagx file. A failure in any case, or
 * any other location, returns null instead of an empty array.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Category;

public class DefaultTagLibLoader implements WebApplication.TagLibLoader
{
  private static final Category log = Category.getInstance(DefaultTagLibLoader.class);

  public TagLibrary[] load(WebApplication webApplication, DirHandle rootDir, String taglibLocation, boolean validating)
  {
    // .jar -> Jar;
    // .tld -> Tld, no subsequent parsing
    // WEB-INF/tags -> directory, Tagfiles
    // WEB-INF/tags/subdir -> directory, Tagfiles in subdir

    ArrayList libs = new ArrayList();
    // taglibLocation must not be null. Removing the slash makes "/WEB-INF/tags" and "WEB-INF/tags"
    // behave the same.
    if (taglibLocation.startsWith("/"))
    {
      taglibLocation = taglibLocation.substring(1);
    }
    if (taglibLocation.endsWith(".jar"))
    {
      // Open a temporary volume for the jar and close it again when done
      DirHandle taglibDir = null;
      try
      {
        // The jar is opened as its own volume. The finally block below closes it whether loading
        // succeeds, fails or returns early.
        taglibDir = rootDir.openVolume(taglibLocation).getRootDir();
        if (null != taglibDir)
        {
          DirHandle metaInfDir = taglibDir.openDir("META-INF");
          if (null == metaInfDir)
          {
            log.warn("The JAR file: " + taglibLocation + " is not valid since it does not contain a META-INF directory.");
            return null;
          }
          String[] files = metaInfDir.rlist();
          for (int i = 0; i < files.length; i++)
          {
            // Each entry ending in .tld becomes a separate library. It is built from the jar at
            // taglibLocation, using the entry's path joined under META-INF.
            if (files[i].endsWith(".tld"))
            {
              TagLibModelBuilder builder =
                  new TagLibModelBuilder(rootDir, taglibLocation, webApplication.getMetaModelFactory(),
                      "META-INF" + File.separator + files[i], validating);

              TagLibrary lib = (TagLibrary) builder.build();
              if (lib == null)
              {
                log.warn("Could not open tag library from location \"" + "META-INF" + File.separator + files[i] + "\"");
                // A single unreadable .tld makes the whole call return null, even though libraries
                // built earlier from the same jar are already added to the web application.
                return null;
              }
              // Every library from the jar records the jar's location, not the path of its .tld.
              lib.setLocation(taglibLocation);
              if (log.isDebugEnabled())
              {
                log.debug("Loaded tag library with URI: " + lib.getURI() + " from location " + lib.getLocation());
              }
              webApplication.addModelElement(lib);
              libs.add(lib);
            }
          }
        }
      }
      catch (java.io.IOException e)
      {
        log.warn("Could not open tag library packaged as jar \"" + taglibLocation + "\"" + " in web archive \"" + webApplication.getURI()
            + "\"");
        return null;

      }
      finally
      {
        if (null != taglibDir) try
        {
          taglibDir.getVolume().close();
        }
        catch (IOException e)
        {
          // ignored
        }
      }

      if (log.isDebugEnabled())
      {
        log.debug("Successfully loaded tag lib");
      }
      // A jar that has META-INF but no .tld entries returns an empty array, not null.
      return (TagLibrary[]) libs.toArray(new TagLibrary[] {});
    }
    else if (taglibLocation.endsWith(".tld"))
    {
      // Unlike the jar case, no archive location is passed; only the .tld path is given.
      TagLibModelBuilder builder =
          new TagLibModelBuilder(rootDir, null, webApplication.getMetaModelFactory(), taglibLocation, validating);

      TagLibrary lib = (TagLibrary) builder.build();
      if (lib == null)
      {
        log.warn("Could not open tag library from location \"" + taglibLocation + "\"");
        return null;
      }
      lib.setLocation(taglibLocation);
      if (log.isDebugEnabled())
      {
        log.debug("Loaded tag library with URI: " + lib.getURI() + " from location " + lib.getLocation());
      }
      webApplication.addModelElement(lib);
      return new TagLibrary[] { lib };
    }
    else if (taglibLocation.startsWith("WEB-INF/tags"))
    {
      if (log.isDebugEnabled())
      {
        log.debug("Loading tagfiles from: " + taglibLocation);
      }

      // Tag file directories are opened from the web application's root directory, not from
      // rootDir.
      DirHandle taglibDir = webApplication.getRootDir().openDir(taglibLocation);

      if (taglibDir == null)
      {
        log.error("Could not locate tag file directory \"" + taglibLocation + "\"");
        return null;
      }

      TagLibrary lib = webApplication.getMetaModelFactory().createTagLibrary();
      lib.setTagLibraryVersion("1.0");

      if ("WEB-INF/tags".equals(taglibLocation))
      {
        lib.setName("tags");
      }
      else
      {
        // Name the library after the sub-directory below WEB-INF/tags, with '/' replaced by '-'
        int idx = "WEB-INF/tags/".length();
        // For example, WEB-INF/tags/util/io gives the library name util-io.
        String sub = taglibLocation.substring(idx);
        sub = sub.replace('/', '-');
        lib.setName(sub);
      }
      // The library is registered before its tags are added. It is registered even when the
      // directory contains no tag files.
      webApplication.addModelElement(lib);

      String[] files = taglibDir.list();
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].endsWith(".tag") || files[i].endsWith(".tagx"))
        {

          webApplication.getMetaModelFactory().createTag();

          Tag tag = webApplication.getMetaModelFactory().createTag();
          // The tag file path joins the directory path and the file name with "/".
          tag.setTagFilePath(taglibDir.getPath() + "/" + files[i]);
          tag.setTagFile(true);
          // The tag name is the file name without its last extension, so date.tagx becomes date.
          tag.setName(files[i].substring(0, files[i].lastIndexOf('.')));
          tag.setTagFile(true);

          // Default body content is "scriptless" for tag files
          tag.setBodyContent("scriptless");
          lib.addModelElement(tag);
        }
      }

      lib.setLocation(taglibLocation);
      if (log.isDebugEnabled())
      {
        log.debug("Loaded tag library with URI: " + lib.getURI() + " from location " + lib.getLocation());
      }
      return new TagLibrary[] { lib };
    }
    else
    {
      log.warn("taglib-location should end with .jar or .tld [" + taglibLocation + "]");
      return null;
    }
  }
}
