/*
 * Generates Java source text that creates and drives one JSP custom tag handler, printed through
 * the inherited println/incr/decr. The constructor looks up the tag's TagInfo by prefix and gives
 * the node a unique variable name. addContent collects child Generators, which are generated
 * recursively inside the emitted body. generate first runs validateAttributes, which builds
 * tagData, and then emits either the SimpleTag lifecycle or the classic doStartTag/doEndTag
 * lifecycle. Both lifecycles emit setters found by bean introspection, and both declare and sync
 * scripting variables; non-NESTED declarations go into a declaredVariables map shared by the
 * caller.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.e.IndentingPrintWriter;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.ValidationMessage;
import javax.servlet.jsp.tagext.VariableInfo;

import org.apache.log4j.Category;

/**
 * Reflection based taghandler
 */

public class TagNode extends AbstractGenerator
{
   /**
    * Child generators in the order addContent accepted them; an empty list means no body code is
    * emitted at all.
    */
   ArrayList content = new ArrayList();
   Tag tag;
   /**
    * Attribute name to raw value. Keys are checked against the tld and turned into setter calls,
    * and values can also supply scripting variable names through nameFromAttribute.
    */
   Map attributes;
   TagNode parent;
   /**
    * Java expression for the parent handler: the literal "null" when there is no parent, so the
    * emitted call becomes setParent(null).
    */
   String parentVarName;
   String prefix;
   WebApplication webApp;
   TagInfo tagInfo;
   TagData tagData;
   String tagVarName;
   String evalVarName;
   Class tagClass = null;
   Map taglibs;
   /**
    * Shared map from variable name to declaration text, filled only for AT_BEGIN and AT_END
    * variables; NESTED ones are printed in place instead.
    */
   HashMap declaredVariables;
   /**
    * Static and never reset, so every node created while this class is loaded gets a distinct
    * suffix; increments are not synchronized.
    */
   static int tagCounter = 0;
   final static Category log = Category.getInstance(TagNode.class);

   public TagNode(WebApplication webApp, IndentingPrintWriter compiler, Tag tag, String prefix, Map attributes, Map taglibs, TagNode parent, HashMap declaredVariables)
   {
      super(compiler);
      this.prefix = prefix;
      this.tag = tag;
      this.attributes = attributes;
      // Requires taglibs to map the prefix to a TagLibraryInfo; a missing prefix makes the getTag
      // call on null throw NullPointerException.
      tagInfo = ((TagLibraryInfo)taglibs.get(prefix)).getTag(tag.getName());
      this.webApp = webApp;
      this.taglibs = taglibs;
      this.parent = parent;
      this.tagClass = tag.getTagClass();
      this.declaredVariables = declaredVariables;
      // The parent's name is captured now; setParent can replace it before generation.
      this.parentVarName = parent == null ? "null" : parent.getTagVarName();
      // Hyphens are not legal in Java identifiers, so a tag "set-property" built while tagCounter
      // is 3 gets "set_property3", and evalVarName becomes "eval_set_property3".
      this.tagVarName = tag.getName().replace('-', '_').concat(String.valueOf(tagCounter));
      this.evalVarName = "eval_".concat(tagVarName);
      tagCounter ++;
   }

   public TagInfo getTagInfo()
   {
      return tagInfo;
   }

   /**
    * ignoreELExpressions is passed unchanged to the setter generation and to every child's
    * generate.
    */
   public void generate(boolean ignoreELExpressions)
   {
      // Validate attributes
      validateAttributes();

      // Get ScriptingVariable info
      TagVariableInfo[] tagVariables = tagInfo.getTagVariableInfos();
      // Needs the tagData that validateAttributes just built, so validation must run first.
      VariableInfo[] variables = tagInfo.getVariableInfo(tagData);

      // Check if tag is a SimpleTag
      if(SIMPLETAG.isAssignableFrom(tagClass))
      {
         generateSimpleTagLifeCycle(tagVariables, variables, ignoreELExpressions);
      } else
      {
         generateClassicTagLifeCycle(tagVariables, variables, ignoreELExpressions);
      }
   }

   /**
    * Generates a tag implementing javax.servlet.jsp.tagext.SimpleTag
    * according to the spec.
    * <p>
    * A SimpleTag is created like this
    * <pre>
    * tagClass tagname = new tagClass();
    * tagname.setJspContext(pageContext);
    * tagname.setParent(parent);
    * <p>
    * tagname.set...(Attribute); // for each attribute
    * tagname.setJspBody(new JspFragmentBase(pageContext) { public void doInvoke(JspWriter out) throws JspException, IOException, ELException { ...body...} }); // only if the tag has content
    * tagname.doTag();
    * </pre>
    * Afterwards the scripting variables with scope AT_BEGIN or AT_END are
    * synchronized with the attributes in pageContext.
    */

   void generateSimpleTagLifeCycle(TagVariableInfo[] tagVariables, VariableInfo[] variables, boolean ignoreELExpressions)
   {

      // Declared final so code emitted inside the anonymous JspFragmentBase below, such as child
      // tags passing this name to setParent, can refer to it.
      println("final " + tagClass.getName() + " " + tagVarName + " = new " + tagClass.getName() + "();");
      println(tagVarName + ".setJspContext(pageContext);");
      println(tagVarName + ".setParent(" + parentVarName + ");");

      // Create attribute setters
      generateSetters(ignoreELExpressions);

      // AT_BEGIN variables are only recorded in declaredVariables here; nothing is printed for
      // them.
      declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN});

      Iterator i = content.iterator();
      if(i.hasNext())
      {
         // The body becomes an anonymous fragment; NESTED variables declared next become members
         // of that fragment class.
         println(tagVarName + ".setJspBody(new JspFragmentBase(pageContext) {");
         incr();

         declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.NESTED});
         syncScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN, VariableInfo.NESTED});

         println("public void doInvoke(JspWriter out) throws JspException, IOException, ELException {");
         incr();
         // Gives body code a session variable; getSession(false) does not create a session when
         // none exists.
         println("HttpSession session = ((HttpServletRequest)pageContext.getRequest()).getSession(false);");
         // Children print their code inside doInvoke, so their output goes to the fragment's out
         // parameter.
         while(i.hasNext())
         {
            ((Generator)i.next()).generate(ignoreELExpressions);
         }
         decr();
         println("}");

         decr();
         println("});");
      }

      // Invoke the tag
      println(tagVarName + ".doTag();");
      // After doTag, AT_END variables are recorded, and AT_BEGIN/AT_END locals are reloaded from
      // pageContext attributes the tag may have set.
      declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_END});
      syncScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN, VariableInfo.AT_END});
   }

   void generateClassicTagLifeCycle(TagVariableInfo[] tagVariables, VariableInfo[] variables, boolean ignoreELExpressions)
   {

      // First instantiate the tag.
      println("final " + tagClass.getName() + " " + tagVarName + " = new " + tagClass.getName() + "();");

      // Set the PageContext on the tag
      println(tagVarName + ".setPageContext(pageContext);");

      // Set the parent. If parent is a SimpleTag, wrap it
      if (parent!= null && SIMPLETAG.isAssignableFrom(parent.tagClass))
         println(tagVarName + ".setParent(new TagAdapter(" + parentVarName + "));");
      else
         println(tagVarName + ".setParent(" + parentVarName + ");");

      // Create attribute setters for the tag
      generateSetters(ignoreELExpressions);

      // Spec version 2.2 uses the deprecated EVAL_BODY_TAG constant
      String evalConstant = "BodyTag.EVAL_BODY_BUFFERED";
      // Any other version string, or null, keeps EVAL_BODY_BUFFERED.
      if("2.2".equals(webApp.getSpecVersion()))
      {
         evalConstant = "BodyTag.EVAL_BODY_TAG";
      }

      // Declare the scripting variables
      declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN});

      // Invoke doStartTag()
      println("try {");
      incr();
      // The doStartTag result is kept in evalVarName so the body guard, the push test and the
      // popBody test all compare the same value.
      println("int " + evalVarName + " = " + tagVarName + ".doStartTag();");

      // We can't generate tag body is there is not content.
      Iterator i = content.iterator();

      // Without content, no body branch is emitted and the doStartTag result is only stored.
      if(i.hasNext())
      {
         // First we handle the case of EVAL_BODY_BUFFERED
         println("if(" + evalVarName + " != Tag.SKIP_BODY) {");
         incr();

         // Declare the scipting variables
         declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.NESTED});

         // A BodyTag gets an inner try so the matching popBody in its finally runs even if the
         // body throws.
         if(BODYTAG.isAssignableFrom(tagClass))
         {
            println("try {");
            incr();
         }

         // For a non-BodyTag, this branch makes the generated code throw at runtime when
         // doStartTag returns the buffered constant.
         println("if(" + evalVarName + " == " + evalConstant + ") {");
         incr();

         // Only a BodyTag may buffer its body
         if(!BODYTAG.isAssignableFrom(tagClass))
            println("throw new JspTagException(\"Since tag handler class " + tagVarName + " does not implement BodyTag, it can't return Tag.EVAL_BODY_BUFFERED\");");
         else
         {
            // Push the body to Divert the output to BodyContent
            println("out = pageContext.pushBody();");
            // After pushBody, out is the BodyContent the tag reads, so the cast holds.
            println(tagVarName + ".setBodyContent((BodyContent) out);");
            println(tagVarName + ".doInitBody();");
         }
         decr();
         println("}");

         // This is the loop
         println("do {");
         // The body always runs at least once. An IterationTag repeats it while doAfterBody
         // returns EVAL_BODY_AGAIN; other tags get while(false), so the body runs exactly once.
         incr();

         // Before generating body, sync variables
         syncScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN, VariableInfo.NESTED});
         while(i.hasNext())
         {
            ((Generator)i.next()).generate(ignoreELExpressions);
         }
         decr();

         // Generate loop ending.
         if(ITERATIONTAG.isAssignableFrom(tagClass))
            println("} while(" + tagVarName + ".doAfterBody() == IterationTag.EVAL_BODY_AGAIN);");
         else
            println("} while(false);");

         // Create finalizer for try{} finally{} block for BodyTags

         if(BODYTAG.isAssignableFrom(tagClass))
         {
            decr();
            println("} finally {");
            incr();
            println("if(" + evalVarName + " == " + evalConstant + ") {");
            incr();

            // Guarded by the same test as pushBody, so a body is popped only when one was pushed,
            // restoring the enclosing writer.
            println("out = pageContext.popBody();");

            decr();
            println("}");
            decr();
            println("}");
         }

         // Closes the SKIP_BODY guard; doEndTag below runs whether or not the body ran.
         decr();
         println("}");
      }

      // Invoke doEndTag()
      println("if(" + tagVarName + ".doEndTag() == Tag.SKIP_PAGE) {");
      incr();


      // SKIP_PAGE from doEndTag becomes a SkipPageException so the rest of the page is not
      // executed.
      println("throw new SkipPageException();");
      decr();
      println("}");

      // Drops one indent level so the catch or finally lines close the try opened before
      // doStartTag.
      decr();
      // Catch throwables if the tag is TryCatchFinally
      if(TRYCATCHFINALLY.isAssignableFrom(tagClass))
      {
         // Only TryCatchFinally tags get a catch. Errors from doCatch are rethrown directly when
         // they are RuntimeException, ThreadDeath, IOException or JspException; any other
         // Throwable is wrapped in a JspException.
         println("} catch(Throwable t) {");
         incr();

         println("try { " + tagVarName + ".doCatch(t); }");
         println("catch (java.lang.RuntimeException __e) { throw __e; }");
         println("catch (java.lang.ThreadDeath __e) { throw __e; }");
         println("catch (java.lang.Throwable __e) { ");
         incr();
         println("if(__e instanceof java.io.IOException) { throw (java.io.IOException)__e; }");
         println("if(__e instanceof javax.servlet.jsp.JspException) { throw (javax.servlet.jsp.JspException)__e; }");
         println("javax.servlet.jsp.JspException __jx = new javax.servlet.jsp.JspException(__e); ");
         println("__jx.initCause(__e);");
         println("throw __jx;");
         decr();
         println("}");

         decr();
      }

      // Create finally block, calling doFinally() if tag is TryCatchFinally
      println("} finally {");
      incr();
      if(TRYCATCHFINALLY.isAssignableFrom(tagClass))
         println(tagVarName + ".doFinally();");
      // release is emitted in finally, so it runs after every use of the handler, after doFinally
      // where there is one.
      println(tagVarName + ".release();");
      decr();
      println("}");


      // Declare scripting variables marked AT_END
      declareScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_END});
      // Sync scripting variables marked AT_BEGIN or AT_END
      syncScriptingVariables(tagVariables, variables, new int[]{VariableInfo.AT_BEGIN, VariableInfo.AT_END});
   }


   /**
    * Generates code to declare the scripting variables defined by the TagVariableInfo array.
    * Only those with a certain scope are processed, and it required that the TagVariableInfo
    * array is scanned for this purpose for each scope.
    * NESTED variables are declared in place, the others are collected in declaredVariables.
    *
    * @param tagVariables VariableInfo from TagLibrary
    * @param variables    -- " --
    * @param scopes       scope wanted
    */

   protected void declareScriptingVariables(TagVariableInfo[] tagVariables, VariableInfo[] variables, int scopes[])
   {

      // Either array may be null, and each is then skipped. Only entries with declare set are
      // considered.
      if(variables != null)
      {
         for(int j = 0; j < variables.length; j++)
         {
            if(variables[j].getDeclare())
            {
               for(int scope = 0; scope < scopes.length; scope++)
               {
                  if(scopes[scope] == variables[j].getScope())
                  {
                     String varName = variables[j].getVarName();
                     // For a variable "item" of class java.lang.String, this yields
                     // "java.lang.String item = null;".
                     String currentDecl = variables[j].getClassName() + " " + varName + " = null;";

                     if(scopes[scope] == VariableInfo.NESTED)
                        println(currentDecl);
                     else
                     {
                        // A repeated name with identical text is ignored, while differing text is
                        // logged and the first declaration is kept.
                        String storedDecl = (String) declaredVariables.get(varName);
                        if(storedDecl == null)
                           declaredVariables.put(varName, currentDecl);
                        else if(!storedDecl.equals(currentDecl))
                           log.error("Conflicting declarations of scripting variable \"" + varName + "\"");
                     }
                     // Stops after the first matching scope, so one call records each variable at
                     // most once.
                     break;
                  }
               }
            }
         }
      }

      if(tagVariables != null)
         for(int j = 0; j < tagVariables.length; j++)
         {
            if(tagVariables[j].getDeclare())
            {
               for(int scope = 0; scope < scopes.length; scope++)
               {
                  if(scopes[scope] == tagVariables[j].getScope())
                  {
                     // With no fixed name, the name is the value of the attribute named by
                     // nameFromAttribute; for example, nameFromAttribute "var" with var="row"
                     // gives "row".
                     String varName = tagVariables[j].getNameGiven();
                     if(varName == null)
                     {
                        String nameFromAttribute = tagVariables[j].getNameFromAttribute();
                        varName = (String) attributes.get(nameFromAttribute);
                     }
                     String currentDecl = tagVariables[j].getClassName() + " " + varName + " = null;";

                     if(scopes[scope] == VariableInfo.NESTED)
                        println(currentDecl);
                     else
                     {
                        String storedDecl = (String) declaredVariables.get(varName);
                        if(storedDecl == null)
                           declaredVariables.put(varName, currentDecl);
                        else if(!storedDecl.equals(currentDecl))
                           log.error("Conflicting declarations of scripting variable \"" + varName + "\"");
                     }
                     break;
                  }
               }
            }
         }
   }

   /**
    * Emits one reassignment for each declared variable whose scope is listed, copying the current
    * pageContext attribute of the same name with a cast. For "item" of class java.lang.String it
    * prints: item = (java.lang.String)pageContext.getAttribute("item"); The locals must already be
    * declared by declareScriptingVariables or the caller.
    */
   protected void syncScriptingVariables(TagVariableInfo[] tagVariables, VariableInfo[] variables, int scopes[])
   {
      if(variables != null)
         for(int j = 0; j < variables.length; j++)
         {
            if(variables[j].getDeclare())
            {
               for(int scope = 0; scope < scopes.length; scope++)
               {
                  if(scopes[scope] == variables[j].getScope())
                     println(variables[j].getVarName() + " = (" + variables[j].getClassName() + ")pageContext.getAttribute(\"" + variables[j].getVarName() + "\");");
               }
            }
         }

      if(tagVariables != null)
         for(int j = 0; j < tagVariables.length; j++)
         {
            if(tagVariables[j].getDeclare())
            {
               for(int scope = 0; scope < scopes.length; scope++)
               {
                  if(scopes[scope] == tagVariables[j].getScope())
                  {
                     // loopkupVarName ends up equal to varName on both branches, so the attribute
                     // is read under the resolved variable name.
                     String varName = tagVariables[j].getNameGiven();
                     String loopkupVarName = null;

                     if(varName == null)
                     {
                        String nameFromAttribute = tagVariables[j].getNameFromAttribute();
                        varName = (String) attributes.get(nameFromAttribute);
                        loopkupVarName = varName;
                     }
                     else
                        loopkupVarName = varName;
                     println(varName + " = (" + tagVariables[j].getClassName() + ")pageContext.getAttribute(\"" + loopkupVarName + "\");");
                  }
               }
            }
         }
   }

   /**
    * Validate that the give attributes are mentioned in the tag library
    * and that required attributes are present.
    */
   protected void validateAttributes()
   {
      // The keys are copied into temp before the checks so the unknown-attribute loop can index
      // them.
      Set keys = attributes.keySet();
      String temp[] = new String[keys.size()];

      TagAttributeInfo[] tagAttributes = tagInfo.getAttributes();
      // A required attribute that is absent or mapped to null is only logged; generation still
      // continues.
      for(int i = 0; i < tagAttributes.length; i++)
         if(tagAttributes[i].isRequired() && attributes.get(tagAttributes[i].getName()) == null)
            log.error(prefix + ":" + tag.getName() + ": Attribute \"" + tagAttributes[i].getName() + "\" is required according to tld");

      keys.toArray(temp);
      // Each given attribute is looked up by exact name in the tld list, and unknown names are
      // logged unless the tag accepts dynamic attributes.
      for(int i = 0; i < temp.length; i++)
      {
         boolean found = false;
         for(int j = 0; j < tagAttributes.length; j++)
            if(temp[i].equals(tagAttributes[j].getName()))
            {
               found = true;
               break;
            }
         if(!found && !tagInfo.hasDynamicAttributes())
            log.error(prefix + ":" + tag.getName() + ": Attribute \"" + temp[i] + "\" is not in tld");
      }

      // Construct tagdata
      tagData = null;
      // Both branches build a TagData from a Hashtable copy, empty when there are no attributes;
      // Hashtable rejects null values with NullPointerException.
      if(attributes.size() > 0)
         tagData = new TagData(new Hashtable(attributes));
      else
         tagData = new TagData(new Hashtable());

      // tagInfo.validate returns the tag library's validation messages; each is logged, and none
      // stops generation.
      ValidationMessage[] messages = tagInfo.validate(tagData);
      if(messages != null)
         for(int i = 0; i < messages.length; i++)
            log.error("Validation error for tagData \"" + tag.getName() + "\": " + messages[i].getMessage());
   }

   /**
    * Generates statements for setting the attributes of the tag
    * Static setters
    */
   private void generateSetters(boolean ignoreELExpressions)
   {
      Set keys = attributes.keySet();
      String temp[] = new String[keys.size()];

      keys.toArray(temp);

      PropertyDescriptor[] propDesc = null;

      try
      {
         // If introspection fails, propDesc stays null; the property loop below then throws
         // NullPointerException, which its catch logs, and the attribute is handled with no type
         // or write method.
         propDesc = Introspector.getBeanInfo(tagClass).getPropertyDescriptors();

         if(log.isDebugEnabled())
         {
            log.debug("Properties for tag " + tagClass + ":");
            for(int j = 0; j < propDesc.length; j++)
            {
               log.debug("  property: " + propDesc[j].getName());
            }
         }
      }
      catch(IntrospectionException ie)
      {
         log.error("generateSetters", ie);
      }

      // For each attribute, try to find the suitable write method

      TagAttributeInfo[] tagAttributes = tagInfo.getAttributes();

      for(int i = 0; i < temp.length; i++)
      {
         Class type = null;
         Method method = null;
         Class propEditor = null;

         // Find the tag attribute info in tlb
         TagAttributeInfo attrInfo = null;

         // Exact-name lookup of the attribute's tld entry; attrInfo stays null for attributes the
         // tld does not list.
         for(int ii = 0; ii < tagAttributes.length; ii++)
         {
            if(temp[i].equals(tagAttributes[ii].getName()))
            {
               attrInfo = tagAttributes[ii];
               break;
            }
         }

         // Attributes without a tld entry are treated as allowing request-time values.
         boolean really_fixme_canBeRequestTime = true;

         if(attrInfo != null)
            really_fixme_canBeRequestTime = attrInfo.canBeRequestTime();

         // find properties
         try
         {
            // Property names match case-insensitively and there is no break, so the last matching
            // descriptor supplies the type, the write method and the editor.
            for(int j = 0; j < propDesc.length; j++)
            {
               if(temp[i].equalsIgnoreCase(propDesc[j].getName()))
               {
                  type = propDesc[j].getPropertyType();
                  method = propDesc[j].getWriteMethod();
                  propEditor = propDesc[j].getPropertyEditorClass();
               }
            }
         }
         catch(Exception e)
         {
            log.error("generateSetters", e);
         }

         Object valueObj = attributes.get(temp[i]);

         String attrValue = null;

         // check for jspfragment
         if(JSPFRAGMENT.equals(type) || (attrInfo != null && attrInfo.isFragment()))
         {
            // Fragment values must be strings. A value starting with "%" is logged and gets no
            // setter; any other value is placed inside a string literal that the fragment prints.
            String valStr = (String) valueObj;
            if(valStr.startsWith("%"))
            {
               log.error("Body for jsp:attribute must be scriptless");
               continue;
            }
            else
            {
               attrValue = "new JspFragmentBase(pageContext) {\n" + "        public void doInvoke(JspWriter out) throws IOException {\n" + "            out.print(\"" + valStr + "\");\n" + "        }}";
            }
         }
         else
         {
            // The attribute's canBeRequestTime flag is passed for both of parseAttributeValue's
            // flag arguments, along with the property type and this library's prefix.
            attrValue = parseAttributeValue((String) valueObj, ignoreELExpressions, really_fixme_canBeRequestTime, really_fixme_canBeRequestTime, type, taglibs, tagInfo.getTagLibrary().getPrefixString());
         }

         // With no write method, a tld that allows dynamic attributes requires the class to
         // implement DynamicAttributes, or generation throws; the value is then set with a null
         // namespace. Otherwise the attribute produces no code.
         if(method == null)
         {
            if(tagInfo.hasDynamicAttributes())
            {
               if(!DYNAMICATTRIBUTES.isAssignableFrom(tagClass))
                  throw new IllegalArgumentException("Writemethod for " + temp[i] + " not found in tag " + tagClass);

               println(tagVarName + ".setDynamicAttribute(null, \"" + temp[i] + "\", " + attrValue + ");");
            }
         }
         else
            println(tagVarName + "." + method.getName() + "(" + attrValue + ");");
      }
   }

   private String getValueString(String parsed, Class type)
   {
      if(type.equals(boolean.class))
         return "Boolean.valueOf(" + parsed + ").booleanValue()";
      else if(type.equals(BOOLEAN))
         return "Boolean.valueOf(" + parsed + ")";
      else if(type.equals(byte.class))
         return "Byte.valueOf(" + parsed + ").byteValue()";
      else if(type.equals(BYTE))
         return "Byte.valueOf(" + parsed + ")";
      else if(type.equals(char.class))
         return "(" + parsed + ").charAt(0)";
      else if(type.equals(CHARACTER))
         return "new Character((" + parsed + ").charAt(0))";
      else if(type.equals(double.class))
         return "Double.valueOf(" + parsed + ").doubleValue()";
      else if(type.equals(DOUBLE))
         return "Double.valueOf(" + parsed + ")";
      else if(type.equals(float.class))
         return "Float.valueOf(" + parsed + ").floatValue()";
      else if(type.equals(FLOAT))
         return "Float.valueOf(" + parsed + ")";
      else if(type.equals(int.class))
         return "Integer.valueOf(" + parsed + ").intValue()";
      else if(type.equals(INTEGER))
         return "Integer.valueOf(" + parsed + ")";
      else if(type.equals(short.class))
         return "Short.valueOf(" + parsed + ").shortValue()";
      else if(type.equals(SHORT))
         return "Short.valueOf(" + parsed + ")";
      else if(type.equals(long.class))
         return "Long.valueOf(" + parsed + ").longValue()";
      else if(type.equals(LONG))
         return "Long.valueOf(" + parsed + ")";
      else
         return parsed;
   }

   /**
    * For body-content "empty", whitespace-only text children are dropped silently, while any other
    * child is logged and discarded. All other tags append children in order.
    */
   public void addContent(Generator child)
   {
      if("empty".equals(tag.getBodyContent()))
      {
         if(child instanceof TextGenerator)
         {
            if(((TextGenerator)child).content.trim().length() == 0)
               return;
         }

         log.error("Tag " + tag.getName() + " does not accept content");
      }
      else
         content.add(child);
   }

   public String getTagVarName()
   {
      return tagVarName;
   }

   /**
    * Replaces the expression used in the emitted setParent call; it must be called before generate
    * to have any effect.
    */
   public void setParent(String parentVarName)
   {
      this.parentVarName = parentVarName;
   }

   // Reflection

   final static Class SIMPLETAG;

   final static Class BODYTAG;

   final static Class ITERATIONTAG;

   final static Class TRYCATCHFINALLY;

   final static Class JSPFRAGMENT;

   final static Class DYNAMICATTRIBUTES;

   final static Class BOOLEAN;

   final static Class BYTE;

   final static Class CHARACTER;

   final static Class DOUBLE;

   final static Class FLOAT;

   final static Class INTEGER;

   final static Class SHORT;

   final static Class LONG;



   /**
    * Each type is loaded by name, and a ClassNotFoundException becomes NoClassDefFoundError, so if
    * any of them is missing, initialization of this class fails.
    */
   static
   {
      Class cls;
      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.SimpleTag");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      // Every later lookup repeats this pattern, reusing cls before assigning its final field.
      SIMPLETAG = cls;

      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.BodyTag");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      BODYTAG = cls;

      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.IterationTag");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      ITERATIONTAG = cls;

      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.TryCatchFinally");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      TRYCATCHFINALLY = cls;

      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.JspFragment");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      JSPFRAGMENT = cls;

      try
      {
         cls = Class.forName("javax.servlet.jsp.tagext.DynamicAttributes");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      DYNAMICATTRIBUTES = cls;

      try
      {
         cls = Class.forName("java.lang.Boolean");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      BOOLEAN = cls;

      try
      {
         cls = Class.forName("java.lang.Byte");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      BYTE = cls;

      try
      {
         cls = Class.forName("java.lang.Character");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      CHARACTER = cls;

      try
      {
         cls = Class.forName("java.lang.Double");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      DOUBLE = cls;

      try
      {
         cls = Class.forName("java.lang.Float");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      FLOAT = cls;

      try
      {
         cls = Class.forName("java.lang.Integer");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      INTEGER = cls;

      try
      {
         cls = Class.forName("java.lang.Short");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      SHORT = cls;

      try
      {
         cls = Class.forName("java.lang.Long");
      }
      catch(ClassNotFoundException clsx)
      {
         throw new NoClassDefFoundError(clsx.getMessage());
      }

      // This is the last assignment; after it, every static Class field is set before any TagNode
      // method can run.
      LONG = cls;
   }
}
