package com.obnefen.util;

/** A job that a thread pool ({@link i}) runs. */
public interface h {

    public void execute();
}
