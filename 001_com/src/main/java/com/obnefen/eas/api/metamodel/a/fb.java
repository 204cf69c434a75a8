/*
 * Keeps a mail sender address and a mail host as two mutable strings with matching getters and
 * setters, and lets a visitor process it through accept, which calls the visitor's visit overload
 * for this type.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

import org.apache.log4j.Category;

public class fb extends a implements MailResourceConf {

	private static final Category log = Category.getInstance(fb.class.getName());

	protected String mailFrom;
	protected String mailHost;

	@Override
	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	@Override
	public String getMailFrom() {
		return mailFrom;
	}

	@Override
	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	@Override
	public String getMailHost() {
		return mailHost;
	}
	
	public void accept(MetaModelVisitor v) {
		v.visit(this);
	}
}
