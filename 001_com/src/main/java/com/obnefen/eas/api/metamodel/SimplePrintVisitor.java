package com.obnefen.eas.api.metamodel;

public class SimplePrintVisitor {
}
