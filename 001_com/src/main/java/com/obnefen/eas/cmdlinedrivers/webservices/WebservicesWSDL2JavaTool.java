/*
 * Command-line driver that fetches a shared command object from ToolCommandRegistry by class name
 * and fills it from the command line. Each ns2pkg option becomes a namespace-to-package mapping.
 * The first positional argument is sorted into a WSDL URL, an archive or a plain WSDL file, and
 * the second becomes the output directory. getManagementCommand returns that same object, so
 * whatever the parse methods set on it is what the caller receives.
 */
package com.obnefen.eas.cmdlinedrivers.webservices;

import com.obnefen.eas.api.l.Ub;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;
import java.util.zip.ZipException;

public class WebservicesWSDL2JavaTool extends d
{
    protected Ub webservicesWSDL2JavaCommand;

    public WebservicesWSDL2JavaTool()
    {
        webservicesWSDL2JavaCommand = (Ub) ToolCommandRegistry
            .getToolCommand("com.obnefen.eas.api.tools.WebservicesWSDL2JavaCommand");
    }

    protected b getManagementCommand()
    {
        return webservicesWSDL2JavaCommand;
    }

    protected void defineOptions()
    {
        // The id 110 is the value getopt returns for this option, matched by case 110 in
        // parseOptions, so the two must stay in step.
        addOption(new ConfigOption("ns2pkg", 1, 110, "namespace=package",
            "Namespace to package mapping. Multiple instances of this option is allowed."));
    }

    protected void defineArguments()
    {
        addArgument(new i("wsdl-file|wsdl-HTTP-URL|archive"));
        addArgument(new i("outputdir"));
    }

    protected void parseOptions(String as[])
    {
        as = getOptions(as);
        OptionParser l1 = new OptionParser("webserviceswsdl2java", as, getShortOptionString(), getOptions());
        for(int i = l1.getopt(); i != -1; i = l1.getopt())
            switch(i)
            {
            default:
                break;

            case 110: // 'n'
                // Only a value with exactly one '=' is used: "urn:a=com.a" maps urn:a to com.a,
                // while "x=y=z" or a value without '=' is skipped silently.
                String as1[] = l1.getOptarg().split("=");
                if(as1.length == 2)
                    webservicesWSDL2JavaCommand.addNs2PkgMapping(as1[0], as1[1]);
                break;
            }

    }

    protected void parseArguments(String as[])
    {
        String s = as[0];
        if(s.startsWith("http://"))
        {
            webservicesWSDL2JavaCommand.setWSDLURL(s);
        } else
        {
            File file = new File(s);
            Properties properties = new Properties();
            properties.setProperty("volume.jar.inflate.strategy", "LAZY");
            properties.setProperty("volume.jar.inflate.deflateOnClose", "true");
            try
            {
                // A missing file skips the archive probe, so no exception occurs and the path is
                // still recorded as an archive.
                if(file.exists())
                    com.obnefen.util.dir.Volume.openVolume(file, properties);
                webservicesWSDL2JavaCommand.setArchive(file);
            }
            catch(ZipException zipexception)
            {
                // A ZipException or FileNotFoundException from the probe means the path did not
                // open as an archive, so it is taken as a WSDL document.
                webservicesWSDL2JavaCommand.setWSDLFile(file);
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                webservicesWSDL2JavaCommand.setWSDLFile(file);
            }
            catch(Exception exception)
            {
                // Any other failure is printed and logged, and neither an archive nor a WSDL file
                // is set for this argument.
                exception.printStackTrace();
                com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error((new StringBuffer("Exception while opening file: ")).append(file.getAbsolutePath()).toString(), exception);
            }
        }
        // The output directory is set on every path through the method, even after a logged
        // failure.
        File file1 = new File(as[1]);
        webservicesWSDL2JavaCommand.setOutputDir(file1);
    }
}
