/*
 * Holds a text message body as a single string that may be null. setText refuses changes while the
 * body is read-only, and clearBody nulls the text and makes the body writable again.
 */
package com.obnefen.eas.jms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

public final class TextMessageImpl extends e
  implements TextMessage {

  private String text;

  //
  // Body encoding
  //

  public int getMessageKind() { return 1; }

  /**
   * Null writes only false; otherwise true is followed by writeUTF, which throws
   * UTFDataFormatException above 65535 encoded bytes. decodeBody reads the same layout back.
   */
  public void encodeBody(DataOutputStream out) throws IOException {
    if (text == null) {
      out.writeBoolean(false);
    }
    else {
      out.writeBoolean(true);
      out.writeUTF(text);
    }
  }

  public void decodeBody(DataInputStream in) throws IOException {
    if (in.readBoolean()) {
      text = in.readUTF();
    }
    else {
      text = null;
    }
  }

  public void clearBody() throws JMSException {
    text = null;
    setBodyReadOnly(false);
  }

  //
  // Construction
  //

  public TextMessageImpl() {
    super();
  }

  public TextMessageImpl(d wire) throws JMSException {
    super(wire);
  }

  /**
   * Unlocks the body only long enough to copy the source text, then leaves it read-only.
   */
  public TextMessageImpl(TextMessage m) throws JMSException {
    super(m);
    // copy body
    setBodyReadOnly(false);
    setText(m.getText());
    setBodyReadOnly(true);
  }

  public void setText(String text)
    throws MessageNotWriteableException {
    if (isBodyReadOnly()) {
      throw new MessageNotWriteableException("setting text body");
    }
    this.text = text;
  }

  public String getText() {
    return text;
  }

}
