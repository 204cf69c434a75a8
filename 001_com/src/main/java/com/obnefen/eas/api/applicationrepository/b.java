package com.obnefen.eas.api.applicationrepository;

public interface b {
}
