/*
 * Creates a new ValidationService on every get call, fetching its ExcelService from the held
 * provider at that moment; create is a static shorthand for the constructor.
 */
package net.sollatro.oce.services;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ValidationService_Factory implements Factory<ValidationService> {
  private final Provider<ExcelService> excelServiceProvider;

  public ValidationService_Factory(final Provider<ExcelService> excelServiceProvider) {
    assert excelServiceProvider != null;
    this.excelServiceProvider = excelServiceProvider;
  }

  @Override
  public ValidationService get() {
    return new ValidationService(excelServiceProvider.get());
  }

  public static Factory<ValidationService> create(final Provider<ExcelService> excelServiceProvider) {
    return new ValidationService_Factory(excelServiceProvider);
  }
}
