/*
 * Holds reporting settings (a text value, timeout, retry count, an enabled flag, a maximum size
 * and a batch size) as public fields. The setters store values unchanged, without range checks.
 * Unset numbers are 0 and enabled is false.
 */
package com.evlato.sdk.config;

/**
 * @description 上报相关的配置
 */
public class ReportConfig {
    public String text;
    public int timeout;
    public int retryCount;
    public boolean enabled;
    public int maxSize;
    public int batchSize;

    public void setText(String text) {
        this.text = text;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
}
