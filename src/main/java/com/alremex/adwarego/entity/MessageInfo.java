/*
 * Serializable data holder for one chat message. Its sender, recipient, session id, type, content
 * and creation time are all kept as strings.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * @Description: 消息对应实体类
 */
public class MessageInfo implements Serializable{

    public String messageId;
    public String senderId;
    public String recipientId;
    public String messageType;
    public String createTime;
    public String isDelete;
    public String messageContext;
    public String sessionId;

}
