/*
 * Collects the fault code, fault string and fault actor of a serialized SOAP fault exception and
 * turns them into an exception object when its element closes. startElement picks a deserializer
 * by the child's local name, records in state which field is pending, and starts that deserializer
 * writing into the "value" property of the inner holder. The holder's setValue then stores the
 * result in the field that state names. endElement builds the exception through reflection, passes
 * it to the enclosing handler and pops this handler off the context.
 */
package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class A extends m {
	private static final Category log = Category.getInstance(A.class);

	private l enclosingHandler;
	private Class exceptionClass;
	/**
	 * The constructor registers this holder as the deserialized value, so child deserializers that
	 * write "value" reach setValue below instead of a plain field.
	 */
	private FaultHolder wrapper = new FaultHolder();

	private static final int UNKNOWNCHILD = 0;
	private static final int FAULTCODE = 1;
	private static final int FAULTSTRING = 2;
	private static final int FAULTACTOR = 3;
	private static final int FAULTDETAIL = 4;
	private int state;
	private QName faultCode;
	private String faultString;
	private String faultActor;
	private Detail faultDetail;

	private class FaultHolder {
		private Object value;

		public FaultHolder() {
		}

		public Object getValue() {
			return this.value;
		}

		public void setValue(Object value) {
			// Routing depends on the outer state at the moment of the call, so a child's value has
			// to arrive before the next startElement changes state.
			switch (state) {
			case FAULTCODE:
				faultCode = (QName) value;
				break;
			case FAULTSTRING:
				faultString = (String) value;
				break;
			case FAULTACTOR:
				faultActor = (String) value;
				break;
			case FAULTDETAIL:
				faultDetail = null;
				break;
			default:
				break;
			}
		}
	}

	public A(MessageBase info, l h, Class ex,
			com.obnefen.jaxrpc.a.a.d context) {
		super(info, null, "value");
		setDeserializedValue(wrapper);
		state = UNKNOWNCHILD;
		this.exceptionClass = ex;
		this.enclosingHandler = h;
	}

	public void endElement(QName name,
			com.obnefen.jaxrpc.a.a.d context) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("SOAPFaultExceptionHandler.endElement: ").append(name).toString());
		}

		Object[] args = new Object[4];

		Constructor[] ctors = exceptionClass.getConstructors();
		// Takes the first public constructor that reflection returns and passes four arguments in
		// this order: code, string, actor, detail, with detail passed as null.
		Constructor ctor = ctors[0];
		args[0] = faultCode;
		args[1] = faultString;
		args[2] = faultActor;
		args[3] = null;

		SOAPFaultException ex;
		try {
			ex = (SOAPFaultException) ctor.newInstance(args);
			enclosingHandler.setException(ex);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Runs even when construction failed, because the caught reflection exceptions are only
		// printed; this keeps the handler stack balanced.
		popSOAPHandler(context);
	}

	public void startElement(QName name, Attributes attributes,
			com.obnefen.jaxrpc.a.a.d context) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("SOAPFaultExceptionHandler.startElement: ").append(name).toString());
		}

		com.obnefen.jaxrpc.a.a.c dser;
		if (name.getLocalPart().equals("faultCode")) {
			dser = context.findDeserializer(SoapXsdConstants.XSD_QNAME, true);
			state = FAULTCODE;
		} else if (name.getLocalPart().equals("faultString")) {
			dser = context.findDeserializer(SoapXsdConstants.XSD_STRING, true);
			state = FAULTSTRING;
		} else if (name.getLocalPart().equals("faultActor")) {
			dser = context.findDeserializer(SoapXsdConstants.XSD_STRING, true);
			state = FAULTACTOR;
		} else {
			// Any other local name is also read as a string, and state is left as it was.
			dser = context.findDeserializer(SoapXsdConstants.XSD_STRING, true);
		}

		dser.beginDeserialization(context,
				new com.obnefen.jaxrpc.a.a.h(wrapper, "value"));
	}
}
