// Stand-in for the Adjust attribution SDK's attribution record (the fields the app reads).
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
