/*
 * Describes one page report: it inherits the device, app and role fields that BaseReportInfo fills
 * in at construction and adds VIP level, session duration, an access token and page content.
 */
package com.evlato.sdk.message;

import com.google.gson.annotations.SerializedName;
import com.evlato.sdk.report.model.BaseReportInfo;

public class PageInfo extends BaseReportInfo {
    /**
     * vip_level
     */
    @SerializedName("vip_level")
    private Integer vipLevel;

    @SerializedName("session_duration")
    private int sessionDuration;

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    /**
     * page_content
     */
    private String pageContent;

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }


    public PageInfo() {
    }


    @Override
    public String toString() {
        // Covers only the four fields declared in this class; none of the inherited BaseReportInfo
        // values appear in the text.
        return "Page{" +
                ", vipLevel=" + vipLevel +
                ", sessionDuration=" + sessionDuration +
                ", token='" + accessToken + '\'' +
                ", pageContent='" + pageContent + '\'' +
                '}';
    }
}
