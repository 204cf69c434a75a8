package com.obnefen.eas.api.a;

import java.util.LinkedList;

import org.omg.CORBA.ORB;

/**
 * Keeps the management state in force for the current thread. States are
 * pushed and popped around work done on behalf of a domain or server; without
 * one the default state, built on the default ORB, is in force.
 */
public class StateContext {

	private static ORB defaultOrb;

	private static ManagementState defaultState;

	private static ThreadLocal stack = new ThreadLocal() {
		protected Object initialValue() {
			return new LinkedList();
		}
	};

	public static synchronized void setDefaultOrb(ORB orb) {
		defaultOrb = orb;
		defaultState = null;
	}

	public static synchronized ORB getDefaultOrb() {
		return defaultOrb;
	}

	/**
	 * The state last pushed by this thread, else the default state.
	 */
	public static ManagementState getState() {
		LinkedList states = (LinkedList) stack.get();
		if (!states.isEmpty())
			return (ManagementState) states.getLast();
		return getDefaultState();
	}

	public static void pushState(ManagementState state) {
		((LinkedList) stack.get()).addLast(state);
	}

	/**
	 * Drops the state last pushed by this thread; does nothing when none is left.
	 */
	public static void popState() {
		LinkedList states = (LinkedList) stack.get();
		if (!states.isEmpty())
			states.removeLast();
	}

	private static synchronized ManagementState getDefaultState() {
		if (defaultState == null) {
			final ORB orb = defaultOrb;
			defaultState = new ManagementState() {
				public ORB getORB() {
					return orb;
				}
			};
		}
		return defaultState;
	}
}
