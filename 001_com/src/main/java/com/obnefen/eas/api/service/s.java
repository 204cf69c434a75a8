package com.obnefen.eas.api.service;

public interface s {
}
