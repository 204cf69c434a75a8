/*
 * Builds small model trees from EnterpriseArchiveImpl, EjbJarImpl and component objects. The tests
 * check ownership, lookup by abstract schema name across modules, qualified names and typed
 * selection. They also check that a jar refuses elements it cannot contain.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;

import junit.framework.TestCase;

/**
 * The deployment model of an enterprise archive: modules own their
 * components, and queries run across the modules of the archive.
 */
public class EjbJarImplTest extends TestCase {

	/**
	 * Returns a CMP entity with its bean name and abstract schema name set.
	 */
	private EjbCmpEntityComponentImpl entity(String name, String schema) {
		EjbCmpEntityComponentImpl e = new EjbCmpEntityComponentImpl();
		e.setName(name);
		e.setAbstractSchemaName(schema);
		return e;
	}

	public void testAbstractSchemaNameIsFoundInEveryJarOfTheArchive() {
		EnterpriseArchiveImpl ear = new EnterpriseArchiveImpl();
		ear.setDeployedAppName("shop");
		EjbJarImpl orders = new EjbJarImpl();
		orders.setURI("orders.jar");
		EjbJarImpl items = new EjbJarImpl();
		items.setURI("items.jar");
		ear.addModelElement(orders);
		ear.addModelElement(items);
		EjbCmpEntityComponentImpl order = entity("OrderBean", "Order");
		EjbCmpEntityComponentImpl item = entity("ItemBean", "Item");
		orders.addModelElement(order);
		items.addModelElement(item);

		assertSame(ear, orders.getOwner());
		// Item lives in items.jar, yet the lookup on orders.jar finds it, so the search covers
		// every jar of the owning archive. An unknown schema name gives null.
		assertSame(item, orders.getComponentForAbstractSchemaName("Item"));
		assertSame(order, items.getComponentForAbstractSchemaName("Order"));
		assertNull(orders.getComponentForAbstractSchemaName("Customer"));
		// The qualified name joins the archive's deployed name and the jar URI with a slash.
		assertEquals("shop/orders.jar", orders.getQualifiedName());
	}

	public void testSelectionIsTypedAndRemovalReleasesTheElement() {
		EjbJarImpl jar = new EjbJarImpl();
		EjbCmpEntityComponentImpl a = entity("A", "A");
		SecurityRoleImpl role = new SecurityRoleImpl();
		jar.addModelElement(a);
		jar.addModelElement(role);

		Object[] entities = jar.selectModelElements(new TypePredicate(EjbCmpEntityComponent.class));
		// The runtime type of the returned array follows the predicate's type, so the array can be
		// cast to EjbCmpEntityComponent[].
		assertTrue(entities instanceof EjbCmpEntityComponent[]);
		assertEquals(1, entities.length);
		assertSame(role, jar.selectModelElement(new TypePredicate(SecurityRole.class)));

		jar.removeModelElement(a);
		// Removing an element clears its owner link and takes it out of later selections.
		assertNull(a.getOwner());
		assertEquals(0, jar.selectModelElements(new TypePredicate(EjbCmpEntityComponent.class)).length);
	}

	public void testJarRejectsElementsItCannotHold() {
		EjbJar jar = new EjbJarImpl();
		try {
			// A jar inside a jar and a null element are both refused with
			// IllegalArgumentException.
			jar.addModelElement(new EjbJarImpl());
			fail("a jar inside a jar was accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			jar.addModelElement(null);
			fail("null was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
