/*
 * Dagger component interface that hands out the BootstrapCli, built from the ServicesModule and
 * AppModule bindings under singleton scope.
 */
package net.sollatro.oce.services;

import dagger.Component;

import javax.inject.Singleton;

import net.sollatro.oce.clients.BootstrapCli;
import net.sollatro.oce.modules.AppModule;
import net.sollatro.oce.modules.ServicesModule;

@Singleton
@Component(modules = {ServicesModule.class, AppModule.class})
public interface Clients {

    BootstrapCli bootstrapClient();
}
