/*
 * Hands out 8-byte big-endian ids that count up from the construction time in milliseconds, and
 * accepts only ids it has already issued.
 */
package dk.allavan.corba.core;

class SystemIdGenerator extends IdGenerator {
	long startTime;
	long nextID; 

	SystemIdGenerator(boolean persistent) {
		if (persistent) {
			throw new org.omg.CORBA.NO_IMPLEMENT("PERSISTENT property");
		} else {
			this.startTime = System.currentTimeMillis();
			this.nextID = startTime;
		}
	}

	void validate(byte[] id) {
		long value = oidToLong(id);
		// For example, with startTime 1000 and three ids created, nextID is 1003 and only 1000 to
		// 1002 pass. A wrong-length id maps to -1 and fails.
		if (value >= startTime && value < nextID) {
			return;
		} else {
			throw new org.omg.CORBA.BAD_PARAM("invalid id");
		}
	}

	synchronized byte[] create() {
		return longToOid(nextID++);
	}

	byte[] longToOid(long v) {
		byte[] b = new byte[8];
		int i = 0;

		b[i++] = (byte)(v >>> 56);
		b[i++] = (byte)(v >>> 48);
		b[i++] = (byte)(v >>> 40);
		b[i++] = (byte)(v >>> 32);
		b[i++] = (byte)(v >>> 24);
		b[i++] = (byte)(v >>> 16);
		b[i++] = (byte)(v >>>  8);
		b[i++] = (byte)(v >>>  0);

		return b;
	}

	long oidToLong(byte[] b) {
		if (b.length != 8) {
			return -1;

		} else {
			int i = 0;
			// Each mask drops the sign bits that widening a negative byte adds, so a byte of 0xFF
			// contributes 0xFF, not -1.
			long v =
				(long)b[i++] << 56 & 0xff00000000000000L |
				(long)b[i++] << 48 & 0x00ff000000000000L |
				(long)b[i++] << 40 & 0x0000ff0000000000L |
				(long)b[i++] << 32 & 0x000000ff00000000L |
				(long)b[i++] << 24 & 0x00000000ff000000L |
				(long)b[i++] << 16 & 0x0000000000ff0000L |
				(long)b[i++] <<  8 & 0x000000000000ff00L |
				(long)b[i++]       & 0x00000000000000ffL;
			return v;
		}
	}
}
