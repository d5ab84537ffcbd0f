/*
 * Holds analytics settings as a mutable bean: a long timestamp in analyticsConfigTimestmap and a
 * LogAnalyticsConfig reference, each read and written through its own accessor with no checks. The
 * no-argument constructor leaves the timestamp at 0 and the reference null.
 */
package com.fenvetra.ee.controller.api.dto;

@ProtoMessage(enabled = true)
public class AnalyticsConfig implements SingularitySerializable {

   private static final long serialVersionUID = 1L;
   
   private long analyticsConfigTimestmap;
   
   private LogAnalyticsConfig logAnalyticsConfig;

   public AnalyticsConfig() {
      
   }

   public long getAnalyticsConfigTimestmap() {
      return analyticsConfigTimestmap;
   }

   public void setAnalyticsConfigTimestmap(long analyticsConfigTimestmap) {
      this.analyticsConfigTimestmap = analyticsConfigTimestmap;
   }

   public LogAnalyticsConfig getLogAnalyticsConfig() {
      return logAnalyticsConfig;
   }

   public void setLogAnalyticsConfig(LogAnalyticsConfig logAnalyticsConfig) {
      this.logAnalyticsConfig = logAnalyticsConfig;
   }
   
   
}
