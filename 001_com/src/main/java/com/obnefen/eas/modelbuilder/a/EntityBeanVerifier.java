/*
 * Checks an entity bean component's metadata and classes against entity bean rules, recording each
 * violation through addWarning or addError rather than stopping. verifyGeneralSettings runs the
 * primary key check before the shared checks. That check stores primaryKeyClass, which the
 * create-return and findByPrimaryKey checks later read, and which they skip when it is null.
 * verifyImplClass and verifyHomeInterface inspect the impl class and home interface by reflection,
 * reading the bean, ejbName, implClass, homeInterfaceClass and remoteInterfaceClass fields without
 * assigning them. Library classes it compares against are loaded once by name and kept in static
 * fields.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbEntityComponent;
import com.obnefen.eas.api.metamodel.EjbOperation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Verifies an entity bean.
 */
public class EntityBeanVerifier extends BeanVerifier {
	
	/**
	 * Primary key class of the bean last passed to verifyPrimaryKeyClass; null when that bean
	 * defines none, which makes later primary-key checks return early.
	 */
	Class primaryKeyClass;
	
	/**
	 * These four static caches are loaded by name on first use and then shared by every verifier
	 * instance; each stays null until the method that needs it runs.
	 */
	static Class entityBeanClass;
	static Class finderExceptionClass;
	static Class collectionClass;
	static Class enumerationClass;

	public EntityBeanVerifier() {
	}

	/**
	 * The primary key check runs first so that primaryKeyClass and ejbName are set before the
	 * shared checks and before any later create or finder checks use them.
	 */
	public void verifyGeneralSettings(EjbComponent eb) {
		verifyPrimaryKeyClass(eb);
		super.verifyGeneralSettings(eb);
	}
	
	public void verifyPrimaryKeyClass(EjbComponent eb) {

		// The cast means only entity components may be passed here; any other EjbComponent fails
		// with ClassCastException.
		EjbEntityComponent eeb = (EjbEntityComponent) eb;
		primaryKeyClass = eeb.getPrimarykeyClass();
		ejbName = eb.getName();

		// A missing key is only a warning, and the method stops here, leaving primaryKeyClass null
		// so dependent checks are skipped.
		if (primaryKeyClass == null) {
			addWarning(LogKind.NoPrimaryKeyClass,
				"Bean \"" + eb.getName() + "\": Must define primary key.",
				eb);
			return;
		}
		
		// Must define "public boolean equals(Object o)"
		// Must define "public int hashCode()"
		
		Method[] m = primaryKeyClass.getMethods();
		// ok1 records a public equals taking one parameter named Object (qualified or not) and
		// returning boolean; ok2 records a public hashCode with no parameters returning int. Each
		// flag becomes true on any matching method, so non-matching overloads do not clear it.
		boolean ok1 = false;
		boolean ok2 = false;
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().equals("equals")) {
				Method mm = m[i];
				Class[] p = mm.getParameterTypes();
				if (p.length == 1 && (p[0].getName().equals("java.lang.Object") || p[0].getName().equals("Object")) &&
					mm.getReturnType().getName().equals("boolean")) {
					if (Modifier.isPublic(mm.getModifiers())) {
						ok1 = true;
					}
				}
			}
			if (m[i].getName().equals("hashCode")) {
				Method mm = m[i];
				Class[] p = mm.getParameterTypes();
				if (p.length == 0 && mm.getReturnType().getName().equals("int")) {
					if (Modifier.isPublic(mm.getModifiers())) {
						ok2 = true;
					}
				}
			}
		}
		
		// Each missing method gets its own error, so a class lacking both reports two.
		if (!ok1) {
			addError(LogKind.PrimaryKeyClassEquals,
						"Bean \"" + ejbName + "\": Primary key class \"" + primaryKeyClass.getName() + "\" "+
						"must define public boolean equals(Object).", eb);
		}
		
		if (!ok2) {
			addError(LogKind.PrimaryKeyClassHashCode,
						"Bean \"" + ejbName + "\": Primary key class \"" + primaryKeyClass.getName() + "\" "+
						"must define public int hashCode().", eb);						
		}
	}

	/**
	 * Assigns bean and ejbName itself, so it can run without a prior primary key check.
	 */
	public void verifyPersistenceSettings(EjbComponent eb) {
		this.bean = eb;
		ejbName = bean.getName();

		EjbEntityComponent eeb = (EjbEntityComponent) eb;
		String persistenceType = eeb.getPersistenceType();

		// A null persistence type is not reported at all; only a non-null value outside the two
		// known constants draws a warning.
		if (persistenceType != null) {

			if (!persistenceType.equals(EjbEntityComponent.PERSISTENCE_TYPE_BEAN) &&
				!persistenceType.equals(EjbEntityComponent.PERSISTENCE_TYPE_CONTAINER))
			{
				addWarning(LogKind.UnknownPersistenceType,
					"Bean \"" + ejbName + ": Persistence type must be" +
					" either \"" + EjbEntityComponent.PERSISTENCE_TYPE_BEAN + "\" or " +
					"\"" + EjbEntityComponent.PERSISTENCE_TYPE_CONTAINER +"\".", eb);
			}

			if (persistenceType.equals(EjbEntityComponent.PERSISTENCE_TYPE_CONTAINER)) {

				// Only container-managed beans reach this cast, which expects them to be
				// EjbCmpEntityComponent instances. A null CMP version is accepted silently; any
				// value other than version 1 or 2 is warned about.
				EjbCmpEntityComponent cmp = (EjbCmpEntityComponent) eb;
				String cmpVersion = cmp.getCMPVersion();

				if (cmpVersion != null) {
					if (!cmpVersion.equals(EjbCmpEntityComponent.CMP_VERSION_1) &&
						!cmpVersion.equals(EjbCmpEntityComponent.CMP_VERSION_2))
					{
						addWarning(LogKind.UnknownCMPVersion,
							"Bean \"" + ejbName + ": Unknown CMP version: " + cmpVersion, eb);
					}
				}
			}
		}
	}

	/**
	 * Reads implClass, ejbName and bean but never assigns them, so they must already be set.
	 * Without an impl class it logs one error and skips every other impl check, including the
	 * select and post-create ones at the end.
	 */
	public void verifyImplClass() {
		if (implClass == null) {
			addError(LogKind.NoImplClass,
				"Bean \"" + ejbName + "\": No impl class specified.", bean);
			return;
		}
		
		// Must implement "javax.ejb.EntityBean"
		
		Class c = entityBeanClass;
		
		// The class is loaded by name on first use; a missing EJB API becomes a
		// NoClassDefFoundError, which aborts verification instead of being logged.
		if (c == null) {
			try {
				c = Class.forName("javax.ejb.EntityBean");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			entityBeanClass = c;
		}
		
		// isAssignableFrom accepts the interface whether it is implemented directly or through any
		// superclass or superinterface.
		if (!c.isAssignableFrom(implClass)) {
			addError(LogKind.NotEntityBean,
						"Bean \"" + ejbName+ "\": Impl class " +
						"(" + implClass.getName() + ") must implement javax.ejb.EntityBean.", bean);
		}

		// Modifiers
		//		public
		//		abstract depends on persistence-type (bean or container)
		//			and CMP version for container-managed beans

		int mod = implClass.getModifiers();

		if (!Modifier.isPublic(mod)) {
			addError(LogKind.ImplClassNotPublic,
						"Bean \"" + ejbName + "\": Impl class " +
						"(" + implClass.getName() + ") must be public.", bean);
		}

		// The abstract rule depends on persistence: bean-managed impls must be concrete;
		// container-managed impls with CMP version 2 must be abstract; any other non-null CMP
		// version must be concrete; a null version skips the rule. For example, a CMP 2 bean with
		// a concrete impl class gets one ImplClassAbstract error.
		if (bean instanceof EjbEntityComponent) {

			EjbEntityComponent eeb = (EjbEntityComponent) bean;
			if (eeb.getPersistenceType().equals(EjbEntityComponent.PERSISTENCE_TYPE_BEAN)) {
				if (Modifier.isAbstract(mod)) {
					addError(LogKind.ImplClassAbstract,
								"Bean \"" + ejbName + "\": Impl class " +
								"(" + implClass.getName() + ") must not be abstract (check persistence).", bean);
				}
			}
			else if (bean instanceof EjbCmpEntityComponent) {
				EjbCmpEntityComponent cmp = (EjbCmpEntityComponent) bean;
				String cmpVersion = cmp.getCMPVersion();
				if (cmpVersion != null) {
					if (cmpVersion.equals(EjbCmpEntityComponent.CMP_VERSION_2)) {
						if (!Modifier.isAbstract(mod)) {
							addError(LogKind.ImplClassAbstract,
										"Bean \"" + ejbName + "\": Impl class " +
										"(" + implClass.getName() + ") must be abstract (check persistence).", bean);
						}
					}
					else {
						if (Modifier.isAbstract(mod)) {
							addError(LogKind.ImplClassAbstract,
										"Bean \"" + ejbName + "\": Impl class " +
										"(" + implClass.getName() + ") must not be abstract (check persistence).", bean);
						}
					}
				}
			}
		}

		// getConstructors lists public constructors only, so an impl with no public constructor
		// lands in the else branch.
		Constructor[] cc = implClass.getConstructors();
		
		// Must have public constructors, and all of them must take no arguments
		
		if (cc.length != 0) {
			
			// Every listed constructor must be public and take no arguments. A class with both a
			// no-arg and a (String) constructor still fails, with one error for the whole class.
			boolean ok = true;
			for (int i=0; i<cc.length; i++) {
				Constructor con = cc[i];
				if (!Modifier.isPublic(con.getModifiers()))
					ok = false;
				if (con.getParameterTypes().length > 0)
					ok = false;
			}
			
			if (!ok) {
				addError(LogKind.ImplClassNoSuitableConstructor,
							"Bean \"" + ejbName + "\": Impl class " +
							"(" + implClass.getName() + ") must define a public no.arg constructor.", bean);
			}
			
		} else {
			
			addError(LogKind.ImplClassNoSuitableConstructor,
						"Bean \"" + ejbName + "\": Impl class " +
						"(" + implClass.getName() + ") must define a public no-arg constructor.", bean);
		}
		
		// Must not define finalize() method

		Method[] m = implClass.getMethods();

		// getMethods lists public methods, declared or inherited, so this finds a public finalize
		// in the class or a superclass; each matching method adds its own error.
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().equals("finalize")) {
				addError(LogKind.ImplClassNotFinalize,
							"Bean \"" + ejbName + "\": Impl class " +
							"(" + implClass.getName() + ") must not define finalize().", bean);
			}
		}
		
		// These two checks run only when an impl class exists, because the early return above
		// skips them.
		verifyEJBSelect();
		verifyEJBPostCreate();
	}

	/**
	 * Adds the entity-specific home checks after the shared ones. Both read homeInterfaceClass,
	 * and the finder check also reads remoteInterfaceClass and casts bean to EjbEntityComponent.
	 */
	protected void verifyHomeInterface() {
		super.verifyHomeInterface();
		verifyHomeHomeMethods();
		verifyFinderMethods();
	}

	protected void verifyRemoteInterface() {
		super.verifyRemoteInterface();
	}

	protected void verifyLocalInterface() {
		super.verifyLocalInterface();
	}

	protected void verifyLocalHomeInterface() {
		super.verifyLocalHomeInterface();
	}

	/*
	 * Verify that create methods return the bean's primary key class.
	 * @param homeMethods Methods of the home interface
	 * @param createMethods Create methods of the home interface
	 */
	protected void verifyHomeCreateReturnType(Collection homeMethods, Collection createMethods) {
		super.verifyHomeCreateReturnType(homeMethods, createMethods);

		// Without a known primary key class the return-type rule cannot be applied, so only the
		// shared checks count.
		if (primaryKeyClass == null)
			return;

		Iterator it = createMethods.iterator();
		int count = 0;
		while (it.hasNext()) {
			Method m = (Method) it.next();
			// Types are compared by fully qualified name rather than by Class identity. Mismatches
			// are totaled and reported once: one mismatch gives the singular message, while three
			// give "3 create methods have wrong return types".
			if (!m.getReturnType().getName().equals(primaryKeyClass.getName())) {
				count++;
			}
		}
		if (count == 1) {
			addError(LogKind.CreateDoesNotReturnPrimaryKey,
				"Bean \"" + ejbName +"\": One create method has wrong return type. " +
				"Must be type of primary key (" + primaryKeyClass.getName() + ")", bean);
		}
		if (count > 1) {
			addError(LogKind.CreateDoesNotReturnPrimaryKey,
				"Bean \"" + ejbName +"\": " + Integer.toString(count) + " create methods " +
				"have wrong return types. " +
				"Must be type of primary key (" + primaryKeyClass.getName() + ")", bean);
		}
	}
	
	/*
	 * Verify that select methods in the impl class are public abstract
	 * and declare javax.ejb.FinderException.
	 */
	protected void verifyEJBSelect() {
		
		// Every public method whose name starts with ejbSelect is checked, and each may produce up
		// to two errors: one for modifiers and one for the throws clause.
		Method[] m = implClass.getMethods();
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().startsWith("ejbSelect")) {

				int mod = m[i].getModifiers();
				if (!Modifier.isPublic(mod) ||
					!Modifier.isAbstract(mod))
				{
					addError(LogKind.EJBSelectWrongModifiers,
								"Bean \"" + ejbName + "\" defines select method: \"" + m[i].toString() + "\" using " +
								"wrong modifiers. ejbSelect methods must be public abstract.", bean);
				}

				boolean containsFinderException = false;
				Class[] e = m[i].getExceptionTypes();
				for (int j=0; j<e.length; j++) {

					// A declared subclass of FinderException also satisfies the rule, since the
					// check uses isAssignableFrom.
					Class c = finderExceptionClass;

					if (c == null) {
						try {
							c = Class.forName("javax.ejb.FinderException");
						} catch (ClassNotFoundException ex) {
							throw new NoClassDefFoundError(ex.getMessage());
						}
						finderExceptionClass = c;
					}
					if (c.isAssignableFrom(e[j])) {
						containsFinderException = true;
					}
				}

				if (!containsFinderException) {
					addError(LogKind.EJBSelectNoFinderException,
								"Bean \"" + ejbName + "\" defined select method: \"" +
								m[i].toString() + "\" that does not include javax.ejb.FinderException in throws clause.", bean);
				}
			}
		}
	}
	
	/*
	 * If bean defines home methods in home interface they should occur in impl. class
	 * as well.
	 */
	protected void verifyHomeHomeMethods() {

		// The sets keep each reflected Method once. Home-interface methods are picked by the
		// prefix home, and impl methods by the prefix ejbHome.
		Set homeMethods = new HashSet();

		Set implHomeMethods = new HashSet();

		// Collect home methods defined in home interface
		
		Method[] m = homeInterfaceClass.getMethods();
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().startsWith("home")) {
				homeMethods.add(m[i]);
			}
		}
		
		// No home methods means nothing to check. When the home interface has some but the impl
		// has none, a single error replaces the four detailed checks below.
		if (homeMethods.size() == 0)
			return;
		
		// Collect home methods defined in impl class

		m = implClass.getMethods();
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().startsWith("ejbHome")) {
				implHomeMethods.add(m[i]);
			}
		}
		
		if (implHomeMethods.size() == 0) {
			addError(LogKind.MissingCorrespondingEJBHome,
			"Bean \"" + ejbName +"\" does not define ejbHome method(s).", bean);
			return;
		}
		
		verifyHomeCorrespondingHomeMethods(homeMethods, implHomeMethods);
		verifyHomeHomeReturnType(homeMethods, implHomeMethods);
		verifyHomeHomeRMIParams(homeMethods, implHomeMethods);
		verifyHomeHomeExceptions(homeMethods, implHomeMethods);
	}
	
	protected void verifyHomeCorrespondingHomeMethods(Collection homeMethods, Collection implHomeMethods) {
		
		// For each home method, looks for any ejbHome method with the same parameters as judged by
		// haveSameParameters; names are not compared. Unmatched home methods are counted and
		// reported in one error.
		Iterator it1 = homeMethods.iterator();
		
		int count = 0;
		
		while (it1.hasNext()) {

			Method m1 = (Method) it1.next();

			boolean matchFound = false;
			Iterator it2 = implHomeMethods.iterator();
			while (it2.hasNext()) {
				Method m2 = (Method) it2.next();
				if (haveSameParameters(m2, m1)) {
					matchFound = true;
				}
			}

			if (!matchFound)
				count++;
		}
		
		if (count == 1) {
			addError(LogKind.MissingCorrespondingEJBHome,
				"Bean \"" + ejbName +"\" defines one home method with no corresponding " +
				"ejbHome in impl. class.", bean);
		}

		if (count > 1) {
			addError(LogKind.MissingCorrespondingEJBHome,
				"Bean \"" + ejbName +"\" defines "+ Integer.toString(count) +" home methods with no corresponding " +
				"ejbHome in impl. class.", bean);
		}
	}

	protected void verifyHomeHomeReturnType(Collection homeMethods, Collection implHomeMethods) {

		Iterator it1 = homeMethods.iterator();
		int count = 0;

		while (it1.hasNext()) {
			Method m1 = (Method) it1.next();
			// Each home method whose return type isRMI rejects adds to the count; for example, two
			// such methods give one error naming 2.
			if (!isRMI(m1.getReturnType()))
				count++;
		}

		if (count == 1) {
			addError(LogKind.HomeDoesNotReturnRMI,
				"Bean \"" + ejbName +"\": One ejbHome method does not return a legal " +
				"RMI type.", bean);
		}

		if (count > 1) {
			addError(LogKind.HomeDoesNotReturnRMI,
				"Bean \"" + ejbName +"\": " + Integer.toString(count)+ " ejbHome methods do not return a legal " +
				"RMI type.", bean);
		}
	}
	
	protected void verifyHomeHomeRMIParams(Collection homeMethods, Collection implHomeMethods) {

		Iterator it1 = homeMethods.iterator();

		while (it1.hasNext()) {

			Method m1 = (Method) it1.next();

			Class[] p = m1.getParameterTypes();

			// The count is reset for each method and tallies that method's non-RMI parameter
			// types, so each method with bad parameters gets its own error.
			int count = 0;
			for (int j=0; j<p.length; j++) {
				if (!isRMI(p[j])) {
					count++;
				}
			}
			if (count == 1) {
				addError(LogKind.HomeNotRMIParam,
						"Bean \"" + ejbName +"\" defines one ejbHome method with illegal arguments " +
						"(must be RMI).", bean);
			}
			if (count > 1) {
				addError(LogKind.HomeNotRMIParam,
						"Bean \"" + ejbName +"\" defines " + Integer.toString(count) + " ejbHome methods " +
						"with illegal arguments (must be RMI).", bean);
			}
		}
	}

	protected void verifyHomeHomeExceptions(Collection homeMethods, Collection implHomeMethods) {
		
		Iterator it1 = homeMethods.iterator();
		
		int count = 0;
		while (it1.hasNext()) {

			Method m1 = (Method) it1.next();
			Class[] e = m1.getExceptionTypes();
			
			// A method passes when any declared exception satisfies isRemoteException. Each
			// failing method adds one to the count, which is then reported in a single error.
			boolean ok = false;
			for (int j=0; j<e.length; j++) {
				if (isRemoteException(e[j])) {
					ok = true;
				}
			}
			
			if (!ok)
				count++;
		}
		
		if (count == 1) {
			addError(LogKind.HomeNoRemoteException,
				"Bean \"" + ejbName +"\" defines one ejbHome method that does not " +
				"include RemoteException in throws clause.", bean);
		}
		if (count > 1) {
			addError(LogKind.CreateNoRemoteException,
				"Bean \"" + ejbName +"\" defines " + Integer.toString(count) + " methods that "+
				"do not include RemoteException in throws clause.", bean);
		}
	}
	
	protected void verifyEJBPostCreate() {

		// Pairs each ejbCreate with an ejbPostCreate by name suffix and parameters, then checks
		// each ejbPostCreate's modifiers and return type. Both sets are drawn from the public
		// methods of implClass.
		Set ejbCreates = new HashSet();
		Method[] m = implClass.getMethods();
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().startsWith("ejbCreate")) {
				ejbCreates.add(m[i]);
			}
		}

		Set ejbPostCreates = new HashSet();
		for (int i=0; i<m.length; i++) {
			if (m[i].getName().startsWith("ejbPostCreate")) {
				ejbPostCreates.add(m[i]);
			}
		}

		// Every ejbCreate has its matching ejbPostCreate

		Iterator it1 = ejbCreates.iterator();
		while (it1.hasNext()) {

			Method m1 = (Method) it1.next();

			// Dropping ejb from ejbCreateFoo leaves CreateFoo, and dropping ejbPost from
			// ejbPostCreateFoo also leaves CreateFoo, so the suffixes match; the parameters must
			// then match too.
			String post = m1.getName().substring(4);

			boolean matchFound = false;
			Iterator it2 = ejbPostCreates.iterator();
			while (it2.hasNext()) {
				Method m2 = (Method) it2.next();
				String cre = m2.getName().substring(8);
				if (post.equals(cre)) {
					if (haveSameParameters(m1, m2))
						matchFound = true;
				}
			}

			// One error is logged for each ejbCreate without a matching post-create method.
			if (!matchFound) {
				addError(LogKind.NoPostCreate,
					"Bean \"" + ejbName + "\": Method \"" + m1.toString() + "\" does " +
					"not have a matching ejbPostCreate.", bean);
			}
		}

		// Every ejbPostCreate is public non-static non-final, return type must be void

		it1 = ejbPostCreates.iterator();

		while (it1.hasNext()) {

			Method m1 = (Method) it1.next();

			int mod = m1.getModifiers();
			boolean ok = true;

			// Any failed condition (non-public, static, final or a non-void return) yields a
			// single error for that method.
			if (!Modifier.isPublic(mod) ||
				Modifier.isStatic(mod) ||
				Modifier.isFinal(mod))
			{
				ok = false;
			}

			if (!m1.getReturnType().getName().equals("void"))
				ok = false;

			if (!ok) {
				addError(LogKind.PostCreatePublicVoid,
					"Bean \"" + ejbName + "\": ejbPostCreate method: \"" + m1.getName() + "\" " +
					"must be public, not static, not final. Return type must be void.", bean);
			}
		}
	}
	
	protected void verifyFinderMethods() {

		Set finderMethods = new HashSet();
		Method[] m = homeInterfaceClass.getMethods();
		for (int i=0; i<m.length; i++) {
			// Every home-interface method whose name starts with find is treated as a finder.
			if (m[i].getName().startsWith("find")) {

				Method mm = m[i];
				finderMethods.add(mm);

				Class returnType = mm.getReturnType();

				// Return type must be remote interface, Collection or Enumeration

				boolean illegal = true;

				// A return type is legal when it is the remote interface or a subtype of it, or
				// any Collection or Enumeration type; each rejected finder gets one error.
				if (remoteInterfaceClass.isAssignableFrom(returnType))
					illegal = false;

				Class c = collectionClass;

				if (c == null) {
					try {
						c = Class.forName("java.util.Collection");
					} catch (ClassNotFoundException ex) {
						throw new NoClassDefFoundError(ex.getMessage());
					}
					collectionClass = c;
				}
				if (c.isAssignableFrom(returnType))
					illegal = false;
				
				Class c2 = enumerationClass;
				
				if (c2 == null) {
					try {
						c2 = Class.forName("java.util.Enumeration");
					} catch (ClassNotFoundException ex) {
						throw new NoClassDefFoundError(ex.getMessage());
					}
					enumerationClass = c2;
				}
				if (c2.isAssignableFrom(returnType))
					illegal = false;
				
				if (illegal) {
					addError(LogKind.FinderReturnType,
						"Bean \"" + ejbName +"\": Finder method \"" + mm.getName() + "\" must " +
						"return type of remote interface or some Collection.", bean);
				}
			}
		}

		Iterator it = finderMethods.iterator();
		while (it.hasNext()) {

			Method mm = (Method) it.next();

			// Arguments must be legal RMI parameters
			Class[] p = mm.getParameterTypes();
			// One error is logged for each finder with any non-RMI argument, however many of its
			// arguments fail.
			boolean ok = true;
			for (int i=0; i<p.length; i++) {
				if (!isRMI(p[i]))
					ok = false;
			}
			if (!ok) {
				addError(LogKind.FinderNotRMIArgs,
					"Bean \"" + ejbName +"\": Arguments of finder method \""+mm.getName()+"\" " +
					"must be legal RMI types.", bean);
			}

			// Throws clause must include RemoteException and FinderException.

			Class[] e = mm.getExceptionTypes();
			// The two exceptions are checked separately, so a finder declaring neither gets two
			// errors.
			boolean remoteFound = false;
			boolean finderFound = false;
			for (int i=0; i<e.length; i++) {
				if (isRemoteException(e[i]))
					remoteFound = true;
				if (isFinderException(e[i]))
					finderFound = true;
			}
			if (!remoteFound) {
				addError(LogKind.FinderNotRemoteException,
					"Bean \"" + ejbName +"\": Finder method \""+mm.getName()+"\" must " +
					"include RemoteException in throws clause.", bean);
			}
			if (!finderFound) {
				addError(LogKind.FinderNotFinderException,
					"Bean \"" + ejbName +"\": Finder method \""+mm.getName()+"\" must " +
					"include FinderException in throws clause.", bean);
			}

			// If bean-managed persistence, verify findByPrimaryKey method.

			EjbEntityComponent eeb = (EjbEntityComponent) bean;
			// For bean-managed beans only, findByPrimaryKey must take exactly one parameter whose
			// class name equals the primary key's; the check is skipped when no primary key class
			// is known.
			if (eeb.getPersistenceType().equals(EjbEntityComponent.PERSISTENCE_TYPE_BEAN)) {
				if (mm.getName().equals("findByPrimaryKey")) {
					if (primaryKeyClass == null)
						continue;
					boolean illegal = false;
					Class[] pp = mm.getParameterTypes();
					if (pp.length != 1) {
						illegal = true;
					}
					else if (!pp[0].getName().equals(primaryKeyClass.getName())) {
						illegal = true;
					}
					if (illegal) {
						addError(LogKind.FindByPrimaryKey,
							"Bean \"" + ejbName +"\": Home interface must define a legal " +
							"findByPrimaryKey method.", bean);
					}
				}
			}
		}
	}
	
	/**
	 * Takes the bean from the operation and sets bean and ejbName, so it needs no earlier call.
	 * Non-CMP beans, a null CMP version or a null attribute end the check without a report.
	 */
	public void verifyContainerTransaction(EjbOperation op) {
		
		this.bean = op.getEjbComponent();
		ejbName = bean.getName();
		
		if (!(bean instanceof EjbCmpEntityComponent))
			return;

		EjbCmpEntityComponent cmp = (EjbCmpEntityComponent) bean;

		String cmpVersion = cmp.getCMPVersion();
		String txAttr = op.getTransactionAttribute();

		if (cmpVersion == null || txAttr == null)
			return;
		
		// CMP version 1 accepts six attributes. CMP version 2 accepts four, so TX_ATTR_SUPPORTS or
		// TX_ATTR_NOT_SUPPORTED on a version 2 bean draws an error. Any other CMP version is not
		// checked.
		if (cmpVersion.equals(EjbCmpEntityComponent.CMP_VERSION_1)) {
			if (!(txAttr.equals(EjbOperation.TX_ATTR_NOT_SUPPORTED) ||
				txAttr.equals(EjbOperation.TX_ATTR_SUPPORTS) ||
				txAttr.equals(EjbOperation.TX_ATTR_REQUIRED) ||
				txAttr.equals(EjbOperation.TX_ATTR_REQUIRES_NEW) ||
				txAttr.equals(EjbOperation.TX_ATTR_MANDATORY) ||
				txAttr.equals(EjbOperation.TX_ATTR_NEVER)))
			{
				addError(LogKind.WrongTransactionTypeAttribute,
					"Baen \"" + ejbName + "\": Transaction attribute for method \"" +
					op.getName() +"\" not recognized. "+
					"Must be one of "+ EjbOperation.TX_ATTR_NOT_SUPPORTED +", "+
					EjbOperation.TX_ATTR_SUPPORTS +", "+
					EjbOperation.TX_ATTR_REQUIRED +", "+
					EjbOperation.TX_ATTR_REQUIRES_NEW +", "+
					EjbOperation.TX_ATTR_MANDATORY +", "+
					EjbOperation.TX_ATTR_NEVER +".", bean);
			}
		}
		else if (cmpVersion.equals(EjbCmpEntityComponent.CMP_VERSION_2)) {
			if (!(txAttr.equals(EjbOperation.TX_ATTR_REQUIRED) ||
				txAttr.equals(EjbOperation.TX_ATTR_REQUIRES_NEW) ||
				txAttr.equals(EjbOperation.TX_ATTR_MANDATORY) ||
				txAttr.equals(EjbOperation.TX_ATTR_NEVER)))
			{
				addError(LogKind.WrongTransactionTypeAttribute,
					"Baen \"" + ejbName + "\": Transaction attribute for method \"" +
					op.getName() +"\" not recognized. "+
					"Must be one of "+ EjbOperation.TX_ATTR_REQUIRED +", "+
					EjbOperation.TX_ATTR_REQUIRES_NEW +", "+
					EjbOperation.TX_ATTR_MANDATORY +".", bean);
			}
		}
	}
}
