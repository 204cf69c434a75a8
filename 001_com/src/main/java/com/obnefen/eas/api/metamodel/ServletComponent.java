package com.obnefen.eas.api.metamodel;

public interface ServletComponent extends com.obnefen.eas.api.metamodel.WebComponent {
}
