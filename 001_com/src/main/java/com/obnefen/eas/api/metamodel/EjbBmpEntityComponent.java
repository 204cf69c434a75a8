package com.obnefen.eas.api.metamodel;

public interface EjbBmpEntityComponent extends EjbEntityComponent {
}
