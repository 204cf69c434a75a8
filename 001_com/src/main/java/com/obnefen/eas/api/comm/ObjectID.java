package com.obnefen.eas.api.comm;

public class ObjectID {
}
