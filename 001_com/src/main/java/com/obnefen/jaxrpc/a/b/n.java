/*
 * Serializes a bean value against a schema-derived JavaBean description: attribute fields become
 * XML attributes, an optional extension field becomes character data, and the remaining
 * schema-named getters become child elements, each handed to a serializer that the context looks
 * up. A subclass opens the element, calls serializeAttributes, then serializeProperties, then
 * closes it, which keeps attributes, text and children in that order. The isLiteral() result is
 * passed through to the serializer lookup. Reflection failures are printed and swallowed, so a bad
 * property yields missing output instead of an exception.
 */
package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.Singleton;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Base for bean serializers; only getters and attributes named by the schema type
 * (com.obnefen.jaxrpc.i.b.JavaBean) are written.
 */
abstract public class n extends d{
	/**
	 * Set up by the static block below from a class loaded by name, using the same pattern as the
	 * other serializers.
	 */
	private static final Category log;
	static Class loggerClass;
	static 
	{
		Class class1 = loggerClass;
		if(class1 == null){
			try{
				class1 = loggerClass = Class.forName("com.obnefen.jaxrpc.a.b.n");
			}catch(ClassNotFoundException _ex){
				throw new NoClassDefFoundError(_ex.getMessage());
			}
		}
		log=Category.getInstance(class1.getName());
	}

    public n(Class type, QName xmlType) {
        super(type, xmlType);
    }

    /**
     * Every declared attribute is always written, even when no value can be obtained, so the
     * element's attribute set matches the schema type.
     */
    protected void serializeAttributes(Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType qName) {
    	// The cast throws ClassCastException if qType is not a com.obnefen.jaxrpc.i.b.e.
    	com.obnefen.jaxrpc.i.b.JavaBean beanQName = (com.obnefen.jaxrpc.i.b.JavaBean) qName;
    	if(beanQName.hasAttributeFields()){
    		if(log.isDebugEnabled()){
    			log.debug("JavaBean: " + beanQName.asFullyQualifiedName() + " has attributes");
    		}
	    	for (Iterator iw = beanQName.attributeFields(); iw.hasNext();) {        		
	        	com.obnefen.jaxrpc.i.b.Parameter attField = (com.obnefen.jaxrpc.i.b.Parameter) iw.next();
	        	
	        	//find the actual data and serialize it here
	    		String data = getSerializedData(value, beanQName, attField.getName());	        	
				String xmlName = beanQName.getPropertyXmlName(attField.getName());
	    		// A null here covers a null getter result, a missing type delegate, a property
	    		// with no declared type or a swallowed reflection error; all of them produce an
	    		// empty attribute value.
	    		if(data != null){	        		
	    			writer.writeAttribute(xmlName, data);
	        	} else {
	        		writer.writeAttribute(xmlName, "");
	        	}
    		}
    	}  
    		
        // If there is an extension field, write its value as character data.
		handleExtentionField(value, beanQName, writer);		
    	
    }

	/**
	 * Looks up the declared property type, finds the descriptor on the schema's class type,
	 * invokes its getter on value and converts the result to text with the type delegate; returns
	 * null if there is no declared type, no delegate, a null getter result or a caught reflection
	 * error.
	 */
	private String getSerializedData(Object value, com.obnefen.jaxrpc.i.b.JavaBean beanQName, String attributeName) {
		String data = null;
		Object serializedObject = null;
		JavaType type = beanQName.getProperty(attributeName);
		if(log.isDebugEnabled()){
			log.debug("Property type for attribute: " + attributeName + " is: " + (type == null ? null : type.asFullyQualifiedName()));  
		}
		if (type != null) {
			try {
				PropertyDescriptor descriptor =  getPropertyDescriptor(attributeName, beanQName);
				Method getter = descriptor.getReadMethod();
				serializedObject = getter.invoke(value);
				// The delegate is chosen from the declared class and XML type, not from the
				// runtime class of the getter result.
				com.obnefen.jaxrpc.a.c.a typeDelegate = com.obnefen.jaxrpc.e.TypeDelegateRegistry.getInstance().getTypeDelegate(type.getClassType(), type.getXmlType());
				if(typeDelegate != null){
					if(serializedObject != null){
						data = typeDelegate.getValueOf(serializedObject);
					}	
				} else {
					if(log.isDebugEnabled()){
						log.debug("Type delegate for attribute: " + attributeName + " is null");
					}
				}
			} catch (IntrospectionException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Runs from serializeAttributes, so the extension text is written after the attributes and
	 * before any child element that serializeProperties adds.
	 */
	private void handleExtentionField(Object value, com.obnefen.jaxrpc.i.b.JavaBean beanQName, com.obnefen.jaxrpc.util.d.b writer) {
		if(beanQName.hasExtensionField()){
			String serializedData = getSerializedData(value, beanQName, beanQName.getExtentionFieldName());
			writer.writeCData(serializedData);
		}
	}

    /**
     * Child elements come out in the order of the schema's getter names, not introspection order,
     * because the outer loop walks those names and the inner loop only finds the matching
     * descriptor.
     */
    protected void serializeProperties(
              Object value,
              com.obnefen.jaxrpc.util.d.b writer,
              e context,
              JavaType qType) {

		try {
			com.obnefen.jaxrpc.i.b.JavaBean beanQName = (com.obnefen.jaxrpc.i.b.JavaBean) qType;
            // Get property descriptors
			PropertyDescriptor[] props = Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors();

            // We only serialize if the property is mentioned in the schema,
            // so we walk the getters named by the schema

			Iterator<String> getterMethods = beanQName.getGetterMethodNames();
            while (getterMethods.hasNext()) {
                String getterMethod = (String) getterMethods.next();
                // Then we find the correct PropertyDescriptor, and
                // serialize the property if the corresponding PropertyDescriptor
                // is found
                for (int i = 0; i < props.length; i++) {
                    Method getter = props[i].getReadMethod();
                    if (getterMethod.equals(getter.getName())) {

                        // The default BeanInfo sets the display name to the property name, so this
                        // name keys both the schema lookups and the XML name.
                        String propertyName = props[i].getDisplayName();
                        // skip properties already written as attribute or extension field
                        if(beanQName.isAttributeField(propertyName) || beanQName.isExtentionField(propertyName)){
                            // Attribute and extension fields were already written by
                            // serializeAttributes; skipping them here keeps them from also
                            // appearing as child elements.
                            break;
                        }
                        // Find property type
                        JavaType property = beanQName.getProperty(propertyName);

                        // A getter that matches but has no property in the schema type writes
                        // nothing.
                        if (property != null) {
                        	// The object to serialize
                        	Object elementObj = getter.invoke(value);
                        	if(elementObj ==null){
                        		// A null is replaced by the nil placeholder so that the chosen
                        		// serializer still writes the element, marked nil, instead of
                        		// dropping it.
                        		elementObj = Singleton.getInstance();
                        	}
                        	// The serializer is chosen from the declared property type
                        	d serializer = context.findSerializer(property.getClassType(), property.getXmlType(), property, isLiteral());
                        	// House keeping
                        	if(log.isDebugEnabled()){
                        		// Logs the placeholder's class for a null property rather than the
                        		// declared type's class.
                        		log.debug("Found serializer for: " + elementObj.getClass() + " - " + property.getXmlType() + " - " + serializer.getClass().getName());
                        	}
                            // Serialize the element
                        	
                            serializer.serialize(
                                beanQName.getPropertyXmlName(propertyName),
                                getURI(beanQName.getXmlType()),
                                elementObj,
                                writer,
                                context, 
                                property);
                        }
                        // Only the first descriptor whose getter matches is used, so each schema
                        // getter is serialized at most once.
                        break;
                    }
                }
            }
        } catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Linear search by programmatic property name; returns null when the class has no such
     * property.
     */
    private PropertyDescriptor getPropertyDescriptor(String attributeName, com.obnefen.jaxrpc.i.b.JavaBean beanQName) throws IntrospectionException{
		PropertyDescriptor[] props = Introspector.getBeanInfo(beanQName.getClassType()).getPropertyDescriptors();
		for (int i = 0; i < props.length; i++) {
            if(attributeName.equals(props[i].getName())){
            	return props[i];
            }
        }
		return null;
    }
}
