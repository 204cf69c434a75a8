/*
 * Reads command-line options into an input directory, an output directory, class path, jar and
 * preserve lists, a map file name and a password, then creates a c, calls prepare with all of
 * these except the map name, and calls run with the map name. Path options are split on the
 * platform path separator and appended, so repeating them adds to the lists. A missing output
 * directory prints usage and exits with status 1.
 */
package com.obnefen.b;

import com.obnefen.util.Password;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

class ObfuscatorMain
{
    /**
     * Given to OptionParser in main together with the short-option string; the character in each
     * entry is one of the values handled by the switch in main.
     */
    static com.obnefen.util.m [] longOptions =
    {
	new com.obnefen.util.m ("classpath", 1, null, 'c'),
	new com.obnefen.util.m ("inputdir",  1, null, 'i'),
	new com.obnefen.util.m ("outputdir", 1, null, 'o'),
	new com.obnefen.util.m ("jar",       1, null, 'j'),
	new com.obnefen.util.m ("preserve",  1, null, 'p'),
	new com.obnefen.util.m ("help",      0, null, 'h'),
	new com.obnefen.util.m ("mapfile",   1, null, 'm'),
	new com.obnefen.util.m ("password",  1, null, 'P'),
    };


    public static void main(String [] args)
	throws IOException
    {
	// Get command-line args.
	
	String inputDir = ".";
	String outputDir = null;
	ArrayList classpathList = new ArrayList ();
	ArrayList jarList = new ArrayList ();
	ArrayList preserveList = new ArrayList ();
	// Used unless -m or --mapfile replaces it.
	String mapName = "obfuscate.map";

	// The runtime library is always on the class path.
	classpathList.add (System.getProperty ("java.home") + "/lib/rt.jar");

	// The manifest entry is preserved by default, before any -p entries are appended.
	preserveList.add ("META-INF/MANIFEST.MF");
	
	// Stays null unless -P is given, and a null value starts the prompt loop below.
	String password = null;

	com.obnefen.util.OptionParser opts 
	    = new com.obnefen.util.OptionParser ("obfuscate", args, "c:i:o:j:p:m:P:", longOptions);

	int option;
	// getopt returns -1 when the options run out; any other value that no case matches passes
	// through the switch with no effect.
	while ((option = opts.getopt ()) != -1)
	{
	    switch (option)
	    {
	    case 'c':
		// Class path entries are appended after rt.jar, so the runtime library stays first in the
		// array passed to prepare.
		addpath (classpathList, opts.getOptarg());
		break;
	    // For -i, -o, -m and -P a later occurrence replaces an earlier one, while -c, -j and -p
	    // accumulate.
	    case 'i':
		inputDir = opts.getOptarg ();
		break;
	    case 'o':
		outputDir = opts.getOptarg ();
		break;
	    case 'j':
		addpath (jarList, opts.getOptarg());
		break;
	    case 'p':
		addpath (preserveList, opts.getOptarg());
		break;
	    case 'm':
		mapName = opts.getOptarg ();
		break;
	    case 'P':
		password = opts.getOptarg ();
		break;
	    case 'h':
		usage ();
		System.exit (0);
		break;
	    }
	}
	
	if (outputDir == null)
	{
	    usage ();
	    System.exit (1);
	}

	// Ask until a non-empty password is given.
	if (password == null)
	{
	    do 
	    {

		// When Password.prompt returns an empty array, continue jumps to the while (true) test and
		// prompts again; the first non-empty result is kept and break ends the loop.
		char [] rt = Password.prompt (new String (new char [] {'P', 'l', 'e', 'a', 's', 'e', ' ', 's', 'p', 'e', 'c', 'i', 'f', 'y', ' ', 'a', ' ', 'p', 'a', 's', 's', 'w', 'o', 'r', 'd'}));

		if (rt.length == 0)
		    continue;

		password = new String (rt);
		break;
	    }
	    while (true);
	}
  
	// Each list is copied into an array of its own size, because prepare takes String[]
	// parameters.
	String [] classPath = new String [classpathList.size ()];
	classpathList.toArray (classPath);
	
	String [] jars = new String [jarList.size ()];
	jarList.toArray (jars);

	String [] preserve = new String [preserveList.size ()];
	preserveList.toArray (preserve);

	 System.out.println ("classpath: " + classpathList);
	 System.out.println ("preserve: " + preserveList);

	c obfuscator = new c ();

	obfuscator.prepare (inputDir, outputDir, classPath, jars, preserve, password);

	obfuscator.run (mapName);
    }

    /**
     * Splits p on File.pathSeparator and appends the tokens in order, so "a.jar:b.jar" on a
     * Unix-like system adds a.jar and then b.jar; StringTokenizer skips empty tokens, so "a::b"
     * adds only two entries.
     */
    static void addpath (ArrayList l, String p)
    {
	StringTokenizer toker = new StringTokenizer (p, File.pathSeparator);

	while (toker.hasMoreTokens ())
	    l.add (toker.nextToken ());
    }

    static void usage ()
    {
	System.out.println ("Example Obfuscator v1.0\n");
	System.out.println ("usage: obfuscate [args]\n");
	System.out.println ("--classpath|-c <path>    add class path element(s)");
	System.out.println ("--jar|-j <path>          add jar(s) to obfuscate");
	System.out.println ("--inputdir|-i <dir>      set input dir (for obfuscated jars");
	System.out.println ("--outputdir|-o <dir>     set output dir (for obfuscated jars)");
	System.out.println ("--preserver|-p <class>   add class/package to preserve");
	System.out.println ("--mapfile|-m < file>      write map to < file> (default: obfucate.map)");
	System.out.println ("--password|-P <pass>     embed mapfile in output jars (with password)");
	System.out.println ("--help|-h                print this");
    }
}
