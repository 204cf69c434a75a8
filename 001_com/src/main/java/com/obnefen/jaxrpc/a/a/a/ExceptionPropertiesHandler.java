package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * This handler is used to process properties when handling an exception.
 */

public class ExceptionPropertiesHandler extends e {
    /**
     * False while the exception's own element, and its attributes, still has to be read. True once
     * the elements that follow are properties.
     */
    private boolean handlingProperties;

    private l enclosingHandler;

    private JavaType currentFieldType;

    // The property list is used to collect property values
    // during the deserialization process.
    private LinkedList propertyList;

    /**
     * The values and types are kept as parallel lists. Constructor arguments are all attribute
     * values first, then all property values, and each value list must match its type list in
     * length and order.
     */
    private LinkedList attributeList;

    private LinkedList propertyTypes;

    private LinkedList attributeTypes;

    private com.obnefen.jaxrpc.i.b.JavaBean exceptionClass;

    /**
     * This field is static, so every new instance replaces it. The handler factories below use
     * whichever Wrapper was created last.
     */
    private static Wrapper wrapper;

    public class Wrapper {
	private Object value;

	public Object getValue() {
	    return value;
	}

	/**
	 * The value is appended rather than stored, so each deserialized property becomes the next
	 * constructor argument. getValue stays null.
	 */
	public void setValue(Object value) {
	    propertyList.addLast(value);
	}
    }

    private boolean lookupExceptionType;

    private static final Category log = Category
	    .getInstance(ExceptionPropertiesHandler.class
		    .getName());

    public ExceptionPropertiesHandler(
	    com.obnefen.jaxrpc.a.MessageBase messageInfo,
	    com.obnefen.jaxrpc.i.b.JavaBean xmlType,
	    l ehandler) {

	super(messageInfo, null, "value");

	wrapper = new Wrapper();
	setEnclosingObject(wrapper);

	// set the exceptionClass and the state of handling exceptions's
	// properties and if we have to find the exception type
	exceptionClass = xmlType;
	// Without a given type, the exception class is looked up from the first element that is not
	// skipped.
	if (exceptionClass == null) {
	    lookupExceptionType = true;
	    handlingProperties = false;
	} else {
	    lookupExceptionType = false;
	    // assuming start at wrong end (skipping attributes)
	    handlingProperties = true;
	}

	propertyList = new LinkedList();
	attributeList = new LinkedList();
	propertyTypes = new LinkedList();
	attributeTypes = new LinkedList();

	wrapper = new Wrapper();
	enclosingHandler = ehandler;
    }

    public ExceptionPropertiesHandler(
	    com.obnefen.jaxrpc.a.MessageBase messageInfo,
	    l ehandler) {

	this(messageInfo, null, ehandler);
    }

    public void startElement(QName qName, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {

	if (log.isDebugEnabled()) {
	    log.debug("ExceptionPropertiesHandler.startElement: "
		    + qName);
	}

	// The Axis exceptionName element is ignored at its start. At its end, this handler is popped.
	if (new QName("http://xml.apache.org/axis/", "exceptionName")
		.equals(qName)) {
	    return;
	}

	if (lookupExceptionType) {

	    // is there an href?
	    String href = attributes.getValue("href");
	    if ((href == null) || (href.length() == 0)) {

		// if there's none, we need to get a type
		String type = attributes.getValue(
			"http://www.w3.org/2001/XMLSchema-instance",
			"type");
		QName attType;

		// if there's no type attribute, we just go for the
		// name of the element, otherwise we get the type from
		// type attribute
		if ((type != null) && (type.length() != 0)) {

		    // get the qname of the type from attributes
		    attType = getTypeFromAttributes(attributes,
			    handlerFrame);

		    exceptionClass = (com.obnefen.jaxrpc.i.b.JavaBean) handlerFrame
			    .getTypeRepository().getType(attType);
		} else {
		    exceptionClass = (com.obnefen.jaxrpc.i.b.JavaBean) handlerFrame
			    .getTypeRepository().getType(qName);
		}
	    }
	    // The lookup is tried only once, whether or not it found a class.
	    lookupExceptionType = false;
	}

	if (handlingProperties) {
	    MessageHandlerBase messageHandlerBase = null;

	    String href = attributes.getValue("href");
	    if (href == null) {
		// we have an element
		currentFieldType = exceptionClass
			.getProperty(exceptionClass
				.getPropertyJavaName(qName
					.getLocalPart()));
		try {
		    // The type is appended before handleElement so it lines up with the value the wrapper
		    // appends. currentFieldType must already be set, because getType and the factory
		    // methods below read it.
		    propertyTypes.addLast(currentFieldType.getClassType());

		    handleElement(qName, attributes, handlerFrame);

		} catch (Throwable e) {
		    e.printStackTrace();
		}
	    } else {
		try {
		    handlerFrame.pushSOAPHandler(new f(getMessageInfo(),
			    getDeserializedValue(), qName.getLocalPart(),
			    href, handlerFrame));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} else {
	    // we need to read the exception body
	    try {

		// handle the attributes only if there
		// are any such attributes
		if (exceptionClass != null) {
		    handleAttributes(attributes, handlerFrame);
		}
		// now we set reading attributes to false,
		// and we start reading properties
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	    // From here on, every element is read as a property. When a type was passed to the
	    // constructor, this branch never runs and no attributes are read.
	    handlingProperties = true;
	}
    }

    public void endElement(QName qName, com.obnefen.jaxrpc.a.a.d listener) {

	if (log.isDebugEnabled()) {
	    log.debug("ExceptionPropertiesHandler.endElement: "
		    + qName);
	}

	// end the "exceptionName"
	if (new QName("http://xml.apache.org/axis/", "exceptionName")
		.equals(qName)) {
	    popSOAPHandler(listener);
	}

	// end element handling
	else if (qName.getLocalPart().toLowerCase().equals("detail")) {

	    popSOAPHandler(listener);
	    b currentHandler = listener
		    .getCurrentSOAPHandler();
	    // Now we must call the endElement of the new current handler
	    currentHandler.endElement(qName, listener);
	} else {

	    // Without a resolved class nothing is built, and the handler stays pushed.
	    if (exceptionClass == null) {
		return;
	    }

	    // create the array to hold the arguments of the exception
	    // constructor, merge the attribute list and the property list
	    LinkedList tempList = new LinkedList();
	    tempList.addAll(attributeList);
	    tempList.addAll(propertyList);

	    // Just get the types and hold in a correctly ordered list to be
	    // passed into the constructor
	    LinkedList tempList2 = new LinkedList();
	    tempList2.addAll(attributeTypes);
	    tempList2.addAll(propertyTypes);

	    // create an array of the objects in the list
	    Object[] array = tempList.toArray();

	    // convert the LinkedList to an array
	    Class[] convertList = new Class[array.length];

	    // convertList has as many slots as there are values. More types than values would overflow
	    // it.
	    int index = 0;
	    Iterator iter = tempList2.iterator();
	    while (iter.hasNext()) {
		convertList[index++] = (Class) iter
			.next();
	    }

	    Exception exception = null;
	    // Now we have the array beautifully filled up, Now we need to
	    // find the exception constructor.
	    try {
		// constructor
		Constructor constructor = exceptionClass
			.getClassType().getConstructor(convertList);

		exception = (Exception) constructor.newInstance(array);

		setDeserializedValue(exception);

	    } catch (SecurityException e) {
		e.printStackTrace();
	    } catch (NoSuchMethodException e) {
		e.printStackTrace();
	    } catch (IllegalArgumentException e) {
		e.printStackTrace();
	    } catch (InstantiationException e) {
		e.printStackTrace();
	    } catch (IllegalAccessException e) {
		e.printStackTrace();
	    } catch (InvocationTargetException e) {
		// Every reflection failure is only printed, so a null exception is passed on below.
		e.printStackTrace();
	    }

	    // we have finished handling the exceptions
	    popSOAPHandler(listener);

	    // if the exception has been thrown from the skeleton...
	    if (enclosingHandler == null) {
		// With no enclosing handler, the exception becomes the operation's result on messageInfo.
		messageInfo.setOperationException(exception);
	    } else {
		enclosingHandler.setException(exception);
	    }
	}
    }

    /**
     * Only attributes whose deserializer is a g are read. The raw text is fed to the pushed
     * handler and closed with a made-up "nextAttribute" end, which sends the value through
     * AttributeWrapper into attributeList. The order of attributeFields sets the order of the
     * constructor arguments.
     */
    private void handleAttributes(Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {

	// beside the horrible "exceptionName" attribute, we
	// can also handle certain attributes mapping on javabeans fields
	class AttributeWrapper {

	    private Object nextAttribute;

	    public Object getNextAttribute() {
		return nextAttribute;
	    }

	    public void setNextAttribute(
		    Object nextAttribute) {

		attributeList.addLast(nextAttribute);
	    }
	}

	AttributeWrapper attributeWrapper = new AttributeWrapper();

	if (exceptionClass == null) {
	    return;
	}

	if (exceptionClass.hasAttributeFields()) {
	    Iterator attributeFields = exceptionClass
		    .attributeFields();
	    com.obnefen.jaxrpc.i.b.Parameter currentAttribute = null;

	    while (attributeFields.hasNext()) {
		currentAttribute = (com.obnefen.jaxrpc.i.b.Parameter) attributeFields
			.next();

		// get the value of the current attribute
		String value = d.getAttributeValue(attributes,
			currentAttribute.getName());

		// get the deserializer for this attribute
		com.obnefen.jaxrpc.a.a.c deserializer = handlerFrame
			.findDeserializer(currentAttribute.getType()
				.getXmlType(), true);

		if (deserializer instanceof com.obnefen.jaxrpc.a.a.g) {
		    com.obnefen.jaxrpc.a.a.h deserializerWrapper = new com.obnefen.jaxrpc.a.a.h(
			    attributeWrapper, "nextAttribute");
		    attributeTypes.addLast(currentAttribute.getType()
			    .getClassType());
		    deserializer.beginDeserialization(handlerFrame,
			    deserializerWrapper);

		    b ssHandler = handlerFrame
			    .getCurrentSOAPHandler();
		    ssHandler.characters(value.toCharArray(),
			    handlerFrame);
		    ssHandler.endElement(new QName("nextAttribute"),
			    handlerFrame);
		}
	    }
	}
	return;
    }

    @Override
    protected QName getType(QName elementName, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {

	// Registers the field's type as a complex type when the repository does not know it, so later
	// lookups for that type succeed.
	QName typeQName = currentFieldType.getXmlType();
	if (handlerFrame.getTypeRepository().getType(typeQName) == null) {
	    handlerFrame.getTypeRepository().addComplexType(
		    new JAXRPCQName(typeQName, false),
		    currentFieldType, true);
	}
	handlerFrame.getTypeRepository().getJavaClassFromXmlType(
		typeQName);
	return typeQName;
    }

    /**
     * When an array type has no XML type, the item type falls back to the mapping for its Java
     * class. partUse chooses j over i.
     */
    @Override
    protected e newArrayHandler(QName elementName,
	    Attributes attributes, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	QName itemQName;
	if (currentFieldType instanceof com.obnefen.jaxrpc.i.b.ArrayType) {
	    com.obnefen.jaxrpc.i.b.ArrayType arrayType = (com.obnefen.jaxrpc.i.b.ArrayType) currentFieldType;
	    itemQName = arrayType.getXmlType();
	    if (itemQName == null) {
		itemQName = handlerFrame
			.getXmlTypeFromJavaClass(arrayType
				.getClassType());
	    }
	} else {
	    itemQName = currentFieldType.getXmlType();
	}

	com.obnefen.jaxrpc.a.a.a_2 deserializationInformation = new com.obnefen.jaxrpc.a.a.a_2(
		itemQName, handlerFrame);

	if (messageInfo.getPartUse()) {
	    return new j(getMessageInfo(), wrapper,
		    "value", deserializationInformation);
	}
	return new i(getMessageInfo(), wrapper,
		"value", deserializationInformation);

    }

    @Override
    protected e newJavaBeanHandler(QName elementName,
	    Attributes attributes, com.obnefen.jaxrpc.a.a.d handlerFrame) {

	// Like all the factories here, it writes into the wrapper's "value", so the result lands in
	// propertyList.
	return new g(getMessageInfo(), wrapper, "value");

    }

    @Override
    protected h newNILHandler(QName elementName,
	    Attributes attributes, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	return new h(getMessageInfo(), wrapper, "value");
    }

    @Override
    protected com.obnefen.jaxrpc.a.a.h newSimpleTypeDeserializerInfo(
	    QName name, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {
	return new com.obnefen.jaxrpc.a.a.h(wrapper, "value");

    }

    @Override
    protected e newEnumerationHandler(QName elementName,
	    Attributes attributes, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	return new c(getMessageInfo(), wrapper, "value");
    }

}
