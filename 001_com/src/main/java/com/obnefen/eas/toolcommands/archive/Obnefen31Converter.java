/*
 * Recognises an archive by the entry META-INF/obnefen-system-conf.xml and converts that entry.
 * detect only checks that the entry exists. process opens the same entry and runs it through the
 * obnefen31totrifork.xsl stylesheet using the inherited parseAndTransformDocument. It then passes
 * the resulting JDOM document to storeObnefenDescriptorInArchive.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.util.dir.DirHandle;

import java.io.InputStream;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Obnefen31Converter extends AbstractStylesheetConverter {
    private static final Category log;

    static {
        log = Category.getInstance(Obnefen31Converter.class);
    }

    public boolean detect(DirHandle archive) {
        try {
            // Any exception while opening the entry is logged, and detect returns false instead of
            // throwing.
            if (archive.openFile("META-INF/obnefen-system-conf.xml") != null) {
                log.info("Obnefen J2EE archive version 3.1 or older detected");
                return true;
            }
        } catch (Exception ex) {
            log.error("detect", ex);
        }
        return false;
    }

    public void process(DirHandle archive) {
        InputStream systemConfStream = null;
        try {
            systemConfStream = archive.openFile("META-INF/obnefen-system-conf.xml")
                    .getInputStream();
        } catch (Exception ex1) {
        }

        Document res = parseAndTransformDocument(systemConfStream,
                "obnefen31totrifork.xsl");
        // The formatted text is built only for the debug print below, with a one-space indent.
        XMLOutputter out = new XMLOutputter(Format.getRawFormat().setIndent(" "));
        if (log.isDebugEnabled()) {
            System.out.println(out.outputString(res));
        }
        storeObnefenDescriptorInArchive(res, archive);
    }

    public String getName() {
        return "Obnefen 3.1 converter";
    }
}
