/*
 * Declares one method that receives a TimeTrackingActivity instance for injection.
 */
package com.obsatix.kindertap.activities;

public interface TimeTrackingActivity_GeneratedInjector {
  void injectTimeTrackingActivity(TimeTrackingActivity timeTrackingActivity);
}
