/*
 * Emits Java source that invokes a fragment through a getter whose name is get followed by
 * StringUtil.capitalize of the fragment name. When var is set, the output is captured in a
 * StringWriter and stored as a String attribute in the chosen scope. When only varReader is set,
 * the captured text is stored wrapped in a StringReader. Otherwise a plain invoke(null) is
 * generated, and var wins when both are given.
 */
package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;
import com.obnefen.util.StringUtil;

import javax.servlet.jsp.PageContext;

public class InvokeNode extends AbstractGenerator {
    protected String fragment;
    protected String var;
    protected String varReader;
    protected int scope;

    public InvokeNode(IndentingPrintWriter parent, String fragment, String var, String varReader, int scope) {
        super(parent);
        this.fragment = fragment;
        this.var = var;
        this.varReader = varReader;
        this.scope = scope;
    }

    public void generate(boolean ignored) {
        // Text of the getter call printed before each .invoke(...).
        String getAttribute = "get" + StringUtil.capitalize(fragment) + "()";
        String scopeString = null;
        // Maps the int scope to the source name of the matching PageContext constant; any other
        // value leaves scopeString null, and that null is what gets printed into the setAttribute
        // call.
        if (scope == PageContext.PAGE_SCOPE) scopeString = "PageContext.PAGE_SCOPE";
        else if (scope == PageContext.REQUEST_SCOPE) scopeString = "PageContext.REQUEST_SCOPE";
        else if (scope == PageContext.SESSION_SCOPE) scopeString = "PageContext.SESSION_SCOPE";
        else if (scope == PageContext.APPLICATION_SCOPE) scopeString = "PageContext.APPLICATION_SCOPE";

        // The fragment is invoked into a temporary StringWriter whose content is stored as the attribute
        if (var != null) {
            println("{");
            incr();
            // The surrounding braces scope _jspTempWriter, so two invocations generated into one
            // method do not declare the same variable twice.
            println("StringWriter _jspTempWriter = new StringWriter();");
            print(getAttribute);
            println(".invoke(_jspTempWriter);");
            print("pageContext.setAttribute(\"");
            print(var);
            print("\", _jspTempWriter.toString(), ");
            print(scopeString);
            println(");");
            decr();
            println("}");
        } else if (varReader != null) {
            println("{");
            incr();
            println("StringWriter _jspTempWriter = new StringWriter();");
            print(getAttribute);
            println(".invoke(_jspTempWriter);");
            print("pageContext.setAttribute(\"");
            print(varReader);
            print("\", new StringReader(_jspTempWriter.toString()), ");
            print(scopeString);
            println(");");
            decr();
            println("}");
        } else {
            print(getAttribute);
            // Under the JSP fragment API, a null writer sends the fragment's output to the current
            // JspWriter.
            println(".invoke(null);");
        }
    }
}
