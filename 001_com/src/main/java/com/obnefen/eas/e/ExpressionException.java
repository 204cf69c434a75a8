/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package com.obnefen.eas.e;

public class ExpressionException extends RuntimeException
{
  public ExpressionException()
  {
  }

  public ExpressionException(String message)
  {
    super(message);
  }
}
