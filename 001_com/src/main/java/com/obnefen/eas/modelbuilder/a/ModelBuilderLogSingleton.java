/*
 * Holds one process-wide ModelBuilderLog into which separate logs are merged. init must run before
 * getInstance, which otherwise returns null. Calling init again replaces the instance and discards
 * everything collected so far.
 */
package com.obnefen.eas.modelbuilder.a;

public class ModelBuilderLogSingleton extends ModelBuilderLog {
  private static ModelBuilderLogSingleton instance = null;

  private ModelBuilderLogSingleton() {
    super();
  }

  public static boolean initialized() {
      if (instance != null) {
          return true;
      }
      else {
          return false;
      }
  }

  public static void init() {
    instance = new ModelBuilderLogSingleton();
  }

  public static ModelBuilderLogSingleton getInstance() {
    return instance;
  }

  /**
   * Appends the other log's entries in their current order and leaves that log unchanged.
   * Collecting the same log twice duplicates its entries.
   */
  public void collect(ModelBuilderLog log) {
    errors.addAll(log.errors);
    warnings.addAll(log.warnings);
  }

  /**
   * Returns a new typed array snapshot, so later additions to the log do not change it.
   */
  public ValidationMessage[] getAllErrors() {
    ValidationMessage[] errs = new ValidationMessage[errors.size()];
    errors.toArray(errs);
    return errs;
  }

  public ValidationWarning[] getAllWarnings() {
    ValidationWarning[] warns = new ValidationWarning[warnings.size()];
    warnings.toArray(warns);
    return warns;
  }
}
