package com.obnefen.jaxrpc.util.a;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

/**
 * This class implements an MIME multipart DataContentHandler.
 */
public class MultipartDataContentHandler extends d implements DataContentHandler
{

	/* (non-Javadoc)
	 * @see javax.activation.DataContentHandler#getContent(javax.activation.DataSource)
	 */
	public Object getContent(DataSource ds) throws IOException
	{
	    //parse multipart data and create a MimeMultipart object
		MimeMultipart mimemp = null;
		try
		{
			// The stream is parsed here; the count query below only forces an exception for
			// malformed multipart data before the object is handed back.
			b m = new b(ds.getInputStream());
			mimemp = (MimeMultipart)m.getData();
			
			// Query the part count of the multipart object
			int count = mimemp.getCount();
		}
		catch(MessagingException err)
		{
			// Both failure kinds surface as a bare IOException carrying only the class name, so
			// the original cause is not kept.
			throw new IOException(getClass().getName() + ": getContent");
		}
		catch(IOException err)
		{
			throw new IOException(getClass().getName() + ": getContent");
		}

		return mimemp;
	}
	
	/* (non-Javadoc)
	 * @see javax.activation.DataContentHandler#writeTo(java.lang.Object, java.lang.String, java.io.OutputStream)
	 */
	public void writeTo(Object arg0, String arg1, OutputStream os) throws IOException
	{
	    //write a MimeMultipart object to output stream
		if(arg0 == null || !(arg0 instanceof MimeMultipart))
		{
			// Anything other than a MimeMultipart is silently ignored and nothing is written to
			// the stream.
			return;
		}

		try
		{
			MimeMultipart mp = (MimeMultipart)arg0;
			
			
			// Parts are copied one by one into this object so that its own writer produces the
			// output.
			com.obnefen.jaxrpc.util.c.RelatedMultipart fake = new com.obnefen.jaxrpc.util.c.RelatedMultipart();
			for(int ii = 0; ii < mp.getCount(); ii++)
			{
				fake.addBodyPart(mp.getBodyPart(ii));
			}
			
			// Writing happens only after every part has been added; an error while copying leaves
			// the stream untouched.
			fake._writeTo(os);
			
			
		}
		catch(IOException e)
		{
			throw e;
		}
		catch(MessagingException e)
		{
			// Only the message of a MessagingException is carried over; the cause itself is
			// dropped.
			throw new IOException(e.getMessage());
		}

	}

}
