package com.obnefen.eas.util;

import com.obnefen.eas.api.applicationrepository.ApplicationArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An application archive read from a file into memory, so that it can travel to the application
 * repository of another process.
 */
public class l implements ApplicationArchive
{
    private static final long serialVersionUID = 1L;

    protected String name;
    protected byte[] data;

    public l(File file) throws IOException
    {
        this.name = file.getName();
        InputStream in = new FileInputStream(file);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            this.data = out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    /** The name of the file the archive was read from. */
    public String getName()
    {
        return name;
    }

    /** The archive's bytes. */
    public byte[] getData()
    {
        return data;
    }
}
