package com.obnefen.eas.api.metamodel;

public interface EjbBmpEntityComponent extends com.obnefen.eas.api.metamodel.EjbEntityComponent {
}
