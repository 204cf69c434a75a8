/*
 * PrintWriter that indents output by four spaces per level. println does not write at once: it
 * marks a newline as pending, and the next write or close emits the line separator plus the
 * indentation current at that moment. Changing the level between println and the next write
 * therefore affects the next line.
 */
package com.obnefen.eas.e;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class IndentingPrintWriter extends PrintWriter
{
  int indent = 0;
  String lineSeparator = System.getProperty("line.separator");
  String newlineAndIndent;
  boolean pendingNewline = false;

  public IndentingPrintWriter(Writer out) {
    super(out);
    calcNewlineAndIndent();
  }

  public void setWriter(Writer wr) {
    this.out = wr;
  }
  public Writer getWriter() {
    return this.out;
  }
  public void incr() {
    this.indent += 1;
    calcNewlineAndIndent();
  }
  public void decr() {
    this.indent -= 1;
    calcNewlineAndIndent();
  }

  private void calcNewlineAndIndent() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.lineSeparator);
    // At indent 2 this yields the separator followed by eight spaces; a negative level adds no
    // spaces.
    for (int i = 0; i < this.indent * 4; i++) {
      buffer.append(' ');
    }
    this.newlineAndIndent = buffer.toString();
  }
  public void println() {
    writePendingNewline();
    this.pendingNewline = true;
  }

  public void write(int c) {
    writePendingNewline();
    super.write(c);
  }

  public void write(char[] buf, int off, int len) {
    writePendingNewline();
    super.write(buf, off, len);
  }
  public void write(String s, int off, int len) {
    writePendingNewline();
    super.write(s, off, len);
  }
  public void close() {
    // A pending newline is written before closing, so output ending in println ends with a
    // separator and indentation.
    writePendingNewline();
    super.close();
  }

  private void writePendingNewline()
  {
    if (this.pendingNewline) {
      this.pendingNewline = false;
      try {
        this.out.write(this.newlineAndIndent);
      }
      catch (IOException e)
      {
        // Like PrintWriter's own methods, a failed write sets the error flag rather than throwing;
        // checkError reports it.
        setError();
      }
    }
  }
}
