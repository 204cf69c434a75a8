package com.obnefen.util.dir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * This volume is a meta volume which maintains a number of prefixed
 * volumes. Prefixes can be nested and there is no need to perform mounts before
 * all nested mounts.
 */
class MappedVolume extends BaseVolume {

  /**
   * The logger for this class. It logs under the category of
   * {@link BaseVolume}.
   *
   * This field is an interface to log4j.
   */
  private static final Category log = Category.getInstance(BaseVolume.class);

  /**
   * This class maps a volume name relative to the
   * containing {@link Volume} to the corresponding
   * embedded {@link BaseVolume} and relative name inside that volume.
   */
  static class MountEntry
  {
    /** The embedded volume */
    BaseVolume volume;

    /** The offet of the relative name inside
     * the outer volume to be stripped off
     * before invoking the operation recursively
     * on <code>volume</code>.
     */
    int offset;

    /** The prefix to be added to the name
     * before the operation is invoked on
     * <code>volume</code>.
     */
    String prefix;

    /**
     * The offset is the length of the mount prefix in this volume, so mapPath can strip it; the
     * prefix is the path of the mounted handle inside its own volume.
     */
    MountEntry(BaseVolume volume, int offset, String prefix)
    {
      this.volume = volume;
      this.offset = offset;
      this.prefix = prefix;
    }
  }

  /** The name of file from which this volume was loaded */
  private String mapFileName;

  /**
   * For speed, a table of prefics to the corresponding information
   * required to perform an operation on the mapped volume in question.
   */
  com.obnefen.util.g prefixMap = new com.obnefen.util.g();

  /** The cached list of currently mounted prefices */
  String[] prefixList = null;

  /**
   * Create a new MappedVolume. The properties argument must contain a
   * property with key <code>volume.mappedName</code>. The value of this
   * property will be used as the name of this archive. Typically, this
   * name would be the relative filname in <code>parent</code> at
   * which the archive is to be mapped or the relative jndi name
   * in <code>parent</code> at which the jndi subcontext is to be mapped.
   *
   * @param props  the properties object which defines the volume.
   * @param parent the containing volume
   * @param key    the relative name in <code>parent</code> to which
   *               this volume is mapped.
   */
  public MappedVolume(Properties props,
                      BaseVolume parent,
                      String key) {
    super(props, parent, key);
  }

  /**
   * A nested volume shows as parent!path, a top-level one loaded from a map as [mapFile]path,
   * otherwise just its path.
   */
  public String toString() {
    if (this.parent != null)
      return this.parent.toString() + "!" + this.parentPath;
    else if (this.mapFileName != null)
      return "[" + this.mapFileName + "]" + this.parentPath;
    else
      return this.parentPath;
  }

  // -----------------------------------------------------------------------
  // Directory stuff
  // -----------------------------------------------------------------------
  
  /**
   * Return the parent directory of <code>name</code>.
   *
   * @param name the name to be considered
   */
  protected DirHandle getParent(String name) {
    // Is this the root dir?
    if (name.length() == 0)
      return null;
    // Names in this volume always use '/' as separator, so the last '/' splits the parent from the
    // leaf name.
    int mark = name.lastIndexOf("/");

    // A top-level name lives in the root dir
    if (mark == -1)
    {
      return getRootDir();
    }
    return new DirHandle(this, name.substring(0, mark));
  }

  // -----------------------------------------------------------------------
  // Basic stuff
  // -----------------------------------------------------------------------

  /**
   * Returns a DirHandle if the object in question
   * is a virtual directory, implying that there is a volume
   * mounted below this name, or a directory in an embedded
   * volume. If not, a FileHandle is returned, or <code>null</code>
   * if nothing is found.
   */
  protected Handle open(String name) {

    boolean mkDir = false;
    Handle f = null;

    // Lookup is by exact name only: a name is reachable here only if it is itself a mount prefix.
    MountEntry entry = (MountEntry)this.prefixMap.get(name);
    if (entry != null)
      f = entry.volume.open(mapPath(name, entry.prefix, entry.offset));

    // With no mount or nothing found in the mounted volume, the name still counts as a virtual
    // directory if some prefix begins with it.
    if (f == null)
    {
      // Is anything mounted below this name?
      String[] s = getPrefixes();
      for (int i = 0; i < s.length; i++)
      {
        // This is a plain string prefix test, so "ab" also matches a mount at "abc", not only
        // "ab/c".
        if (s[i].startsWith(name))
        {
          mkDir = true;
          break;
        }
      }
      // Reaching the check below with mkDir false means f is non-null, so f.isDirectory() cannot
      // throw.
      if (!mkDir) return null;
    }

    if (File.separatorChar!='/')
      name = name.replace(File.separatorChar, '/');
    if (mkDir || f.isDirectory()) return new DirHandle(this, name);
    else return new FileHandle(this, name);
  }

  /**
   * Attempts to open an object as a file. If this requires the
   * object to be created (i.e. it does not exist in a volume
   * mounted under this, then <code>null</code> is returned.
   *
   * @param name the path of the file in its representation in this volume.
   */
  protected FileHandle openFile(String name) {
    // Unlike open, no virtual directory is made here; only an exact mount yields a file.
    MountEntry entry = (MountEntry)this.prefixMap.get(name);

    if (entry == null) {
      if (log.isDebugEnabled())
        log.debug("Nothing mounted on prefix \""+name+"\"");
      return null;
    }

    Handle f =
      entry.volume.openFile(mapPath(name, entry.prefix, entry.offset));

    if (f == null) return null;

    if (File.separatorChar!='/')
      name = name.replace(File.separatorChar, '/');
    return new FileHandle(this, name);

  }

  /**
   * Attempts to open an object as a directory. If this requires the
   * object to be created (i.e. it does not exist in a volume
   * mounted under this, then <code>null</code> is returned.
   *
   * @param name the path of the file in its representation in this volume.
   */
  protected DirHandle openDir(String name) {
    DirHandle d = null;

    // The mounted handle is taken as a directory only if it reports one; a file mounted on this
    // name makes the result null rather than a virtual directory.
    MountEntry entry = (MountEntry)this.prefixMap.get(name);
    if (entry != null) {
      Handle f =
        entry.volume.open(mapPath(name, entry.prefix, entry.offset));
      if (f != null && !f.isDirectory()) return null;
      d = (DirHandle)f;
    }

    // A missing mount or missing target still gives a directory when any prefix starts with the
    // name.
    if (d == null) {
      String[] s = getPrefixes();
      boolean found = false;
      for (int i = 0; i < s.length; i++) {
        if (s[i].startsWith(name)) {
          found = true;
          break;
        }
      }
      if (!found) return null;
    }

    if (File.separatorChar!='/')
      name = name.replace(File.separatorChar, '/');
    return new DirHandle(this, name);
  }

  protected Volume openVolume(String name, Properties props)
    throws IOException {
    // A null or empty name is the root of this volume itself.
    if (name == null || name.length() == 0) return this;
    MountEntry entry = (MountEntry)this.prefixMap.get(name);

    if (entry == null) {
      if (log.isDebugEnabled())
        log.debug("Nothing mounted on prefix \""+name+"\"");
      return null;
    }

    return
      entry.volume.openVolume(mapPath(name, entry.prefix, entry.offset),
                              props);
  }
  
  /**
   * Mount a volume on a prefix.
   *
   * @param d        the handle to be represented in this volume.
   * @param prefix   the directory path that will be prepended for all names
   *                 fo files in <code>d</code> in this volume.
   */
  public void mount(Handle d, String prefix) {
    // Only one trailing separator is removed, so "a/" and "a" share a key and clash as duplicates.
    if (prefix.endsWith("/") || prefix.endsWith("\\")) {
      prefix = prefix.substring(0, prefix.length() - 1);
    }

    // Each prefix may be mounted once; a second mount on the same prefix throws instead of
    // replacing the first.
    if (this.prefixMap.containsKey(prefix))
      throw new IllegalStateException("Duplicate prefix \""+prefix+"\"");

    this.prefixMap.put(prefix,
                       new MountEntry((BaseVolume)d.getVolume(),
                                      prefix.length(),
                                      d.getPath()));
    // Dropping the cached list makes getPrefixes rebuild it on the next call so the new prefix is
    // seen.
    this.prefixList = null;
  }

  // -----------------------------------------------------------------------
  // BaseVolume implementation stuff
  // -----------------------------------------------------------------------

  protected FileHandle createFile(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    Handle f =
      entry.volume.createFile(this.mapPath(path, entry.prefix, entry.offset));

    if (f == null) return null;

    if (File.separatorChar!='/')
      path = path.replace(File.separatorChar, '/');
    return new FileHandle(this, path);
  }

  protected DirHandle createDir(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    Handle d =
      entry.volume.createDir(this.mapPath(path, entry.prefix, entry.offset));

    if (d == null) return null;

    if (File.separatorChar!='/')
      path = path.replace(File.separatorChar, '/');
    return new DirHandle(this, path);
  }

  /**
   * The array is built lazily from the map keys and kept until the next mount clears it.
   */
  protected String[] getPrefixes() {
    if (this.prefixList == null) {
      Set k = this.prefixMap.keySet();
      this.prefixList = new String[k.size()];
      k.toArray(this.prefixList);
    }
    return this.prefixList;
  }

  protected String[] list(String d) {
    // A trailing '/' makes the prefix tests below match whole path segments, e.g. "a/" does not
    // match "ab/x".
    if (d.length() > 0 && !d.endsWith("/")) d = d + "/";

    String[] pref = getPrefixes();

    // Use a set to keep only unique entries
    Set ents = new HashSet();
    // Put all mounted eantries ...
    for (int i = 0; i < pref.length; i++) {
      // Prefixes are stored without a trailing '/', so for a non-empty d this exact match only
      // holds when d is empty and a prefix is empty.
      if (pref[i].equals(d)) {
        MountEntry e =
          (MountEntry)this.prefixMap.get(pref[i]);
        Handle f = e.volume.open(e.prefix);
        if (f != null && f.isDirectory()) {
          String[] s = e.volume.list(e.prefix);
          for (int j = 0; j < s.length; j++)
            ents.add(s[j]);
        }
      }
      else if (pref[i].startsWith(d)) {
        // A deeper mount adds only its first segment below d, e.g. d "a/" and prefix "a/b/c" add
        // "b".
        int x = pref[i].indexOf('/', d.length());
        if (x == -1) x = pref[i].length();
        ents.add(pref[i].substring(d.length(), x));
      }
      else if (d.startsWith(pref[i])) {
        // Here d lies inside a mount, so the listing is delegated with the rest of d appended to
        // the mount's own prefix.
        MountEntry e = (MountEntry)this.prefixMap.get(pref[i]);

        String prefix = d.substring(pref[i].length());

        // FIXME: The next two lines don't look correct.
        if (e.prefix.length() > 0 && prefix.length() > 0)
          prefix = e.prefix+"/"+prefix;
        else
          prefix = e.prefix+prefix;

        String[] s = e.volume.list(prefix);
        for (int j = 0; j < s.length; j++)
          ents.add(s[j]);
      }
    }
    
    // The set drops names shared by several mounts, and the result has no defined order.
    String[] res = new String[ents.size()];
    ents.toArray(res);
    return res;
  }

  protected String[] rlist(String d) throws IOException {
    if (d.length() > 0 && !d.endsWith("/")) d = d + "/";

    // The key set is read directly rather than the cached list, so each element of pref lines up
    // with s.
    Set e = this.prefixMap.keySet();
    String[] pref = new String[e.size()];
    e.toArray(pref);

    String s[][] = new String[pref.length][];

    // The total number of items in the rlist
    int n = 0;
    for (int i = 0; i < pref.length; i++) {
      if (pref[i].startsWith(d)) {
        MountEntry entry =
          (MountEntry)this.prefixMap.get(pref[i]);
        // The name drops the part up to d and the last character, e.g. d "x/" and prefix "x/dir1"
        // give "dir".
        String nm = "";
        if (pref[i].length() > d.length())
          nm = pref[i].substring(d.length(), pref[i].length()-1);
        Handle f = entry.volume.open(entry.prefix);
        if (f == null) s[i] = new String[0];
        else if (f.isDirectory()) {
          String[] t = entry.volume.rlist(entry.prefix);
          // Entries from the mounted volume are prefixed with the mount path relative to d, so
          // they read as paths below d.
          String prefix = pref[i].substring(d.length());
          s[i] = new String[t.length+1];
          s[i][0] = nm;
          for (int j = 0; j < t.length; j++)
            s[i][j+1] = prefix+t[j];
        }
        else s[i] = new String[] { nm };
      }
      else if (d.startsWith(pref[i])) {
        MountEntry entry =
          (MountEntry)this.prefixMap.get(pref[i]);
        String[] t = entry.volume.rlist(entry.prefix);
        ArrayList lst = new ArrayList();
        // When d is inside a mount, only entries under the remainder of d are kept, with that
        // remainder cut off.
        String prefix = d.substring(pref[i].length());
        for (int j = 0; j < t.length; j++)
          if (t[j].startsWith(prefix)) lst.add(t[j].substring(prefix.length()));
        s[i] = new String[lst.size()];
        lst.toArray(s[i]);
      }
      else s[i] = new String[0];
      // n counts all entries so the result array can be sized before the copy.
      n += s[i].length;
    }
    
    String[] res = new String[n];
    // n is reused as the write position while flattening the per-prefix arrays in order.
    n = 0;
    for (int i = 0; i < s.length; i++)
      for (int j = 0; j < s[i].length; j++)
        res[n++] = s[i][j];

    return res;
  }

  protected File getFile(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getFile(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected File[] getCandidateFiles(String path) throws IOException {
    if (path.length() > 0 && !path.endsWith("/")) path = path + "/";

    String[] caceProjs2 = getPrefixes();
    HashSet files = new HashSet();
    for (int i = 0; i < caceProjs2.length; i++)
    {
      // A path inside a mount maps directly to a file in the mounted volume.
      if (path.startsWith(caceProjs2[i]))
      {
        MountEntry entry = (MountEntry)
          this.prefixMap.get(caceProjs2[i]);
        File f = entry.volume.getFile(this.mapPath(path, entry.prefix,
                                                   entry.offset));

        if (f.exists())
          files.add(f);
      }
      else if (caceProjs2[i].startsWith(path))
      {
        MountEntry entry = (MountEntry)
          this.prefixMap.get(caceProjs2[i]);
        // For a mount deeper than path, one parent directory is climbed per '/' after path, e.g.
        // path "a/" and prefix "a/b/c" climb twice.
        File f = entry.volume.getFile(
            this.mapPath(caceProjs2[i], entry.prefix, entry.offset));
        // Walk up one directory for each path level below path
        for (int j = path.length();
             (j = caceProjs2[i].indexOf('/',j+1))!=-1;
             f = f.getParentFile());
        // Only files that exist are kept, and the set drops duplicates reached through several
        // mounts.
        if (f.exists())
          files.add(f);
      }
    }
    File[] result = new File[files.size()];
    files.toArray(result);
    return result;
  }

  protected File getDir(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getDir(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected InputStream getInputStream(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getInputStream(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected OutputStream getOutputStream(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getOutputStream(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected long getLastModified(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getLastModified(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected void setLastModified(String path, long date) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    entry.volume.setLastModified(this.mapPath(path, entry.prefix, entry.offset),
                                 date);
  }

  protected long getSize(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getSize(this.mapPath(path, entry.prefix, entry.offset));
  }

  protected URL getURL(String path) throws IOException {
    MountEntry entry = (MountEntry)this.prefixMap.get(path);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+path+"\"");

    return entry.volume.getURL(this.mapPath(path, entry.prefix, entry.offset));
  }

  public URL getURL() {
    throw new UnsupportedOperationException("getURL not supported on MappedVolume");
  }

  /**
   * Get the root directory of this Volume.
   */
  public DirHandle getRootDir() {
    return new DirHandle(this, "");
  }

  /**
   * Remove the a file from this Volume. Not supported.
   *
   * @param f the file to be deleted.
   */
  public void removeFile(String f)
    throws IOException {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  /**
   * Remove the a directory from this Volume. Not supported.
   *
   * @param d the directory to be deleted.
   */
  public void removeDir(String d)
    throws IOException {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  /**
   * Flush the changes in the volumes mounted in this volume.
   */
  public void flush() throws IOException {
    // The values are copied to an array first so the loop is not bound to the live map view.
    Collection c = this.prefixMap.values();
    MountEntry[] mounts = new MountEntry[c.size()];
    c.toArray(mounts);
    for (int i = 0; i < mounts.length; i++)
      mounts[i].volume.flush();
  }

  /**
   * Close the volumes mounted in this volume.
   */
  public void close() throws IOException {
    Collection c = this.prefixMap.values();
    MountEntry[] mounts = new MountEntry[c.size()];
    c.toArray(mounts);
    for (int i = 0; i < mounts.length; i++)
      mounts[i].volume.close();
  }

  /**
   * Remove the underlying representation of the volume. Not supported.
   */
  public void remove() {
    throw new UnsupportedOperationException("Not implemented");
  }
  
  // -----------------------------------------------------------------------
  // Additional stuff
  // -----------------------------------------------------------------------

  /**
   * Get a reference to the file containing the current object (which may
   * itself be a file. The object is returned via <code>sb</code>.
   *
   * If <code>name</code> is a file, then it must not return true for this
   * file.
   *
   * @return true if there is a file that contains the file represented
   *         by name, if <code>name</code> does not represent the root
   *         directory of this volume.
   */
  protected boolean getContainingFile(String name, StringBuffer sb)
    throws IOException {

    MountEntry entry = (MountEntry)this.prefixMap.get(name);

    if (entry == null)
      throw new IOException("Nothing mounted on prefix \""+name+"\"");

    return entry.volume.getContainingFile(mapPath(name, entry.prefix, entry.offset), sb);
  }

  /** A convenience method for doing the mapping of the path */
  protected String mapPath(String path, String prefix, int offset)
  {
    // Special case
    if (path.length() == offset) {
      return prefix;
    }
    else if (prefix.length() == 0) {
      if (offset == 0)
        return path;
      else
        return path.substring(offset+1);
    }
    else
      return prefix+File.separator+path.substring(offset);
  }

  void setMapFileName(String name) {
    this.mapFileName = name;
  }

}
