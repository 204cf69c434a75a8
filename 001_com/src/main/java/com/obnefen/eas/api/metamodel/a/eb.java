/*
 * Holds the settings of one JSP property group as plain mutable fields: a URL pattern, EL and
 * scripting switches, a page encoding, prelude and coda lists and a forced input type. Each field
 * is written by a setter and read back by its getter, and accept hands the object to the visitor's
 * matching visit overload.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

public class eb extends a implements JSPPropertyGroup {

	String urlPattern;

	boolean elDisabled;
	boolean scriptingDisabled;
	String pageEncoding;
	String[] preludes;
	String[] codas;
	String forcedInputType;
	
	public eb() {}

	public void setURLPattern(String _urlPattern) { urlPattern = _urlPattern; }
	public String getURLPattern() { return urlPattern; }

	public void setELDisabled(boolean _elDisabled) { elDisabled = _elDisabled; }
	public boolean isELDisabled() { return elDisabled; }

	public void setScriptingDisabled(boolean _scriptingDisabled) { scriptingDisabled = _scriptingDisabled; }
	public boolean isScriptingDisabled() { return scriptingDisabled; }

	public void setPageEncoding(String _pageEncoding) { pageEncoding = _pageEncoding; }
	public String getPageEncoding() { return pageEncoding; }

	/**
	 * The array is stored by reference, not copied, so later changes by the caller show through
	 * getPreludes; setCodas behaves the same way.
	 */
	public void setPreludes(String[] _preludes) { preludes = _preludes; }
	public String[] getPreludes() { return preludes; }

	public void setCodas(String[] _codas) { codas = _codas; }
	public String[] getCodas() { return codas; }

	public void setForcedInputType(String _forcedInputType) { forcedInputType = _forcedInputType; }
	@Override
	public String getForcedInputType() { return forcedInputType; }
	
	public void accept(MetaModelVisitor v) {
		v.visit(this);
	}
}
