/*
 * Exercises DefaultServletMapper with overlapping patterns, and the JSP property group map that a
 * web application model builds from its groups.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.ServletMapper;
import com.obnefen.eas.api.metamodel.ServletMappingResult;

import junit.framework.TestCase;

/**
 * Servlet URL patterns of a web application: exact match before the longest
 * path prefix, before the extension, before the default servlet.
 */
public class DefaultServletMapperTest extends TestCase {

	public void testMappingOrderAndPathSplit() {
		ServletMapper mapper = new DefaultServletMapper();
		mapper.addMapping("/", "default");
		mapper.addMapping("*.jsp", "jsp");
		mapper.addMapping("/shop/*", "shop");
		mapper.addMapping("/shop/cart/*", "cart");
		mapper.addMapping("/shop/index.jsp", "index");

		// /shop/index.jsp matches the exact pattern, both prefixes and *.jsp, and the exact
		// pattern wins.
		assertEquals("index", mapper.map("/shop/index.jsp").getValue());

		// The longest matching prefix, /shop/cart, becomes the servlet path. The rest of the path,
		// /item/7, becomes the path info, and the text after ? becomes the query string.
		ServletMappingResult cart = mapper.map("/shop/cart/item/7?x=1");
		assertEquals("cart", cart.getValue());
		assertEquals("/shop/cart", cart.getServletPath());
		assertEquals("/item/7", cart.getPathInfo());
		assertEquals("x=1", cart.getQueryString());

		// A path prefix beats an extension, so /shop/other.jsp goes to shop rather than jsp.
		assertEquals("shop", mapper.map("/shop/other.jsp").getValue());
		ServletMappingResult page = mapper.map("/news/today.jsp");
		assertEquals("jsp", page.getValue());
		// An extension match leaves the path info null.
		assertNull(page.getPathInfo());
		assertEquals("default", mapper.map("/images/logo.png").getValue());
	}

	public void testJspPropertyGroupsOfAWebApplication() {
		pb webApp = new pb();
		eb all = new eb();
		all.setURLPattern("*.jsp");
		eb admin = new eb();
		admin.setURLPattern("/admin/*");
		webApp.addModelElement(all);
		webApp.addModelElement(admin);

		// Both patterns match /admin/users.jsp: groups[0] holds the extension group and groups[1]
		// the prefix group.
		ServletMappingResult[] groups = webApp.getJspPropertyGroupsMap().mapAll("/admin/users.jsp");
		assertEquals(2, groups.length);
		assertSame(all, groups[0].getValue());
		assertSame(admin, groups[1].getValue());
		// When no pattern matches, map still returns a result, but its value is null.
		assertNull(webApp.getJspPropertyGroupsMap().map("/readme.txt").getValue());

		// the map is rebuilt once the groups change
		webApp.removeModelElement(all);
		assertEquals(1, webApp.getJspPropertyGroupsMap().mapAll("/admin/users.jsp").length);
		assertTrue(groups[1].getValue() instanceof JSPPropertyGroup);
	}
}
