/*
 * Emits Java source that, when run, writes one markup element to out: an opening bracket, a name
 * expression, each attribute as key="value", then either a self-closing end or the children's
 * output and a closing tag. The name and attribute values go through parseAttributeValue, and its
 * result is printed as a Java expression inside an out.print call. Children are collected by
 * addContent and generated in insertion order by generate, so all addContent calls must come
 * before generate.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ElementNode extends AbstractGenerator {
    /**
     * Child generators in the order added; when empty the element is emitted self-closing.
     */
    ArrayList content = new ArrayList();
    String name;
    Map attributes;
    Map taglibs;

    public ElementNode(IndentingPrintWriter parent, String name, Map attributes, Map taglibs) {
        super(parent);
        this.name = name;
        this.attributes = attributes;
        this.taglibs = taglibs;
    }

    public void generate(boolean useELValues) {
        println("out.print(\"<\");");

        // The name expression is computed once and reused for the closing tag.
        String nameStaticValue = parseAttributeValue(name, useELValues, true, true, String.class, taglibs, null);

        print("out.print(");
        print(nameStaticValue);
        println(");");

        // This out.print string literal is left open: each attribute closes it after key=\" and
        // reopens one after the value, and the end-of-tag branch closes the last one. With one
        // attribute id the output is out.print(" id=\""); out.print(<expr>); out.print("\"/>");
        print("out.print(\"");
        {
            for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();

                String attributeValue = parseAttributeValue(value, useELValues, true, true, String.class, taglibs, null);

                print(" ");
                print(key);
                println("=\\\"\");");

                print("out.print(");
                print(attributeValue);
                println(");");

                print("out.print(\"\\\"");
            }
        }

        // If there is content, generate content, etc.
        // otherwise terminate tag

        if (content.size() == 0) {
            // Closes the pending string literal with the self-closing ending.
            println("/>\");");
        } else {
            println(">\");");

            for (Iterator iterator = content.iterator(); iterator.hasNext();) {
                Generator componentNode = (Generator)iterator.next();
                componentNode.generate(useELValues);
            }

            println("out.print(\"</\");");
            print("out.print(");
            print(nameStaticValue);
            println(");");

            println("out.print(\">\");");
        }
    }

    public void addContent(Generator componentNode) {
        content.add(componentNode);
    }
}
