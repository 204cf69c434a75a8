/*
 * Turns Any values into byte arrays and back with CDR streams. Each encode method starts a fresh
 * output stream, writes an endian marker first and then either the whole Any (type code plus
 * value) or only its value. Each decode method reads that marker before anything else. The calls
 * must be paired: decode with encode, and decode_value with encode_value given the same TypeCode.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.CdrOutputStream;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.CharConverter;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.Encoding;

/**
* Codec that encodes and decodes Any values as byte arrays, using the
* character converter for the version of the given encoding.
*/
public class CodecImpl extends LocalObject implements Codec {
        CharConverter converter;
	Encoding enc;
	ORB orb;

	CodecImpl(ORB orb, Encoding enc)
	{
		this.orb = orb;
		this.enc     = enc;
                // The converter is chosen once from the encoding's major and minor version and
                // handed to the streams of both encode methods and of decode_value.
                converter = CharConverter.getConverter(null, enc.major_version, enc.minor_version);
	}

	public byte[] encode(Any data)
	throws InvalidTypeForEncoding
	{
	  CdrOutputStream out = new CdrOutputStream(null, orb, converter);
                out.__writeEndian();
		out.write_any(data);
		return out.__getByteArray();
	}

	public Any decode(byte[] data)
	throws FormatMismatch
	{
	  CdrInputStream in = new CdrInputStream(data, orb);
		in.__readEndian();
		return in.read_any();
	}

	public byte[] encode_value(Any data)
	throws InvalidTypeForEncoding
	{
	  CdrOutputStream out = new CdrOutputStream(null, orb, converter);
                out.__writeEndian();
		data.write_value(out);
		return out.__getByteArray();
	}

	public Any decode_value(byte[] data, TypeCode type)
	throws FormatMismatch, TypeMismatch
	{
	  CdrInputStream in = new CdrInputStream(data, orb);
                in.__setCharConverter(converter);
		in.__readEndian();
		Any any = orb.create_any();
		any.read_value(in, type);
		return any;
	}
}
