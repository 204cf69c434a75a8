package com.obnefen.eas.web.a.a;

import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.a.JSPComponentImpl;
import com.obnefen.eas.e.JspCompiler;
import com.obnefen.eas.servlet.ObnefenGeneratedServlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.log4j.Category;

/**
 * The component that serves the JSP files of a web application that no servlet mapping names.
 * getInstance is given the path of the page; the page is translated and compiled into the
 * generated-classes directory the first time and again whenever it or a file it includes
 * statically has changed, and one servlet instance is kept per page.
 */
public class DefaultJspComponent extends JSPComponentImpl {

	private final static Category log = Category.getInstance(DefaultJspComponent.class);

	/**
	 * The loaded pages, by path.
	 */
	protected HashMap pages = new HashMap();

	/**
	 * A compiled page: its servlet and the time of the class it was loaded from.
	 */
	static class Page {
		Servlet servlet;
		long classTime;
		String[] includedFiles;
	}

	/**
	 * Loads one generated class from the generated-classes directory, so a recompiled page gets a
	 * class of its own; everything else comes from the application's class loader.
	 */
	static class PageClassLoader extends ClassLoader {
		final File dir;
		final String className;

		PageClassLoader(ClassLoader parent, File dir, String className) {
			super(parent);
			this.dir = dir;
			this.className = className;
		}

		protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (name.equals(className) || name.startsWith(className + "$")) {
				Class c = findLoadedClass(name);
				if (c == null)
					c = findClass(name);
				if (resolve)
					resolveClass(c);
				return c;
			}
			return super.loadClass(name, resolve);
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			File f = new File(dir, name.replace('.', File.separatorChar) + ".class");
			try {
				InputStream in = new FileInputStream(f);
				try {
					byte[] bytes = new byte[(int) f.length()];
					int off = 0;
					while (off < bytes.length) {
						int n = in.read(bytes, off, bytes.length - off);
						if (n < 0)
							break;
						off += n;
					}
					return defineClass(name, bytes, 0, off);
				}
				finally {
					in.close();
				}
			}
			catch (IOException e) {
				throw new ClassNotFoundException(name + ": " + e.getMessage());
			}
		}
	}

	public Servlet getInstance(String path) throws ServletException {
		if (path == null)
			return super.getInstance(path);
		synchronized (pages) {
			WebApplication webApp = (WebApplication) getOwner();
			String jspFile = path;
			while (jspFile.startsWith("/"))
				jspFile = jspFile.substring(1);
			com.obnefen.util.dir.FileHandle source = webApp.getRootDir().openFile(jspFile);
			if (source == null)
				throw new UnavailableException("JSP file " + path + " not found");

			File genDir = b.getGenclassDir(webApp);
			if (genDir == null)
				throw new ServletException("No directory for the classes of " + path);
			String className = mangleClassName(path.startsWith("/") ? path : "/" + path);
			File classFile = new File(genDir, className + ".class");

			Page page = (Page) pages.get(path);
			try {
				if (page != null && (!classFile.exists() || classFile.lastModified() != page.classTime
						|| isOutdated(webApp, source, page.includedFiles, page.classTime))) {
					destroy(page);
					pages.remove(path);
					page = null;
				}
				if (page != null)
					return page.servlet;

				if (!classFile.exists() || isOutdated(webApp, source, null, classFile.lastModified())) {
					if (log.isDebugEnabled())
						log.debug("Compiling " + path + " to " + className);
					InputStream is = new BufferedInputStream(source.getInputStream());
					try {
						new JspCompiler(webApp).compileJsp(webApp, className, is, jspFile, null, null, genDir, true);
					}
					finally {
						is.close();
					}
					if (!classFile.exists())
						throw new ServletException("Unable to compile " + path);
				}

				page = new Page();
				page.classTime = classFile.lastModified();
				ClassLoader parent = webApp.getMetaModelFactory().getClassLoader();
				if (parent == null)
					parent = Thread.currentThread().getContextClassLoader();
				Class cls = new PageClassLoader(parent, genDir, className).loadClass(className);
				page.servlet = (Servlet) cls.newInstance();
				if (page.servlet instanceof ObnefenGeneratedServlet)
					page.includedFiles = ((ObnefenGeneratedServlet) page.servlet).getStaticIncludedFiles();
				page.servlet.init(this);
				pages.put(path, page);
				return page.servlet;
			}
			catch (ServletException e) {
				throw e;
			}
			catch (Exception e) {
				log.error("Unable to load JSP " + path, e);
				throw new ServletException("Unable to load JSP " + path + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * True if the page or one of the files it includes is newer than the class.
	 */
	private boolean isOutdated(WebApplication webApp, com.obnefen.util.dir.FileHandle source, String[] includedFiles,
			long classTime) throws IOException {
		if (source.getLastModified() > classTime)
			return true;
		if (includedFiles != null) {
			for (int i = 0; i < includedFiles.length; i++) {
				com.obnefen.util.dir.FileHandle f = webApp.getRootDir().openFile(includedFiles[i]);
				if (f != null && f.getLastModified() > classTime)
					return true;
			}
		}
		return false;
	}

	private void destroy(Page page) {
		try {
			page.servlet.destroy();
		}
		catch (Throwable t) {
			log.warn("Exception destroying JSP servlet " + page.servlet.getClass().getName(), t);
		}
	}

	/**
	 * Destroys the servlets of all loaded pages.
	 */
	public void destroyPooledInstances() {
		synchronized (pages) {
			Page[] all = (Page[]) pages.values().toArray(new Page[pages.size()]);
			for (int i = 0; i < all.length; i++)
				destroy(all[i]);
			pages.clear();
		}
		super.destroyPooledInstances();
	}
}
