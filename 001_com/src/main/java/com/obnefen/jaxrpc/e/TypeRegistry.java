package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.SoapXsdConstants;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * An registry holding all the XML types that have been mapped to Java classes. 
 * <b>NB!!! </b>This class is not thread safe.
 */
public class TypeRegistry
{

   /**
    * Registry of XML type to Java class mappings; instance state is unsynchronized.
    */
   private static final Category log = Category.getInstance(TypeRegistry.class.getName());

   /**
    * Built-in mapper consulted before the locally registered complex types.
    */
   protected SimpleTypeRegistry xmlAndTypeMapper = new SimpleTypeRegistry();
   
   protected TypeMappingRegistry xmlAndJavaClassMapper = TypeMappingRegistry.getInstance();
      
   protected StandardHolderRegistry holderMapper = new StandardHolderRegistry();
   
   protected Map qname2JavaType = new HashMap();
   
   protected Map xml2JavaTypeMap = new HashMap();
   
   /**
    * Name-keyed maps hold types whose class is not loadable yet; the class is resolved lazily by
    * name.
    */
   protected Map xml2JavaTypeAsStringMap = new HashMap();
   
   protected Map javaType2XmlMap = new HashMap();
   
   protected Map javaTypeAsString2XmlMap = new HashMap();
   
   protected Map holdersMap = new HashMap();
   
   protected MimeTypeRegistry mimeTypes;
   
   public TypeRegistry()
   {
      init();
   }
   
   protected void init()
   {
      mimeTypes = new MimeTypeRegistry();
   }
   
   /**
    * Add a qname to the registry mapped to a complex type
    * 
    * @param xmlType The XML type
    * @param type The instance of the Type
    * @param isGeneratedClass Whether the Java class of the type is already available
    */
   public void addComplexType(JAXRPCQName xmlType, JavaType type, boolean isGeneratedClass)
   {
      // A later registration for the same qname replaces the earlier one.
      if(log.isDebugEnabled()) 
      		log.debug("Added complex type: " + xmlType + " -> " + 
      				type.asFullyQualifiedName());
      
      if(log.isDebugEnabled() && qname2JavaType.containsKey(xmlType))
      {
          log.debug("qname: " + xmlType + " already mapped to: " +
        		  ((JavaType)qname2JavaType.get(xmlType)).asFullyQualifiedName() + 
        		  " overwriting with: " + type.asFullyQualifiedName());
      }
      qname2JavaType.put(xmlType, type);
      
      // Loaded classes go into the Class-keyed maps, others into the name-keyed maps, so each
      // lookup must check both.
      if(isGeneratedClass)
      {
         Class cls = type.getClassType();
         xml2JavaTypeMap.put(xmlType, cls);
         javaType2XmlMap.put(cls, xmlType);
      }
      else
      {
         String classname = type.asFullyQualifiedName();
         xml2JavaTypeAsStringMap.put(xmlType, classname);
         javaTypeAsString2XmlMap.put(classname, xmlType);
      }
   }
      
   /**
    * Find the xml type that corresponds to the java class type.
    * 
    * @param clazz The java class type that has a corresponding xml type
    * @return an instance of the QName or null if not found.
    */
   public QName getXmlTypeFromJavaClass(Class clazz)
   {
      QName retVal = xmlAndJavaClassMapper.getSimpleXMLType(clazz.getName());
      if(retVal != null)
         return retVal;
            
      retVal = xmlAndJavaClassMapper.getXMLType(clazz);
      if(retVal != null)
         return retVal;
      
      if(javaType2XmlMap.containsKey(clazz))
         return (QName)javaType2XmlMap.get(clazz);
      
      String className = clazz.getName();
      retVal = (QName)javaTypeAsString2XmlMap.get(className);
      return retVal;
   }
   
   /**
    * Find the java class type that corresponds to the xml type.
    * 
    * @param xmlType The xml type that has a corresponding java class
    * @return An instance of the java class or null if not found.
    */
   public Class getJavaClassFromXmlType(QName xmlType)
   {     
      // Built-in mappings win over locally registered types for the same qname.
      Class retVal = xmlAndJavaClassMapper.getJavaType(xmlType); 
      if(retVal != null)
      {
         if(log.isDebugEnabled()) log.debug("getJavaClassFromXmlType from xmlAndJavaClassMapper - xmlType: " + xmlType + 
              " class: " + retVal.getName());
         return retVal;
      }
      
      if(xml2JavaTypeMap.containsKey(xmlType))
      {
         retVal = (Class)xml2JavaTypeMap.get(xmlType);
         if(log.isDebugEnabled()) log.debug("getJavaClassFromXmlType from local xml2JavaTypeMap - xmlType: " + xmlType + 
               " class: " + retVal.getName());
         return retVal;
      }
      
      JavaType type = xmlAndTypeMapper.getType(xmlType);
      if(type != null)
      {
         retVal = type.getClassType();
         if(log.isDebugEnabled())
         {
            if(retVal != null)
               log.debug("getJavaClassFromXmlType from xmlAndTypeMapper - xmlType: " + xmlType + 
                  " class: " + retVal.getName());
            else 
               log.debug("getJavaClassFromXmlType from xmlAndTypeMapper - xmlType: " + xmlType + 
                     " class: " + retVal);
         }
         // May return null when the built-in type has no loaded class; later maps are then not
         // consulted.
         return retVal;
      }
      
      if(qname2JavaType.containsKey(xmlType))
      {
         type = (JavaType)qname2JavaType.get(xmlType);
         if(type != null)
         {
            retVal = type.getClassType();
            if(log.isDebugEnabled()) log.debug("getJavaClassFromXmlType from local qname2JavaType map - xmlType: " + xmlType + 
               " class: " + retVal.getName());
            return retVal;
         }
      }
      
      if(xml2JavaTypeAsStringMap.containsKey(xmlType))
      {
         String className = (String)xml2JavaTypeAsStringMap.get(xmlType);
         // Loaded with the context class loader; a missing class logs a warning and falls through
         // to return null.
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         try
         {
            retVal = Class.forName(className, true, cl);
            if(log.isDebugEnabled()) log.debug("getJavaClassFromXmlType from local xml2JavaTypeAsStringMap - xmlType: " + xmlType + 
                  " class: " + retVal.getName());
            
            return retVal;
         } catch (ClassNotFoundException e)
         {
            log.warn("Could not find class for qname [" + xmlType.toString() + "]");
         }
      }
      
      if(log.isDebugEnabled()) log.debug("getJavaClassFromXmlType - could not find class - xmlType: " + xmlType);
      
      return null;
   }
   
   
   /**
    * Get the internally registered complex type holding a reference to 
    * the java class corresponding to the qname.
    * 
    * @param xmlType The qname of the type in interest.
    * @return The internally registered type or null if not found.
    */
   public JavaType getType(QName xmlType, boolean ignorePartial)
   {
      if("http://www.w3.org/2001/XMLSchema".equals(xmlType.getNamespaceURI()) ||
         "http://schemas.xmlsoap.org/soap/encoding/".equals(xmlType.getNamespaceURI()))
      {
         return xmlAndTypeMapper.getType(xmlType);
      }

      return (JavaType)qname2JavaType.get(xmlType);
   }
   
   /**
    * Get the internally registered complex type holding a reference to 
    * the java class corresponding to the qname.
    * 
    * @param xmlType The XML type in interest.
    * @return The internally registered type or null if not found.
    */
   public JavaType getType(QName xmlType)
   {
      JavaType retVal = null;
      
      // The three standard namespaces go to the built-in mapper first; a miss still falls through
      // to local and mime types.
      if("http://www.w3.org/2001/XMLSchema".equals(xmlType.getNamespaceURI()) ||
    	  "http://www.w3.org/1999/XMLSchema".equals(xmlType.getNamespaceURI()) ||	
         "http://schemas.xmlsoap.org/soap/encoding/".equals(xmlType.getNamespaceURI()))
      {
         retVal = xmlAndTypeMapper.getType(xmlType);
      }
      
      if(retVal != null)
      {
         return retVal;
      }
      
      if(qname2JavaType.containsKey(xmlType))
      {
         retVal = (JavaType)qname2JavaType.get(xmlType);
      }
      
      if( retVal == null )
      {
         // Mime types are checked last, only when no other mapping exists.
         retVal = mimeTypes.getType(xmlType);
      }  
            
      return retVal;
   }
   
   /**
   * Get the internal representation of a type in the type registry.
   * 
   * @param clazz The class for which a type holder is requested
   */
  public JavaType getType(Class clazz)
  {
     return mimeTypes.getType(clazz);
  }
   
   /**
    * Get the internally registered complex type holding a reference to 
    * the java class corresponding to the fully qualified java class name.
    * 
    * @param classname The fully qualified java class name
    * @return The internally registered type or null if not found.
    */
   public JavaType getType(String classname)
   {
	  JavaType retVal = null;
	   
      /* check to see if the classname is a mime type */
      retVal = mimeTypes.getType(classname);
      if( retVal != null ){
    	  return retVal;
      }
      
	  QName xmlType = null;
            
	  /* check for basic types */
     xmlType = xmlAndJavaClassMapper.getSimpleXMLType(classname);
     if(xmlType != null)
     {
    	 retVal = getType(xmlType);
     }

     if( retVal != null ){
    	 return retVal;
     }
               
	  /* check the xml type mapper */
      retVal = xmlAndTypeMapper.getType(classname);
      if( retVal != null ){
    	  return retVal;
      }
      
      for(Iterator it = qname2JavaType.keySet().iterator(); it.hasNext(); )
      {
    	  xmlType = (QName)it.next();
          JavaType t = (JavaType)qname2JavaType.get(xmlType);
          if(classname.equals(t.asFullyQualifiedName()))
          {
        	  retVal = t;
        	  break;
          }
      }
	       
      return retVal;
   }
   
   /**
    * Returns the live map, so changes by callers alter the registry.
    */
   public Map getComplexTypeMap()
   {
       return qname2JavaType;
   }
   
   public Set getComplexTypeNames()
   {
       return qname2JavaType.keySet();
   }
   
   public JavaType getHolder(String classname, QName xmlType)
   {
       // Binary XML types always use the built-in holder, ignoring any holder registered for the
       // class name.
       if((xmlType !=  null) && (xmlType.equals(SoapXsdConstants.XSD_BASE64BINARY) || xmlType.equals(SoapXsdConstants.XSD_HEXBINARY) || 
               xmlType.equals(SoapXsdConstants.SOAPENC_BASE64)))
       {
           return holderMapper.getHolder(classname);
       }
       
       if(holdersMap.containsKey(classname))
       {
           return (JavaType) holdersMap.get(classname);
       }
       else
       {
           JavaType type = holderMapper.getHolder(classname);
           if(type != null)
               return type;
           else
               return null;
       }
   }
   
   public void addHolder(String classname, JavaType holder)
   {
       holdersMap.put(classname, holder);
   }
      
}
