/*
 * Wraps a byte array for serializable transport and renders it as readable text.
 */
package com.obnefen.eas.api.comm;

import java.io.Serializable;

/**
 * Serializable wrapper around a byte array.
 */
public class ByteData implements d, Serializable
{
 private final byte[] data;

 public ByteData( byte[] x)
 {
	 this.data = x;
 }

 public byte[] toByteArray() { return this.data; }

 public String toString()
 {
	 if (this.data == null) return "null";
	 StringBuffer out = new StringBuffer();
	 for (int i=0; i<this.data.length; i++)
	 {
		 char c = (char)this.data[i];
		 // Control characters become \xNN hex, so byte 10 gives "\x0a"; backslashes are doubled so
		 // that escapes stay unambiguous.
		 if (Character.isISOControl(c))
		 {
			 out.append("\\x");
			 if (c < 0x10) out.append('0');
			 out.append(Integer.toString(c,16));
		 }
		 else if (c == '\\')
		 {
			 out.append("\\\\");
		 }
		 else
		 {
			 out.append(c);
		 }
	 }
	 return out.toString();
 }

}
