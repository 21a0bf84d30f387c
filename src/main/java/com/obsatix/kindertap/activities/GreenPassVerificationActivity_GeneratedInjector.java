/*
 * Declares the single method through which a GreenPassVerificationActivity instance receives its
 * injected members.
 */
package com.obsatix.kindertap.activities;

public interface GreenPassVerificationActivity_GeneratedInjector {
  void injectGreenPassVerificationActivity(GreenPassVerificationActivity unusedActivity);
}
