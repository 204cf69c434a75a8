package com.obnefen.eas.web.a;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.a.MetaModelFactoryCreateOperationsBase;
import com.obnefen.eas.web.a.a.PortletInstanceFactory;
import com.obnefen.eas.web.container.EasWebApplication;

/**
 * The model objects the web container runs: web applications are created as EasWebApplication
 * and portlets as PortletInstanceFactory; everything else is created as by the base class.
 */
public class MetaModelFactoryCreateOperationsImpl extends MetaModelFactoryCreateOperationsBase {

	protected final MetaModelFactory metaModelFactory;

	public MetaModelFactoryCreateOperationsImpl(MetaModelFactory metaModelFactory) {
		this.metaModelFactory = metaModelFactory;
	}

	protected MetaModelFactory getMetaModelFactory() {
		return metaModelFactory;
	}

	public WebApplication createWebApplication() {
		EasWebApplication result = new EasWebApplication();
		result.setMetaModelFactory(getMetaModelFactory());
		return result;
	}

	public PortletComponent createPortletComponent() {
		return new PortletInstanceFactory();
	}
}
