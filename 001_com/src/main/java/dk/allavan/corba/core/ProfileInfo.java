/*
 * Plain field holder for a request's selected profile: GIOP version, object key, security
 * mechanism and tagged components.
 */
package dk.allavan.corba.core;

import org.omg.CSIIOP.CompoundSecMech;
import org.omg.IOP.TaggedComponent;

public class ProfileInfo {
	public int    index;
	public int    major;
	public int    minor;
	public CompoundSecMech mechanism;
	public byte[] key;
	public TaggedComponent[] components;
}
