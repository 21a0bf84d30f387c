/*
 * Injects a HiltWorkerFactory into App's mWorkerFactory field. injectMembers pulls a value from
 * the provider on each call and passes it to the static setter, which callers can also use
 * directly.
 */
package com.obsatix.kindertap.configurations;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<HiltWorkerFactory> mWorkerFactoryProvider;

  public App_MembersInjector(Provider<HiltWorkerFactory> mWorkerFactoryProvider) {
    this.mWorkerFactoryProvider = mWorkerFactoryProvider;
  }

  public static MembersInjector<App> create(Provider<HiltWorkerFactory> mWorkerFactoryProvider) {
    return new App_MembersInjector(mWorkerFactoryProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectMWorkerFactory(instance, mWorkerFactoryProvider.get());
  }

  public static void injectMWorkerFactory(App instance, HiltWorkerFactory mWorkerFactory) {
    instance.mWorkerFactory = mWorkerFactory;
  }
}
