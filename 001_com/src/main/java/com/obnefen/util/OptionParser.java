package com.obnefen.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parse command-line options.
 *
 * <pre>
 *   String optString = "c:d:Vo:?";
 *   String[] args = {"-d", "mydb", "-?", "argument" };
 *
 *   OptionParser parser = new OptionParser("MyProgram", args, optString);
 *   int opchar;
 *   while ((opchar = parser.getopt()) != -1) {
 *     switch (opchar) {
 *       case 'c': String c = parser.getOptarg(); break; // DBMS option
 *       case 'd': String d = parser.getOptarg(); break; // Database option
 *       case 'V': break; // Verbose option
 *       case 'o': String o = parser.getOptarg(); break; // Output option
 *       case '?': System.out.println("help"); break;
 *     }
 *   }
 *   String[] otherArguments = parser.getOtherArguments();
 * </pre>
 */
public class OptionParser
{
    /**
     * Option names are kept as one-character strings.
     */
    protected Set _recognizedOptionsWithArguments;
    protected Set _recognizedOptionsWithNoArguments;
    protected String  _progName;

    protected String[]   _arguments;

    protected int     _optIndex;
    protected String  _optArg;
    protected int _illegalOption;

    protected boolean    _suppressErrorOutput;
    protected Map              _longOptions;

    protected int _otherArgsIndex;
    protected String[] _otherArguments;


    public OptionParser(String progName, String[] argv, String optString)
    {
        this(progName, argv, optString, null);
    }

    /**
     * longOptions may be null. argv is kept by reference and rewritten in place when flags are
     * grouped.
     */
    public OptionParser(String progName, String[] argv, String optString, m[] longOptions)
    {
        _progName = progName;
        setArgv(argv);
        setupOptions(optString);
        setupLongOptions(longOptions);
        _optIndex = 0;
        // Errors will be reported by default, so _suppressErrorOutput
        // gets false
        _suppressErrorOutput = false;
        // Each argument of this argv is stored at most once, so an array of the same length cannot
        // overflow.
        _otherArguments = new String[argv.length];
    }

    public void setArgv(String[] argv)
    {
        this._arguments = argv;
    }

    public void setOptstring(String optString)
    {
        setupOptions(optString);
    }

    /**
     * Only the read position moves; other arguments collected so far are kept.
     */
    public void setOptind(int optindex)
    {
        _optIndex = optindex;
    }

    public int getOptopt()
    {
        return _illegalOption;
    }

    /**
     * true stops the message for a lone hyphen from going to System.err.
     */
    public void setOpterr(boolean suppressErrorOutput) {
        this._suppressErrorOutput = suppressErrorOutput;
    }

    public int getOptind()
    {
        return _optIndex;
    }

    public String getOptarg()
    {
        return _optArg;
    }

    /**
     * Returns the non-option arguments trimmed and in the order met, skipping null and blank ones.
     */
    public String[] getOtherArguments() {
        ArrayList list = new ArrayList();
        for (int i=0; i<_otherArguments.length; i++) {
            if (_otherArguments[i] != null && _otherArguments[i].trim().length() > 0) {
                list.add(_otherArguments[i].trim());
            }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * The string is cut after each colon. "c:d:Vo:?" gives "c:", "d:", "Vo:" and "?", so c, d and
     * o take arguments while V and ? do not. A leading colon stops the loop and is left to
     * addRecognizedOptions.
     */
    protected void setupOptions(String optString)
    {
        _recognizedOptionsWithArguments = new HashSet();
        _recognizedOptionsWithNoArguments = new HashSet();

        int index;
        for (index = optString.indexOf(":"); index > 0; index = optString.indexOf(":")) {
            addRecognizedOptions(optString.substring(0, index + 1));
            optString = optString.substring(index + 1);
        }
        addRecognizedOptions(optString);
    }

    protected void addRecognizedOptions(String spec) {
        if (spec.length() == 0)
            return;

        if (spec.endsWith(":")) {
            // The character before the colon takes an argument. Everything before it is a run of
            // flags without one.
            _recognizedOptionsWithArguments.add(spec.substring(spec.length() - 2, spec.length() - 1));
            spec = spec.substring(0, spec.length() - 2);
            // The recursion adds the remaining characters, and the loop below adds them again; the
            // set ignores the duplicates.
            addRecognizedOptions(spec);
        }
        for (int i = 0; i < spec.length(); i++)
            _recognizedOptionsWithNoArguments.add(spec.substring(i, i + 1));
    }

    protected void setupLongOptions(m[] longOpts)
    {
        this._longOptions = new HashMap();

        if (longOpts == null || longOpts.length == 0) { return; }

        for (int i=0; i<longOpts.length; i++)
        {
            _longOptions.put(longOpts[i].getName(), longOpts[i]);
        }
    }

    /**
     * Returns the next option character, a long option's value, '?' for a lone hyphen, or -1 when
     * done. Non-options and unknown flags are collected and skipped by recursing once per
     * argument.
     */
    public int getopt()
    {
        _optArg = null;
        _illegalOption = -1;

        // Arg list empty or exhausted?
        if (_optIndex >= _arguments.length) {
            return -1;
        }

        String nextArg = _arguments[_optIndex];

        // Arg not an option? Store it and move on
        if (! nextArg.startsWith("-") ) {
            // Stored for getOtherArguments.
            _otherArguments[_otherArgsIndex++] = nextArg;

            _optIndex++;
            return getopt();
        }

        // If we get this far, we should be looking at an option flag.

        // A single hyphen is an illegal option
        if (nextArg.length() == 1) {
            // The lone hyphen is consumed, so the next call moves on.
            _optIndex++;
            if (! _suppressErrorOutput) {
                System.err.println("Illegal option: -");
            }
            return '?';
        }

        // Check against available long options
        int retVal = handleLongOpt(nextArg.substring(1));

        // Long options are tried first with one hyphen stripped, so "-name" matches a long option
        // named "name" before n is read as a flag.
        if (retVal != '?') {
            _optIndex++;
            return retVal;
        }

        // If we get this far, we should have an option.

        String s = nextArg.substring(1,2);

        // If no args, return the char
        if (_recognizedOptionsWithNoArguments.contains(s)) {
            // No more chars, so move to the next index
            if (nextArg.length() == 2) {
                _optIndex++;
                return s.charAt(0);
            }
            // If there are more chars, keep the index at the current pos
            _arguments[_optIndex] = "-" + nextArg.substring(2);
            // A grouped flag like "-Vc" was written back as "-c" with the index unchanged, so the
            // next call returns c.
            return s.charAt(0);
        }

        // If the option takes arguments
        if (_recognizedOptionsWithArguments.contains(s)) {
            // Is an argument on the same string?
            if (nextArg.length() > 2) {
                // "-dmydb" gives the argument "mydb".
                _optArg = trimArgument(nextArg.substring(2));
                _optIndex++;
                return s.charAt(0);
            }
            // Have to grab the next string
            //
            // Make sure not at the end of the arguments
            _optIndex++;
            // An option that needs an argument but comes last is still returned, with getOptarg()
            // null rather than an error.
            if (_optIndex < _arguments.length)
            {
                _optArg = trimArgument(_arguments[_optIndex]);
                _optIndex++;
            }
            // Return either way (if there is any argument or not)
            return s.charAt(0);
        }

        // If we get here, and we haven't found an option, move on to the next item
        _otherArguments[_otherArgsIndex++] = nextArg;
        // Unknown flags are passed on as other arguments and are not reported.
        _optIndex++;
        return this.getopt();
    }

    /**
     * Accepts "name=value", or "name" followed by its value in the next argument. '?' means there
     * is no such long option, and in that case _optIndex is left as it was.
     */
    public int handleLongOpt(String longOptString)
    {
        String arg = "";
        int arg_ind = longOptString.indexOf("=");

        if (arg_ind > -1)
        {
            arg = longOptString.substring(arg_ind+1);
            longOptString = longOptString.substring(0,arg_ind);
        }

        if (! _longOptions.containsKey(longOptString)) { return '?'; }

        m currLongOpt = (m) _longOptions.get(longOptString);
        if (arg_ind > -1)
        {
            _optArg = trimArgument(currLongOpt.validate(arg));
            return currLongOpt.getVal();
        }


        // Now we need to know if this next argument is supposed to be an
        // option of another kind... we need to check the _next_argument_

        // NOTE: _optIndex is now pointed at the long opt
        _optIndex++;
        // Now _optIndex points to the next possible parameter
        if (_optIndex < _arguments.length)
        {
            String nextArg = _arguments[_optIndex];

            // The index was moved forward to look at the next string, and it is moved back
            // whenever that string is not taken, because getopt adds one for the option itself. A
            // null from validate means the string was not taken.
            if (currLongOpt.getHasArg() == 0)
            {
                // If no args... don't allow one.
                _optArg = null;
                // Do not consume the next string
                _optIndex--;
            } else {
                // If argument allowed (and there is one): so what, just return what you found.
                _optArg = trimArgument(currLongOpt.validate(nextArg));
                // Do not consume the next string if it was not accepted as argument
                if (_optArg == null) { _optIndex--; }
            }
            return currLongOpt.getVal();
        } else // There is no more argument
        {
            // You _may_ not have an argument
            _optArg = null;
            _optIndex--;
            // A getHasArg() of 1 throws when no argument is left. Any other value returns the
            // option without an argument.
            if (currLongOpt.getHasArg() == 1)
            {
                throw new IllegalArgumentException("\"" + currLongOpt.getName() + "\" requires argument");
            } else {
                // Return because it is allowed
                return currLongOpt.getVal();
            }
        }

    }



    /**
     * Strips one pair of surrounding double quotes, so "\"a b\"" gives "a b". A lone quote is kept
     * because the length must be at least 2.
     */
    private String trimArgument(String arg) {
        if (arg != null && arg.length() >= 2 && arg.charAt(0) == '"' && arg.charAt(arg.length()-1) == '"') {
             return arg.substring(1, arg.length()-1);
        }
        else {
            return arg;
        }

    }


}
