package com.obnefen.eas.web.a.a;

import com.obnefen.eas.api.metamodel.WebApplication;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Where the JSP compiler puts the servlet sources and classes it generates for a web
 * application: the directory "genclasses2" below the application root.
 */
public class b {

	private final static Category log = Category.getInstance(b.class);

	static final String GENCLASS_DIR = "genclasses2";

	/**
	 * Returns the generated-classes directory of the application, creating it when needed; null
	 * if it cannot be created.
	 */
	public static File getGenclassDir(WebApplication webApp) {
		try {
			return webApp.getApplicationRootDir().createDir(GENCLASS_DIR).getFile();
		}
		catch (IOException e) {
			log.error("Could not create " + GENCLASS_DIR + " for web application " + webApp.getName(), e);
			return null;
		}
	}
}
