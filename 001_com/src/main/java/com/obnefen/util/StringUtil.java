package com.obnefen.util;

import java.util.ArrayList;

/** A class with utility methods for handling Strings. 
  */
public class StringUtil {
  
  /** Capitalizes S. */
  public static String capitalize (String s) {
    StringBuffer b = new StringBuffer(s);
    // An empty s throws StringIndexOutOfBoundsException here. Only the first character changes,
    // e.g. "fOO" becomes "FOO".
    b.setCharAt(0, Character.toUpperCase(s.charAt(0)));
    return b.toString();
  }
  
  /** Join the strings in <code>elems</code> by putting <code>separator</code> between
    * two subsequent members in <code>elems</code>.
    */
  public static String join (String[] elems, String separator) {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < elems.length; i++) { 
      result.append(elems[i]);
      // The separator goes only between elements, e.g. {"a","b","c"} with "," gives "a,b,c". An
      // empty array gives "".
      if (i < elems.length-1) 
        result.append(separator);
    }
    return result.toString();
  }
  
  /** Splits user-specified string into tokens on <code>splitChar</code> symbols.
    * Tokens containing no characters are kept.
    */
  public static String[] split (String arg, char splitChar) {
    ArrayList result = new ArrayList(8);
    int spacePos = -1;
    String rest = arg;
    // Empty tokens are kept, e.g. "a,,b," split on ',' gives {"a","","b",""}.
    while ((spacePos=rest.indexOf(splitChar))!=-1) {
      String token = rest.substring(0,spacePos);
      result.add(token);
      rest = rest.substring(spacePos+1);
    }
    // The text after the last separator is always added, so the result has at least one element;
    // "" gives {""}.
    result.add(rest);
    String split[] = new String[result.size()];
    result.toArray(split);
    return split;
  }

  /** Replaces all occurrences of <code>pattern</code> in <code>orig</code> with
    * <code>replace</code>.  
    */
  public static String replace (String orig, String pattern, String replace) {
    int begIndex = 0;
    StringBuffer result = new StringBuffer();
    int replaceIndex;
    while ((replaceIndex=orig.indexOf(pattern, begIndex))!=-1) {
      result.append(orig.substring(begIndex, replaceIndex));
      result.append(replace);
      // The search resumes after the match, so inserted text is never rescanned. For example,
      // "aaa" with pattern "aa" replaces once.
      begIndex = replaceIndex+pattern.length();
    }
    result.append(orig.substring(begIndex));
    return result.toString();
  }
  
}
