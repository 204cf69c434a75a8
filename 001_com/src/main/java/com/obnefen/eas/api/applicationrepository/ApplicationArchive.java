package com.obnefen.eas.api.applicationrepository;

public interface ApplicationArchive {
}
