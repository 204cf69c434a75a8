/*
 * Fills a Java array from the child elements of a SOAP array, one element per child, and keeps the
 * array itself as the deserialized value. On each startElement the child is either routed by type
 * through the base class, with child handlers given the current index, or, when it carries an
 * href, handed to a reference handler that is pushed onto the context. The method then makes sure
 * the slot exists and advances currentArrayIndex. Storage grows by doubling and is cut to the
 * exact count in endElement. For an xsd:list type, start installs a simple-type handler, and
 * characters stores each text token at the next index.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.a.a.a.BaseDeserializer;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Array;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public abstract class a_2 extends e {

	public static final int INITIALLENGTH = 5;
	protected com.obnefen.jaxrpc.a.a.a_2 arrayHelper;
	/**
	 * Counts the elements seen so far, which is also the slot the next child goes into; the
	 * factory methods below pass it to each child handler.
	 */
	protected int currentArrayIndex;
	private BaseDeserializer simpleHandler;
	private JavaType wsdlType;
	private static final Category log = Category.getInstance(a_2.class);

	public a_2(com.obnefen.jaxrpc.a.MessageBase info, Object parent, String parentField,
			com.obnefen.jaxrpc.a.a.a_2 arrayHelper) {
		super(info, parent, parentField);
		this.arrayHelper = arrayHelper;

		currentArrayIndex = 0;
		this.simpleHandler = null;
	}

	public a_2(QName clazz, com.obnefen.jaxrpc.a.a.a_2 arrayHelper, com.obnefen.jaxrpc.a.MessageBase info, String parentField) {
		super(clazz, info, parentField);
		this.arrayHelper = arrayHelper;
		currentArrayIndex = 0;
		this.simpleHandler = null;
	}

	public a_2(com.obnefen.jaxrpc.a.MessageBase mess, a_2 parent,
			int index, com.obnefen.jaxrpc.a.a.a_2 arrayHelper) {
		super(mess, parent, index);
		this.arrayHelper = arrayHelper;
		currentArrayIndex = 0;
		this.simpleHandler = null;
	}

	public void startElement(QName name, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		super.startElement(name, attributes, context);
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("ArrayHandler.startElement: ").append(name).toString());
		}

		String href = attributes.getValue("href");
		if (href == null) {
			handleElement(name, attributes, context);
		} else {
			// Built from this handler, the current index and the href value, in place of handling
			// the child directly.
			f ipi = new f(getMessageInfo(), this, currentArrayIndex, href, context);
			context.pushSOAPHandler(ipi);
		}

		int length = Array.getLength(getDeserializedValue());
		// Example: with capacity 5 and slots 0 to 4 filled, the sixth child finds
		// currentArrayIndex at 5, the array doubles to 10 and the index becomes 6.
		if (currentArrayIndex >= length)
			extendArray();
		currentArrayIndex++;
	}

	private void extendArray() {
		Object oldArray = getDeserializedValue();
		int length = Array.getLength(oldArray);
		// Copies element by element through java.lang.reflect.Array, so primitive element classes
		// work as well as object ones.
		int newLength = length * 2;
		Object newArray = Array.newInstance(arrayHelper
				.getArrayElementClass(), newLength);
		for (int i = 0; i < length; ++i)
			Array.set(newArray, i, Array.get(oldArray, i));
		setDeserializedValue(newArray);
	}

	public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("ArrayHandler.endElement: ").append(name).toString());
		}

		Object oldArray = getDeserializedValue();
		int length = Array.getLength(oldArray);
		// Example: 6 elements in a 10-slot array give a new array of length 6 holding slots 0 to
		// 5; when the count already equals the length, no copy is made.
		if (currentArrayIndex < length) {
			Object newArray = Array.newInstance(arrayHelper.getArrayElementClass(), currentArrayIndex);
			for(int i = 0; i < currentArrayIndex; i++) {
				Array.set(newArray, i, Array.get(oldArray, i));
			}
			setDeserializedValue(newArray);
		}
		// The trim runs before super.endElement, so whatever the base class does with the value
		// sees the final array.
		super.endElement(name, context);
	}

	protected QName getType(QName schemaClass, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		// Every child is typed by the array's element QName, whatever schema class is passed in.
		return arrayHelper.getArrayElementQName();
	}

	protected e newJavaBeanHandler(QName schemaClass, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		return new g(getMessageInfo(), this, currentArrayIndex);
	}

	protected h newNILHandler(QName schemaClass, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		return new h(getMessageInfo(), this, currentArrayIndex);
	}

	protected com.obnefen.jaxrpc.a.a.h newSimpleTypeDeserializerInfo(
			QName schemaClass, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		return new com.obnefen.jaxrpc.a.a.h(this, currentArrayIndex);
	}

	public com.obnefen.jaxrpc.a.a.a_2 getArrayHelper() {
		return arrayHelper;
	}

	protected e newEnumerationHandler(QName schemaClass, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		return new c(getMessageInfo(), this, currentArrayIndex);
	}

	public static void extendArray(Object array) {
		Array.getLength(array);
	}

	public void start(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		// Looks up the element name in the type repository; the xsd:list path is taken only for an
		// ArrayType flagged as a list, and otherwise simpleHandler stays null.
		wsdlType = context.getTypeRepository().getType(name);
		if(wsdlType instanceof com.obnefen.jaxrpc.i.b.c.ArrayType)
		if(((com.obnefen.jaxrpc.i.b.c.ArrayType)wsdlType).isXSDList()) {
			handleXSDList(name, attributes, context);
		}
	}

	private void handleXSDList(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context) {
		// The handler is chosen by the array's element QName and given this array handler as its
		// enclosing handler.
		simpleHandler = com.obnefen.jaxrpc.a.a.g.getHandler(arrayHelper.getArrayElementQName());
		simpleHandler.setEnclosingArrayHandler(this);
	}

	protected boolean isXSDList() {
		if(simpleHandler != null)
			return true;
		else
			return false;
	}

	// For an xsd:list every whitespace-separated token is one array element
	public void characters(char[] data, com.obnefen.jaxrpc.a.a.d context) {
		// Outside list mode, this handler ignores character data.
		if (simpleHandler != null) {
			String allChars = new String(data);
			StringTokenizer tokenizer = new StringTokenizer(allChars, " \t\n");
			while(tokenizer.hasMoreTokens()) {
				String arrayElement = tokenizer.nextToken();
				// For each token, the index is set, the text is fed in and the object is finished,
				// in that order, so the token's value is tied to slot currentArrayIndex before the
				// counter moves on.
				simpleHandler.setIndex(currentArrayIndex);
				simpleHandler.characters(arrayElement.toCharArray(), context);
				simpleHandler.objectFinished();
				currentArrayIndex++;
			}
		}
	}

	public JavaType getWsdlType() {
		return wsdlType;
	}

}
