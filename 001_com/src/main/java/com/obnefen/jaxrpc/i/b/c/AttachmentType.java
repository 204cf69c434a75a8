/*
 * Models a MIME attachment kind as one of seven integer codes and derives its other properties
 * from that code on demand: the Java class name used as the entity name, a QName, the loaded
 * Class, the MIME content type and the transfer encoding. The constructor stores the code before
 * naming, because the name comes from asFullyQualifiedName. Each derived accessor switches over
 * the same codes and returns null for codes outside 1 to 7. Loaded classes are cached in static
 * fields shared by all instances.
 */
package com.obnefen.jaxrpc.i.b.c;

import javax.xml.namespace.QName;

public class AttachmentType extends Entity implements com.obnefen.jaxrpc.i.b.MimeType {
	//
	// Attachment types
	//
	public static final int IMAGE_JPEG = 1;
	public static final int IMAGE_JPG = 2;
	public static final int IMAGE_GIF = 3;
	public static final int MIME_MULTIPART = 4;
	public static final int TEXT_XML = 5;
	public static final int TEXT_PLAIN = 6;
	public static final int DATA_HANDLER = 7;

	/**
	 * The code every switch below reads; the constructor sets it and no method here changes it.
	 */
	int type;

	public AttachmentType(int type) {
		// No name is known before the code is stored, so null is passed and the name is set right
		// after; an unknown code leaves the name null.
		super(null);
		this.type = type;
		this.setName(asFullyQualifiedName());
	}

	public String asFullyQualifiedName() {
		switch (this.type) {
		case IMAGE_JPEG:
		case IMAGE_JPG:
		case IMAGE_GIF:
			return "java.awt.Image";
		case MIME_MULTIPART:
			return "javax.mail.internet.MimeMultipart";
		case TEXT_XML:
			return "javax.xml.transform.Source";
		case TEXT_PLAIN:
			return "java.lang.String";
		case DATA_HANDLER:
			return "javax.activation.DataHandler";
		default:
			return null;
		}
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Ignored; getDefaultValue returns null because attachments carry no default.
	 */
	public void setDefaultValue(String defaultValue) {
	}

	public String getDefaultValue() {
		return null;
	}

	/**
	 * Ignored, because getXmlType derives the XML type from the code.
	 */
	public void setXmlType(QName xmlType) {
	}

	/**
	 * The QName has only a local part, the Java class name, so its namespace URI is empty; each
	 * call builds a new instance.
	 */
	public QName getXmlType() {
		switch (this.type) {
		case IMAGE_JPEG:
		case IMAGE_JPG:
		case IMAGE_GIF:
			return new QName("java.awt.Image");
		case MIME_MULTIPART:
			return new QName("javax.mail.internet.MimeMultipart");
		case TEXT_XML:
			return new QName("javax.xml.transform.Source");
		case TEXT_PLAIN:
			return new QName("java.lang.String");
		case DATA_HANDLER:
			return new QName("javax.activation.DataHandler");
		default:
			return null;
		}
	}

	/**
	 * Lazy caches shared by all instances, filled by getClassType the first time each kind is
	 * used.
	 */
	static Class imageClass;
	static Class mimeMultipartClass;
	static Class sourceClass;
	static Class stringClass;
	static Class dataHandlerClass;

	public Class getClassType() {
		switch (this.type) {
		case IMAGE_JPEG:
		case IMAGE_JPG:
		case IMAGE_GIF: {
			Class result = imageClass;
			// The first call loads the class and stores it; if the class is absent from the
			// runtime, the checked exception becomes a NoClassDefFoundError.
			if (result == null) {
				try {
					result = imageClass = Class.forName("java.awt.Image");
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.lang.NoClassDefFoundError(ex.getMessage());
				}
			}
			return result;
		}

		case MIME_MULTIPART: {
			Class result = mimeMultipartClass;
			if (result == null) {
				try {
					result = mimeMultipartClass = Class
							.forName("javax.mail.internet.MimeMultipart");
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.lang.NoClassDefFoundError(ex.getMessage());
				}
			}
			return result;
		}

		case TEXT_XML: {
			Class result = sourceClass;
			if (result == null) {
				try {
					result = sourceClass = Class
							.forName("javax.xml.transform.Source");
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.lang.NoClassDefFoundError(ex.getMessage());
				}
			}
			return result;
		}

		case TEXT_PLAIN: {
			Class result = stringClass;
			if (result == null) {
				try {
					result = stringClass = Class.forName("java.lang.String");
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.lang.NoClassDefFoundError(ex.getMessage());
				}
			}
			return result;
		}

		case DATA_HANDLER: {
			Class result = dataHandlerClass;
			if (result == null) {
				try {
					result = dataHandlerClass = Class
							.forName("javax.activation.DataHandler");
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.lang.NoClassDefFoundError(ex.getMessage());
				}
			}
			return result;
		}
		default:
			return null;
		}
	}

	/**
	 * Both JPEG codes give image/jpeg, as they share a branch in every switch of this class.
	 */
	public String getContentType() {
		switch (this.type) {
		case IMAGE_JPEG:
		case IMAGE_JPG:
			return "image/jpeg";
		case IMAGE_GIF:
			return "image/gif";
		case MIME_MULTIPART:
			return "multipart/*";
		case TEXT_XML:
			return "text/xml";
		case TEXT_PLAIN:
			return "text/plain";
		case DATA_HANDLER:
			return "";
		default:
			return null;
		}
	}

	/**
	 * Images use base64; XML and plain text use 8bit.
	 */
	public String getEncoding() {
		switch (this.type) {
		case IMAGE_JPEG:
		case IMAGE_JPG:
		case IMAGE_GIF:
			return "base64";
		case MIME_MULTIPART:
			return "";
		case TEXT_XML:
			return "8bit";
		case TEXT_PLAIN:
			return "8bit";
		case DATA_HANDLER:
			return "";
		default:
			return null;
		}
	}
}
