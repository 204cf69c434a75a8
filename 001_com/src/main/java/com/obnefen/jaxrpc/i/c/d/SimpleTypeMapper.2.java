package com.obnefen.jaxrpc.i.c.d;

import com.obnefen.jaxrpc.b_2;
import com.obnefen.jaxrpc.f.e.l;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.o;
import com.obnefen.jaxrpc.i.b.q;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import javax.xml.namespace.QName;

/**
 * Maps a restricted simple type to an enumeration class and its holder.
 */
public class SimpleTypeMapper 
extends b
{
	protected l simpleType;
	protected d mapperContext;
	protected com.obnefen.jaxrpc.e.a typeRepos;
	protected String name;

	/**
	 * Constructor for the SimpleTypeMapper object
	 *
	 * @param  tns             the name of the enumeration class
	 * @param  a_namespaceURI  the namespace of the mapped schema
	 * @param  schema          the schema holding the simple type
	 */
	public SimpleTypeMapper(String tns, String a_namespaceURI, com.obnefen.jaxrpc.f.e.i schema) {
		super(a_namespaceURI, schema);
		this.name = tns;
	}

	public c_2 mapType(com.obnefen.jaxrpc.f.e.d elem, d mapperCtx, boolean isMappingRootType) {
		mapperContext = mapperCtx; 
		typeRepos = mapperCtx.getTypeRepository();
		simpleType = (l) elem;
		com.obnefen.jaxrpc.f.e.e restrElem;
		// The restriction child is assumed present; a simple type without one fails here with a
		// null pointer.
		restrElem = (com.obnefen.jaxrpc.f.e.e) simpleType.getSchemaElement(14);

		QName baseQName = restrElem.getBase();
		c_2 baseType; 
		// The base type is resolved before the class is built, because the enumeration stores it
		// as its value type.
		baseType = mapperContext.getTypesMapper().decodeType(baseQName, namespaceURI, isMappingRootType);

		//Must do several samplings with the base type, since multiple enumerators are allowed
		com.obnefen.jaxrpc.f.e.d[] enumers = restrElem.getSchemaElements(18);

		String targetNamespace = mapperCtx.getTargetNamespace();
		String packageName = calculatePackageName(mapperCtx.getNamespace2Package(), findJavaXMLTypeMapping( mapperCtx.getJavaWSDLMapping(), mapperCtx.getTypeQName()), targetNamespace );

		JAXRPCQName jaxrpcQName = new JAXRPCQName(targetNamespace, name, xsdSchema.getElementFormDefault());

		//Make the class
		o enumerationClass;
		// The class takes the name given to the constructor, not the schema element's own name.
		enumerationClass = cFactory.createEnumeration( name, cFactory.createPackage(packageName), baseType, jaxrpcQName);

		q enumerationHolder = cFactory.createHolder(enumerationClass);
		// The holder is registered under the enumeration's fully qualified name, so later lookups
		// by that name find it.
		this.typeRepos.addHolder(enumerationClass.asFullyQualifiedName(), enumerationHolder);

		// Labels are numbered from one in schema order, for example three numeric values become
		// value1, value2, value3.
		int cnt = 1;
		for( int i = 0; i < enumers.length; i++ ){
			com.obnefen.jaxrpc.f.e.o valueObj = (com.obnefen.jaxrpc.f.e.o) enumers[i];

			// numeric values get ordered labels, since they are not valid names
			if (	baseQName.equals(b_2.XSD_BYTE) 		||
				baseQName.equals(b_2.XSD_DECIMAL) 	||
				baseQName.equals(b_2.XSD_DOUBLE) 	||
				baseQName.equals(b_2.XSD_FLOAT) 		||
				baseQName.equals(b_2.XSD_INTEGER) 	||
				baseQName.equals(b_2.XSD_INT) 		||
				baseQName.equals(b_2.XSD_LONG) 		||
				baseQName.equals(b_2.XSD_SHORT) 
			){
				// This overwrites the value held by the schema object itself, so any later reader
				// of the schema sees the label instead of the number.
				valueObj.overwriteValue("value" + cnt);
			}

			enumerationClass.addLabel(valueObj);

			cnt++;
		}

		// Both the enumeration and its holder are queued for emission; the holder alone would
		// refer to a class never written.
		mapperCtx.getEmitter().addClassToEmit(enumerationClass);
		//Write the holder class	
		mapperCtx.getEmitter().addClassToEmit(enumerationHolder);
		return enumerationClass;
	}
}
