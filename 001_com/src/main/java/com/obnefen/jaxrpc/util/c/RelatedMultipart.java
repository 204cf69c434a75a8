/*
 * Builds a MIME multipart/related body and writes it out by hand. With two or more parts it writes
 * its own Content-Type line, then each part after a boundary line, then a closing delimiter. With
 * exactly one part it writes only that part's data-handler content, and with no parts it writes
 * nothing. The boundary and start ids come from one time-based stamp made at construction.
 * getContentType picks between the multipart type and text/xml on the same part count as writeTo,
 * so the declared type matches what is written.
 */
package com.obnefen.jaxrpc.util.c;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class RelatedMultipart extends MimeMultipart
{
  private String boundary;
  private String start;

  /**
   * Both ids share one stamp: at 5000 ms with Math.random() of 0.25 the stamp is 5250, giving
   * boundary MimePart5250 and start root5250.
   */
  public RelatedMultipart() {
    long stamp = new Date().getTime();
    stamp += (long) (1000.0 * Math.random());
    this.boundary = ("MimePart" + stamp);
    this.start = ("root" + stamp);
  }

  public void _writeTo(OutputStream out)
    throws MessagingException, IOException
  {
    out.write(new StringBuffer().append("Content-Type: ").append(getMultipartContentType()).append("\r\n").toString().getBytes());
    for (int i = 0; i < getCount(); i++) {
      MimeBodyPart bodyPart = (MimeBodyPart)getBodyPart(i);
      String prefix = i == 0 ? "--" : "--";
      out.write(new StringBuffer().append(prefix).append(this.boundary).append("\r\n").toString().getBytes());
      bodyPart.writeTo(out);
      out.write("\r\n".getBytes());
    }
    out.write(new StringBuffer().append("--").append(this.boundary).append("--").toString().getBytes());
  }

  public void writeTo(OutputStream out) throws IOException, MessagingException
  {
    if (getCount() > 1)
      _writeTo(out);
    else if (getCount() == 1)
      ((MimeBodyPart)getBodyPart(0)).getDataHandler().writeTo(out);
  }

  private String getMultipartContentType() {
    return new StringBuffer().append("multipart/related; start=").append(this.start).append("; boundary=").append(this.boundary).append("; charset=utf-8").toString();
  }

  public String getContentType() {
    try {
      if (getCount() > 1) {
        return getMultipartContentType();
      }
      return "text/xml;charset=utf-8";
    }
    catch (MessagingException e) {
    }
    return "";
  }

  public String getStartID() {
    return this.start;
  }
}
