/*
 * Abstract per-protocol transport bound to an ORB: it names its protocol and profile tag, accepts
 * and opens connections, builds and matches IOR profiles, and exposes its channel.
 */
package dk.allavan.corba.core;

import java.nio.channels.SelectableChannel;

import org.apache.log4j.Category;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHolder;

public abstract class Transport {
	protected final ORB orb;

	public abstract String protocol();
	public abstract int profileTag();

	public abstract void close();
	public abstract h accept(boolean block);
	public abstract h connect();

	public abstract void add_profiles(ProfileInfo profile, IORHolder capture);
	public abstract ProfileInfo[] get_local_profiles(IOR ior);
	public abstract void debug_local_profiles(Category log, IOR ior);

	protected abstract SelectableChannel getChannel();

	protected Transport(ORB orb) {
		this.orb = orb;
	}
	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean usesNIO() {
		return false;
	}
}
