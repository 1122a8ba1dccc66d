/*
 * One push preference: a device with alert settings gets a message only if some entry's type
 * matches the message's source type and isAlert is "1".
 */
package com.garvalio.framework.message.domain;

public class AlertInfo {
    private String type;//推送类型
    private String isAlert;//是否接收

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsAlert() {
        return isAlert;
    }

    public void setIsAlert(String isAlert) {
        this.isAlert = isAlert;
    }
}
