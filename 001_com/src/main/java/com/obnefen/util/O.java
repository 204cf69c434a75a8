package com.obnefen.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

/**
 * Watches files for changes. A daemon thread compares the last-modified time of every watched
 * file each interval milliseconds and tells the listener about the files that changed or went
 * away since the last look. Files whose canonical path matches one of the excluded patterns
 * (regular expressions) are not watched.
 */
public class O implements Runnable {

  static final Category log = Category.getInstance(O.class);

  /** Receives the changed files. */
  public interface _anonymous_ {
    /** files holds the java.io.File objects given to watch. */
    public void filesChanged(List files);
  }

  protected _anonymous_ listener;
  protected int interval;
  protected Pattern[] excluded;

  /** Watched File -> Long last-modified time when it was last seen. */
  protected Map watched = new HashMap();

  protected Thread thread;
  protected boolean stopped = false;

  public O(_anonymous_ listener, int interval, String[] excludedPatterns) throws IOException {
    this.listener = listener;
    this.interval = interval;
    this.excluded = new Pattern[excludedPatterns == null ? 0 : excludedPatterns.length];
    for (int i = 0; i < excluded.length; i++) {
      excluded[i] = Pattern.compile(excludedPatterns[i]);
    }
    thread = new Thread(this, "FileMonitor");
    thread.setDaemon(true);
    thread.start();
  }

  /** Starts watching file, unless it is excluded or watched already. */
  public void watch(File file) {
    String path;
    try {
      path = file.getCanonicalPath();
    }
    catch (IOException ex) {
      path = file.getAbsolutePath();
    }
    for (int i = 0; i < excluded.length; i++) {
      if (excluded[i].matcher(path).matches()) {
        return;
      }
    }
    synchronized (watched) {
      if (!watched.containsKey(file)) {
        watched.put(file, new Long(file.lastModified()));
      }
    }
  }

  /** Forgets all watched files. */
  public void clear() {
    synchronized (watched) {
      watched.clear();
    }
  }

  public void stop() {
    synchronized (this) {
      stopped = true;
      notifyAll();
    }
  }

  public void run() {
    while (true) {
      synchronized (this) {
        if (stopped) return;
        try {
          wait(interval);
        }
        catch (InterruptedException ex) {
          return;
        }
        if (stopped) return;
      }

      List changed = new ArrayList();
      synchronized (watched) {
        for (Iterator i = watched.entrySet().iterator(); i.hasNext();) {
          Map.Entry e = (Map.Entry) i.next();
          File file = (File) e.getKey();
          long now = file.lastModified();
          if (now != ((Long) e.getValue()).longValue()) {
            changed.add(file);
            e.setValue(new Long(now));
          }
        }
      }

      if (!changed.isEmpty()) {
        try {
          listener.filesChanged(changed);
        }
        catch (Throwable t) {
          log.error("Handling changed files failed", t);
        }
      }
    }
  }
}
