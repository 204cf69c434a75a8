/*
 * Turns a JSP input stream into a DOM Document or returns null. jsp2Dom creates a DocumentBuilder,
 * wraps the stream in a SourceReader, and routes the lexer's tokens through a TokenStreamSelector
 * into a JspDocumentParser. It then hands the lexer a reference back to that parser and runs the
 * jspspec rule. A document is returned only when the parser recorded no failure. Builder creation
 * errors, recognition and token stream exceptions, and a failed flag all lead to null after
 * logging.
 */
package com.obnefen.eas.e;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamSelector;

import com.obnefen.util.dir.DirHandle;

import java.io.InputStream;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;

/** Programmatically generate a DOM document from a JSP document.
 *
 */
public class JspDomBuilder {

    /** Builds a dom document from an input stream */
    public static Document jsp2Dom(InputStream in,
                                   DirHandle rootDir,
                                   String forLogging,
                                   JspCompiler jspCompiler,
                                   Set includedFiles)
    {
        // Any failure to create the builder is logged with forLogging as the source name, and
        // parsing never starts.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = factory.newDocumentBuilder();
        }
        catch (Exception e) {
            log.error("Parsing " + forLogging, e);
            return null;
        }

        // The lexer is declared outside the try so that the catch blocks can read its line and
        // column when they report where parsing stopped.
        i lexer = null;
        JspDocumentParser parser = null;


        try {
            // Until its encoding is set, SourceReader turns each byte into one char holding that
            // byte's value.
            SourceReader reader = new SourceReader(in);

            // Create the lexer
            lexer = new i(reader);
            lexer.setReader(reader);
            lexer.setFilename(forLogging);
            lexer.setIsSubLexer(false);
            // Route the tokens through a selector, starting with the lexer
            TokenStreamSelector selector = new TokenStreamSelector();
            // The lexer is the first active stream. Because the parser reads from the selector,
            // later switches of the selector change its token source without the parser knowing.
            selector.select(lexer);

            parser = new JspDocumentParser(selector);
            parser.setDocumentBuilder(documentBuilder);
            parser.setSelector(selector);
            parser.setJspCompiler(jspCompiler);
            parser.setRootDir(rootDir);
            parser.setIncludedFiles(includedFiles);

            // The lexer gets the parser reference only after the parser exists, so the two hold
            // references to each other.
            lexer.setParser(parser);

            // start parsing at the jspspec rule
            Document doc = parser.jspspec();

            // When the parser has flagged a failure, the document built so far is dropped and
            // execution falls through to return null.
            if (!parser.isFailed()) {
                return doc;
            }
        }
        catch (RecognitionException ex) {
            int line = lexer.getLine();
            int col = lexer.getColumn();
            String filename = forLogging;
            log.error("Parsing "+filename+", line "+line+", column "+col+": "+ex.getMessage());
        }
        catch (TokenStreamException ex) {
            int line = lexer.getLine();
            int col = lexer.getColumn();
            String filename = forLogging;
            log.error("Parsing "+filename+", line "+line+", column "+col+": "+ex.getMessage());
        }

        // Null here covers both caught exceptions and a parse that finished but was marked as
        // failed.
        return null;
    }


  private static final Category log = Category.getInstance(JspDomBuilder.class.getName());
}
