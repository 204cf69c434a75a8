package com.obnefen.eas.e.a;

import com.obnefen.eas.e.a_2;

/**
 * Emits content unchanged as one line of the generated source, so it must already be valid Java.
 */
public class TextNode extends b {
  String content;

  public TextNode(a_2 parent, String content) {
    super(parent);

    this.content = content;
  }

  public void generate(boolean ignored) {
    println(content);
  }
}
