package com.obnefen.eas.e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Determines whether a JSP input stream uses XML action syntax
 *
 */
public class XmlDetector {

    /**
     * This is the BufferedReader size, so the stream may be drained well beyond the header lines
     * that are inspected.
     */
    public static final int READAHEAD = 1024;

    /** Determine whether the specified input stream uses XML action syntax
     *
     * @param in The input stream. <b>Note:</b> The input stream is partly consumed
     * by the detection. Do not reuse the input stream.
     * @param option a 1 element array, which is set to <code>true</code> if there was
     * a DOCTYPE declaration in the header
     */
    static public boolean isXML(InputStream in, boolean option[])
        throws IOException
    {
        // Take a peek in the input stream
        BufferedReader r = new BufferedReader(new InputStreamReader(in), READAHEAD);

        // Reset first so that callers see false whenever no DOCTYPE line is met.
        option[0]=false;

      top:
        for (;;) {
            String line = r.readLine();
            if (line==null) {
                break;
            }

            line = line.trim();


            // skip multi line comments
            int idx = line.indexOf("<!--");
            if (idx!=-1) {
                while (line!=null) {
                    int endIdx = line.indexOf("-->", idx);
                    if (endIdx!=-1) {
                        // Text after the closing --> on the same line is kept and tested by the
                        // checks below.
                        line = line.substring(endIdx+3).trim();
                        break;
                    }
                    line = r.readLine();
                }

                // A comment left open up to end of input means the stream is not treated as XML.
                if (line==null) {
                    break top;
                }
            }

            // Blank lines and lines that held only a comment are skipped.
            if (line.length()==0) {
                continue;
            }
            // skip DOCTYPE declarations
            if (line.startsWith("<!DOCTYPE")) {
                // A DOCTYPE line only sets the flag; it is otherwise skipped like the prolog.
                option[0]=true;
                continue;
            }
            // skip XML prolog
            if (line.startsWith("<?xml")) {
                continue;
            }

            // Is the first elm <jsp:root ...> or <root xmlns:jsp ...>
            if (line.startsWith("<jsp:root")) {
                return true;
            }

            // Only this exact spacing matches. For example, "<root  xmlns:jsp" with two spaces
            // falls through to false.
            if (line.startsWith("<root xmlns:jsp")) {
                return true;
            }

            // First statement was neither !DOCTYPE nor !-- nor jsp:root,
            // so probably not an XML based JSP

            break top;
        }

        // Reached at end of input or at the first line that is neither skipped nor a recognised
        // root.
        return false;
    }
}
