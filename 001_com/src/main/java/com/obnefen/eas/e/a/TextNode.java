/*
 * Emits its stored content unchanged as one line of generated output; generate ignores the flag
 * passed to it.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

public class TextNode extends AbstractGenerator {
  String content;

  public TextNode(IndentingPrintWriter parent, String content) {
    super(parent);

    this.content = content;
  }

  public void generate(boolean ignored) {
    println(content);
  }
}
