/*
 * Writes a bean as one literal XML element: attributes first, then child properties, or
 * xsi:nil="true" in place of the children when the value is the shared nil placeholder. The
 * bean-walking logic is inherited from n; this class fixes isLiteral to true so property
 * serializers are looked up in literal mode.
 */
package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.Singleton;
import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class LiteralBeanSerializer extends n {
	private static final Category log;
	static Class loggerClass;
	static 
	{
		// Loads the named class once, caches it in loggerClass and names the log4j category after
		// it; a missing class surfaces as NoClassDefFoundError during class initialization.
		Class class1 = loggerClass;
		if(class1 == null){
			try{
				class1 = loggerClass = Class.forName("com.obnefen.jaxrpc.a.b.b");
			}catch(ClassNotFoundException _ex){
				throw new NoClassDefFoundError(_ex.getMessage());
			}
		}
		log=Category.getInstance(class1.getName());
	}

    public LiteralBeanSerializer(Class type, QName xmlType) {
        super(type, xmlType);
    }

    protected boolean isLiteral(){
    	return true;
    }

    
    public void serialize(String localName, String uri, java.lang.Object value, 
    						com.obnefen.jaxrpc.util.d.b writer, e context,
    						JavaType qType) {
                                   	
        // Attributes must be written while the start tag is still open, so serializeAttributes
        // runs before any child content.
        writer.startElement(uri, localName);

        // Serialize any attribute fields
        serializeAttributes(value, writer, context, qType);

    	// Serialize the property fields too, unless the value is the nil placeholder
        if (value != Singleton.getInstance()) {
            serializeProperties(value, writer, context, qType);
        }
        else{       
        	writer.writeAttribute("nil", "http://www.w3.org/2001/XMLSchema-instance", "true");
        }
        writer.endElement();
    }

	public void finishSerialization(
		Object value,
		com.obnefen.jaxrpc.util.d.b writer,
		e context,
		JavaType qType)
    {
		// Nothing is written here; literal beans are fully written by serialize, so this only logs
		// an error.
		log.error("finishSerialization called on literal Bean");
    }
}
