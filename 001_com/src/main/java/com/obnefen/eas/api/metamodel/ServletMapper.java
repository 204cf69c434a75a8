package com.obnefen.eas.api.metamodel;

/**
 * Maps request paths to the values registered under servlet URL patterns
 * (exact paths, "/prefix/*", "*.extension" and the default pattern "/").
 */
public interface ServletMapper {

	/**
	 * Registers a value (a web component, a JSP property group, ...) under a URL pattern.
	 */
	public void addMapping(String urlPattern, Object value);

	/**
	 * The best match for the path, following the servlet specification's order:
	 * exact match, longest path prefix, extension, default. The result's value is
	 * null when nothing matches.
	 */
	public ServletMappingResult map(String path);

	/**
	 * Every pattern matching the path, in the order the patterns were added.
	 */
	public ServletMappingResult[] mapAll(String path);
}
