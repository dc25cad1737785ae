package com.dranevia.matrimony;

/**
 * One inbox row as omm_inbox.php lists it. The inbox list fills it by the server's field names
 * (tImg, desc, vType, vTime, lastAction, isMsgViewed); the inbox adapter reads the same fields as
 * image url, message, type, time, response and read status.
 */
public class InboxItem {

    private String tImg;
    private String desc;
    private String pId;
    private String vType;
    private String tStamp;
    private String vTime;
    private String lastAction;
    private String isMsgViewed;

    public void setTImg(String tImg) {
        this.tImg = tImg;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public void setVType(String vType) {
        this.vType = vType;
    }

    public void setTStamp(String tStamp) {
        this.tStamp = tStamp;
    }

    public void setVTime(String vTime) {
        this.vTime = vTime;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public void setIsMsgViewed(String isMsgViewed) {
        this.isMsgViewed = isMsgViewed;
    }

    public String getPId() {
        return pId;
    }

    public String getLastAction() {
        return lastAction;
    }

    public String getImageUrl() {
        return tImg;
    }

    public String getMessage() {
        return desc;
    }

    public String getType() {
        return vType;
    }

    public String getTime() {
        return vTime;
    }

    public String getResponse() {
        return lastAction;
    }

    public String getReadStatus() {
        return isMsgViewed;
    }
}
