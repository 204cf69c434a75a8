package com.obnefen.jaxrpc.i.c.a;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.JavaPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
public class FileEmitter extends AbstractEmitter {

    protected File outputDir;

    public FileEmitter(File outputDir) throws IOException {
        setOutputDir(outputDir);
    }

    public void setOutputDir(File outputDir) throws IOException {
        // The field is assigned before the checks, so a failing call still leaves the rejected
        // directory stored.
        this.outputDir = outputDir;
        if (outputDir == null) {
            throw new IOException("Cannot use 'null' as output dir");
        }
        // An existing directory is accepted as is; otherwise it is created with all parent
        // directories, and failure throws.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IOException("The output dir: " + outputDir.getName() + " does not exist and cannot be created");
        }
    }

    /**
     * Writes each valid unit to package directory/Name.java, overwriting any existing file; an
     * IOException stops the remaining units.
     */
    public void emit() throws IOException {

        List units = getClassesToEmit();

        for (Iterator it = units.iterator(); it.hasNext();) {
            ClassType unit = (ClassType) it.next();

            // units that fail validation are logged and skipped
            if (!unit.validate()) {
                // Invalid units are logged and skipped without creating a file.
                log.error(unit.getValidateErrorMessage());
                continue;
            }

            File dir = prepareDirStructure(unit.getPackage());
            File fileOut = new File(dir, unit.getName() + ".java");

            // write the class to outputDir
            FileOutputStream fo = null;
            PrintWriter pw = null;
            try {
                fo = new FileOutputStream(fileOut);
                pw = new PrintWriter(fo);
                pw.println(unit.toString());
            } finally {
                // The writer is closed first so its buffer is flushed before the file stream is
                // closed.
                if (pw != null) pw.close();
                if (fo != null) fo.close();
            }
        }
    }

    /**
     * Prepares the directory structure, and creates all the dirs that could be
     * nessesary.
     */
    protected File prepareDirStructure(JavaPackage p) throws IOException {
        // The package path is resolved relative to outputDir, e.g. org.mycompany.mymodule gives
        // outputDir/org/mycompany/mymodule.
        File fileOut = new File(outputDir, p.asDirStructure());

        // Existing directories are reused; a directory that cannot be created throws with its
        // absolute path.
        if (!fileOut.exists() && !fileOut.mkdirs())
            throw new IOException("Could not create directory: " + fileOut.getAbsolutePath());

        return fileOut;
    }

    private static final Category log = Category.getInstance(FileEmitter.class);
}
