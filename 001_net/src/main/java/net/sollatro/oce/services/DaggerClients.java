/*
 * Implements Clients by wiring one provider per service, each wrapped in DoubleCheck so that it
 * creates its object at most once per component and reuses it afterwards. initialize builds the
 * providers in dependency order. ExcelService feeds both DefineService and ValidationService, and
 * DefineService feeds ConverterService. Define, Converter, Validation and Json together feed
 * BootstrapCli. Because the same ExcelService provider is passed to both of its consumers, they
 * share one instance within a component.
 */
package net.sollatro.oce.services;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.sollatro.oce.clients.BootstrapCli;
import net.sollatro.oce.modules.AppModule;
import net.sollatro.oce.modules.AppModule_ProvidesCommunityCLIFactory;
import net.sollatro.oce.modules.ServicesModule;
import net.sollatro.oce.modules.ServicesModule_ProvideExcelServiceFactory;
import net.sollatro.oce.modules.ServicesModule_ProvideJsonServiceFactory;
import net.sollatro.oce.modules.ServicesModule_ProvidesConverterServiceFactory;
import net.sollatro.oce.modules.ServicesModule_ProvidesDefineServiceFactory;
import net.sollatro.oce.modules.ServicesModule_ProvidesValidationServiceFactory;

public final class DaggerClients implements Clients {
  private Provider<ExcelService> provideExcelServiceProvider;

  private Provider<DefineService> providesDefineServiceProvider;

  private Provider<ConverterService> providesConverterServiceProvider;

  private Provider<ValidationService> providesValidationServiceProvider;

  private Provider<JsonService> provideJsonServiceProvider;

  private Provider<BootstrapCli> providesCommunityCLIProvider;

  private DaggerClients(Builder builder) {
    // Checked only when assertions are enabled.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shorthand for builder().build(), since no module instance is needed to assemble the graph.
   */
  public static Clients create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters here: each provider must be assigned before it is passed to a factory that
    // depends on it, otherwise that factory would receive null.
    this.provideExcelServiceProvider =
        DoubleCheck.provider(ServicesModule_ProvideExcelServiceFactory.create());
    this.providesDefineServiceProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesDefineServiceFactory.create(provideExcelServiceProvider));
    this.providesConverterServiceProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesConverterServiceFactory.create(providesDefineServiceProvider));
    this.providesValidationServiceProvider =
        DoubleCheck.provider(
            ServicesModule_ProvidesValidationServiceFactory.create(provideExcelServiceProvider));
    this.provideJsonServiceProvider =
        DoubleCheck.provider(ServicesModule_ProvideJsonServiceFactory.create());
    this.providesCommunityCLIProvider =
        DoubleCheck.provider(
            AppModule_ProvidesCommunityCLIFactory.create(
                providesDefineServiceProvider,
                providesConverterServiceProvider,
                providesValidationServiceProvider,
                provideJsonServiceProvider));
  }

  @Override
  public BootstrapCli bootstrapClient() {
    // Repeated calls on the same component return the same BootstrapCli because its provider is
    // memoized.
    return providesCommunityCLIProvider.get();
  }

  public static final class Builder {
    private Builder() { }

    public Clients build() {
      return new DaggerClients(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder servicesModule(ServicesModule servicesModule) {
      // The module is only null-checked and then discarded; the factories used in initialize take
      // no module instance, so passing one changes nothing.
      Preconditions.checkNotNull(servicesModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
