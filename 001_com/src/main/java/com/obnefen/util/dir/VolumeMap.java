package com.obnefen.util.dir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class implements a virtual filesystem by projecting each of
 * its constituent files in arbitrary locations in a number of underlying
 * filesystem.
 *
 * <H3>Syntax</H3>
 *
 * The map file is an XML file. Its root element is handled like a
 * <code>jar</code> element, which has a <code>name</code> attribute and
 * may contain <code>file</code>, <code>dir</code> and <code>jar</code>
 * elements. The <code>file</code> and <code>dir</code> elements have a
 * <code>from</code> attribute giving the location to be mapped and a
 * <code>path</code> attribute giving the path it is mapped to.
 */
public class VolumeMap {

  /**
   * The logger for this class.
   *
   * This field is an interface to log4j.
   */
  private static final Category log = Category.getInstance(VolumeMap.class);

  /**
   * Load the given map and return a volume representing it.
   *
   * @param volDesc   The description of the volume in the above syntax,
   *                  also used as its name in error messages (if any).
   * @param dir       The working directory relative to which the paths in
   *                  the map should be mapped
   */
  public static Volume mount(String volDesc,
                             DirHandle dir)
    throws IOException {
    // The description text itself is the map content and also its name in messages.
    return mount(volDesc, 
                 new StringReader(volDesc),
                 dir);
  }

  /**
   * Load the given map and return a volume representing it.
   *
   * @param volDesc   A meaningful name of the <code>volDesc</code> used in
   *                  error messages (if any).
   * @param is        The octet stream giving a the description of the volume
   *                  in the above syntax.
   * @param dir       The working directory relative to which the paths in
   *                  the map should be mapped
   */
  public static Volume mount(String volDesc,
                             InputStream is,
                             DirHandle dir)
    throws IOException {
    // The stream is read with the platform default charset.
    return mount(volDesc, 
                 new InputStreamReader(is),
                 dir);
  }

  /**
   * Load the given map and return a volume representing it.
   *
   * @param volDesc   A meaningful name of the <code>volDesc</code> used in
   *                  error messages (if any).
   * @param rd        The reader giving a the description of the volume
   *                  in the above syntax.
   * @param dir       The working directory relative to which the paths in
   *                  the map should be mapped
   */
  public static
    Volume mount(String volDesc,
                 Reader rd,
                 DirHandle dir) throws IOException {
    Document doc = parseDocument(rd);
    MappedVolume v = null;
    // A document that failed to parse gives null rather than an exception.
    if (doc != null) {
      v = handleJar(doc.getRootElement(), null, dir);
      v.setMapFileName(volDesc);
    }
    return v;
  }

  /**
   * Parse the map file using JDOM
   *
   * @param rd   the reader for the map description.
   *
   * @return the parsed document, or <code>null</code> if it could not
   *         be parsed.
   */
  protected static Document parseDocument(Reader rd) throws IOException {
    // Validation and external entities are turned off, so the map is read from the given text
    // alone.
    SAXBuilder builder = new SAXBuilder(null); // no parser specified.
    builder.setValidation(false);
    // Do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    if (log.isDebugEnabled()) log.debug("Loading ...");

    Document doc = null;
    try {
      // Parse errors are logged and swallowed; the caller sees a null document.
      doc = builder.build(rd);
    }
    catch (JDOMException e) {
      log.error("Error parsing volume map descriptor",
                e);
    }

    return doc;
  }

  /**
   * Handle a jar or root element.
   *
   * @param jarEl    the <code>jar</code> element.
   * @param parentVol the volume the new jar is mounted in, or
   *                  <code>null</code> for the root element.
   * @param cwd      the working directory for relative paths.
   */
  protected static
    MappedVolume handleJar(Element jarEl,
                     BaseVolume parentVol,
                     DirHandle cwd)
    throws IOException {
    // Initialize
    String jarName = jarEl.getAttributeValue("name");
    // A missing name is only logged; the next line then throws a NullPointerException.
    if (jarName == null)
      log.error("The name attribute must be " +
                "specified for the jar element");
    // Strip leading / in name
    if (jarName.startsWith("/"))
      jarName = jarName.substring(1);

    // Volume.createVolume must return a MappedVolume for these properties, or the cast below
    // fails.
    Properties props = new Properties();
    props.setProperty("volume.mappedName", jarName);

    // Create the new jar
    MappedVolume v =
      (MappedVolume)Volume.
      createVolume(props, parentVol, jarName);

    // A nested jar is mounted on its name in the parent; the root one has no parent and is not
    // mounted.
    if (parentVol != null)
      parentVol.mount(v.getRootDir(), jarName);

    // handle nested declarations inside the jar definitions
    Element[] elements = (Element[])jarEl.getChildren("file").toArray(new Element[0]);
    Element[] dirs = (Element[])jarEl.getChildren("dir").toArray(new Element[0]);
    Element[] jars = (Element[])jarEl.getChildren("jar").toArray(new Element[0]);

    // Files, then dirs, then nested jars are mounted; a clash with an existing prefix throws from
    // mount.
    for(int i = 0 ; i < elements.length ; i++) {
      handleFile(elements[i], v, cwd);
    }

    for (int i = 0 ; i < dirs.length ; i++) {
      handleDir(dirs[i], v, cwd);
    }

    for(int i = 0 ; i < jars.length ; i++) {
      handleJar(jars[i], v, cwd);
    }

    return v;
  }

  /**
   * Handle a file reference.
   *
   * @param fileEl    the <code>file</code> element.
   * @param jar       the jar we are currently building.
   * @param cwd       the working directory for relative paths.
   */
  protected static void handleFile(Element fileEl,
                            Volume jar,
                            DirHandle cwd)
    throws IOException {
    // Initialize
    String file = fileEl.getAttributeValue("from");

    // One trailing separator is removed so File treats the location as a plain name.
    if (file.endsWith("/") || file.endsWith("\\"))
      file = file.substring(0, file.length()-1);

    File localfile = new File(file);

    String path = fileEl.getAttributeValue("path");

    // A missing path is only logged; the startsWith check below then throws.
    if (path == null)
      log.error("The name attribute must be " +
                "specified for the file element");

    if (path.startsWith("/"))
      path = path.substring(1);

    Handle f = null;

    // An absolute location opens a volume on its parent directory and looks the file up there by
    // name.
    if (localfile.isAbsolute()) {
      Volume vol = Volume.
        openVolume(localfile.getParentFile(),
                   null);
      f = vol.getRootDir().open(localfile.getName());
    }
    else
      f = cwd.open(localfile.getPath());

    if (f == null)
      log.error("Could not read mapped file \""+
                path+"\" from \""+localfile.getPath()+"\"");
    else {
      // When the location is a directory, the file named by the last segment of the mapped path is
      // taken from it.
      if (f.isDirectory()) {
        String s = path.substring(path.lastIndexOf("/")+1);
        Handle inDir = ((DirHandle)f).openFile(s);

        if (inDir == null) {
          log.error("Could not read mapped file \""+
                    s+"\" from directory \""+f+"\"");
          return;
        }
        f = inDir;
      }

      jar.mount(f, path);
    }
  }

  /**
   * Handle a dir reference.
   *
   * @param dirEl     the <code>dir</code> element.
   * @param jar       the jar we are currently building.
   * @param cwd       the working directory for relative paths.
   */
  protected static void handleDir(Element dirEl,
                            Volume jar,
                            DirHandle cwd)
    throws IOException {
    // Initialize
    String dir = dirEl.getAttributeValue("from");

    // One trailing separator is removed before the location is turned into a File.
    if (dir.endsWith("/") || dir.endsWith("\\"))
      dir = dir.substring(0, dir.length()-1);

    File localDir = new File(dir);

    String path = dirEl.getAttributeValue("path");

    if (path == null)
      log.error("The path attribute must be " +
                "specified for the dir element");

    if (path.startsWith("/"))
      path = path.substring(1);

    DirHandle d = null;

    // An absolute directory is opened as a volume of its own and its root is mounted.
    if (localDir.isAbsolute()) {
      Volume vol = Volume.
        openVolume(localDir,
                   null);
      d = vol.getRootDir();
    }
    else
      d = cwd.openDir(localDir.getPath());

    // An unreadable directory is only logged, and nothing is mounted on that path.
    if (d == null)
      log.error("Could not read mapped directory \""+
                path+"\" from \""+localDir+"\"");
    else
      jar.mount(d, path);
  }

}
