/*
 * Models one chat message: send time, content, content type, client id, unique id, avatar, sender
 * name, status, image URL and an int id, plus transfer progress fields. The six-argument
 * constructor fills the first six; the rest keep defaults until their setters run. getProgress
 * derives a whole percentage from currentSize and totalSzie, apart from the stored percent.
 */
package com.bridevio.imall.bean;

/**
 * 消息对象 </br>
 */
public class Message {
  /**文本消息**/
  public static int TYPE_TEXT = 0;

  /**图片消息**/
  public static int TYPE_IMAGE = 1;
  /**语音消息**/
  public static int TYPE_VOICE = 2;

  /**文件消息**/
  public static int TYPE_FILE = 3;

  /**商品消息**/
  public static int PRODUCT = 4;

  /**小提示消息**/
  public static int MIDDLE_NOTICE = 5;
  private long sendTime;

  private String MsgContent;

  /**
   * Compared against the type constants above, 0 through 5; no check keeps it in that range.
   */
  private int contentType;

  private String client_id;

  private String uniqueID;

  private String avater;

  private String senderName;

  private int status;

  private String imgurl;

  private int id;

  public String getImgurl() {
    return imgurl;
  }

  public void setImgurl(String imgurl) {
    this.imgurl = imgurl;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getSenderName() {
    return senderName;
  }

  public void setSenderName(String senderName) {
    this.senderName = senderName;
  }

  public Message() {

  }

  /**
   * Sets six fields; status, id, imgurl, senderName and all progress fields keep their default
   * values.
   */
  public Message(long paramSendTime, String paramMsgContent, int paramContentType, String client_id, String uniqueID, String avater) {
    this.sendTime = paramSendTime;
    this.MsgContent = paramMsgContent;
    this.contentType = paramContentType;
    this.client_id = client_id;
    this.uniqueID = uniqueID;
    this.avater = avater;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public void setUniqueID(String uniqueID) {
    this.uniqueID = uniqueID;
  }

  public int getContentType() {
    return contentType;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  public String getAvater() {
    return avater;
  }

  public void setAvater(String avater) {
    this.avater = avater;
  }

  public String getClient_id() {
    return client_id;
  }

  public void setClient_id(String client_id) {
    this.client_id = client_id;
  }

  public long getSendTime() {
    return sendTime;
  }

  public void setSendTime(long paramSendTime) {
    this.sendTime = paramSendTime;
  }

  public String getMsgContent() {
    return MsgContent;
  }

  public void setMsgContent(String paramMsgContent) {
    this.MsgContent = paramMsgContent;
  }

  /**
   * percent is stored on its own and is not updated by getProgress or the size setters.
   */
  private int percent;

  private long currentSize;

  private long totalSzie;

  public int getPercent() {
    return percent;
  }

  public void setPercent(int percent) {
    this.percent = percent;
  }

  public long getCurrentSize() {
    return currentSize;
  }

  public void setCurrentSize(long currentSize) {
    this.currentSize = currentSize;
  }

  public long getTotalSzie() {
    return totalSzie;
  }

  public void setTotalSzie(long totalSzie) {
    this.totalSzie = totalSzie;
  }

  /**
   * Multiplies in long before dividing and truncates, so 512 of 2048 gives 51200 / 2048 = 25; a
   * total of zero or less returns 0 instead of dividing by zero.
   */
  public int getProgress() {
    return totalSzie <= 0 ? 0 : (int) (currentSize * 100 / totalSzie);
  }


}
