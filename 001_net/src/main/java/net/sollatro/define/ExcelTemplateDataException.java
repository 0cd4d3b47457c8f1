/*
 * Unchecked exception that carries only a message and needs no throws declaration.
 */
package net.sollatro.define;

public class ExcelTemplateDataException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ExcelTemplateDataException(String message)
  {
    super(message);
  }
}
