package org.welvelix.analytics;

/** Stand-in for the platform's analytics: each record is one line of the standard output. */
public class AnalyticsUtils {

  private AnalyticsUtils() {
  }

  public static void addStatisticData(StatisticData data) {
    System.out.println("analytics module=" + data.getModule() + " operation=" + data.getOperation() + " user=" // NOSONAR
        + data.getUserId() + " " + data.getParameters());
  }
}
