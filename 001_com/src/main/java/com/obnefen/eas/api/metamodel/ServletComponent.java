package com.obnefen.eas.api.metamodel;

public interface ServletComponent extends WebComponent {
}
