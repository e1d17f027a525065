package jp.co.fenrovex.ic.connectstation;

/**
 * One entry of the station's month list ("molst"): the month text, the newest and oldest item of
 * that month, and its image and video counts.
 */
final class MonthInfo {
    String month = null;
    long newestId = 0;
    String newestDate = null;
    long oldestId = 0;
    String oldestDate = null;
    long imageCount = 0;
    long videoCount = 0;
}
