/*
 * Dagger members injector for GreenPassVerificationActivity. It holds a Provider for
 * HiltWorkerFactory, and each injectMembers call fetches a value and assigns it to the activity's
 * workerFactory field. The static create method builds the injector, and the static
 * injectWorkerFactory method does the field assignment on its own.
 */
package com.obsatix.kindertap.activities;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GreenPassVerificationActivity_MembersInjector implements MembersInjector<GreenPassVerificationActivity> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public GreenPassVerificationActivity_MembersInjector(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<GreenPassVerificationActivity> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new GreenPassVerificationActivity_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(GreenPassVerificationActivity instance) {
    // The provider is queried on every injection, so each activity instance receives whatever the
    // provider returns at that moment.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(GreenPassVerificationActivity instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
