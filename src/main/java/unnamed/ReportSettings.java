/*
 * Holds the report-interval setting key bound to accumulated report intervals.
 */
package unnamed;

public abstract class ReportSettings {
    public static final DisplayModeKey REPORT_INTERVAL_KEY = new DisplayModeKey(SettingKind.ACCUMULATED_REPORT_INTERVALS, "goovis.report-interval-ms");
}
