/*
 * Looks up commands in ToolCommandRegistry by a fully qualified interface name. Each lookup
 * returns a new object, and an unknown name throws a RuntimeException whose message contains that
 * name.
 */
package com.obnefen.eas.api.l.a;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.g;

import junit.framework.TestCase;

/**
 * The command line tools find their commands by the key of the command interface.
 */
public class ToolCommandRegistryTest extends TestCase {

	public void testCommandIsBuiltFreshForItsKey() {
		b first = ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveExportCommand");
		b second = ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveExportCommand");
		assertTrue(first instanceof g);
		assertNotSame(first, second);
	}

	public void testUnknownKeyIsRefused() {
		try {
			ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.NoSuchCommand");
			fail("unknown command was built");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchCommand") != -1);
		}
	}
}
