package com.obnefen.jaxrpc.i.c.a;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.JavaPackage;
import com.obnefen.util.dir.DirHandle;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Tries to emit the set classes to a directory structure.
 * This will e.g. look like this:
 * <pre>
 * org/mycompany/mymodule/myClass.java if you have set the package to org.mycompany.mymodule
 * </pre>
 */
public class DirectoryEmitter extends AbstractEmitter {

    protected DirHandle outputDir;    

    /**
     * Fails at construction with an IOException when the handle is null.
     */
    public DirectoryEmitter(DirHandle outputDir) throws IOException {
        setOutputDir(outputDir);
    }

    public void setOutputDir(DirHandle outputDir) throws IOException {
        // The field is assigned before the null check, so a failed call still leaves null stored.
        this.outputDir = outputDir;
        if (outputDir == null) {
            throw new IOException("Cannot use 'null' as output dir");
        }
    }

    /**
     * Writes each valid unit to package directory/Name.java; a failing write aborts the remaining
     * units.
     */
    public void emit() throws IOException {

        List units = getClassesToEmit();

        for (Iterator it = units.iterator(); it.hasNext();) {
            ClassType unit = (ClassType) it.next();

            // units that fail validation are logged and skipped
            if (!unit.validate()) {
                // Invalid units produce no file and do not stop the others.
                log.error(unit.getValidateErrorMessage());
                continue;
            }

            // create the package directory and the source file in it
            com.obnefen.util.dir.FileHandle fileOut = prepareDirStructure(unit.getPackage()).createFile(unit.getName() + ".java");

            // write the class to outputDir
            OutputStream oo = null;
            PrintWriter pw = null;
            try {
                oo = fileOut.getOutputStream();
                pw = new PrintWriter(oo);
                pw.println(unit.toString());
            } finally {
                // The writer is closed first so its buffered text is flushed to the stream before
                // the stream itself is closed.
                if (pw != null) pw.close();
                if (oo != null) oo.close();
            }
        }
    }

    /**
     * Prepares the directory structure, and creates all the dirs that could be
     * nessesary.
     */
    protected DirHandle prepareDirStructure(JavaPackage p) throws IOException {
        // The package maps to a relative path under outputDir, e.g. org.mycompany.mymodule becomes
        // org/mycompany/mymodule.
        return outputDir.createDir(p.asDirStructure());
    }

    private static final Category log = Category.getInstance(DirectoryEmitter.class);
}
