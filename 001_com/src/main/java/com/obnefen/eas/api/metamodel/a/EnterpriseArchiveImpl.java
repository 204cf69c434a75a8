package com.obnefen.eas.api.metamodel.a;

public class EnterpriseArchiveImpl extends com.obnefen.eas.api.metamodel.a.J2EEModuleBase implements com.obnefen.eas.api.metamodel.EnterpriseArchive {
}
