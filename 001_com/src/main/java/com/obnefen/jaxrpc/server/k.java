package com.obnefen.jaxrpc.server;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes DOM trees as XML text.
 */
public class k
{
  private k()
  {
  }

  /**
   * Writes the element with its subtree, preceded by an XML declaration; indent puts each
   * element on its own line.
   */
  public static void serializeAsXML(Element element, Writer out, boolean indent) throws IOException
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
      transformer.transform(new DOMSource(element), new StreamResult(out));
      out.flush();
    }
    catch (TransformerException e)
    {
      IOException io = new IOException("Could not write the XML document");
      io.initCause(e);
      throw io;
    }
  }
}
