/*
 * Resolves EL function calls to Java methods. The namespace URI selects a TagLibraryInfo from the
 * map, and the local name selects a TagFunction from that library's model. An unknown namespace or
 * function is logged and yields null instead of throwing.
 */
package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.TagFunction;
import com.obnefen.eas.api.metamodel.TagLibrary;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.log4j.Category;

/** Maps tag functions to invokeable methods
 */
public class TagFunctionMapper implements FunctionMapper {


  /**
   * The map is keyed by namespace URI. Its values must also be of type w, because resolveFunction
   * casts them to w.
   */
  TagFunctionMapper(Map tagLibs) {
    this.tagLibs = tagLibs;
  }

  public Method resolveFunction(String namespaceURI, String localName) {
    TagLibraryInfo taglib = (TagLibraryInfo) tagLibs.get(namespaceURI);
    if (taglib==null) {
      log.error("Unknown namespace in invocation of function "+namespaceURI+":"+localName);
      return null;
    }
    TagLibrary tagLibrary = ((w) taglib).getTagLibrary();
    // The lookup matches both the name and the TagFunction type, so another model element with the
    // same name is not returned.
    TagFunction f = (TagFunction) tagLibrary.selectModelElement(new NameTypePredicate(localName, TagFunction.class));
    if (f==null) {
        log.error("Undefined tag function: "+namespaceURI+":"+localName);
        return null;
    }
    return f.getMethod();
  }

  Map tagLibs;

  private static final Category log = Category.getInstance(TagFunctionMapper.class);
}
