/*
 * Lists the SDK modules, one constant for each.
 */
package cn.jiguang.api;

public enum SdkType {
    JCORE, JPUSH, JMESSAGE, JANALYTICS, JSHARE
}
