package com.obnefen.util;

import java.util.LinkedList;

/**
 * Per thread, the stack of objects whose lifecycle call is running on it; the innermost is on
 * top.
 */
public class Q
{
    private static final ThreadLocal stacks = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new LinkedList();
        }
    };

    public static void push(Object o)
    {
        ((LinkedList) stacks.get()).addFirst(o);
    }

    /**
     * Removes and returns the top; an empty stack gives null.
     */
    public static Object pop()
    {
        LinkedList stack = (LinkedList) stacks.get();
        return stack.isEmpty() ? null : stack.removeFirst();
    }
}
