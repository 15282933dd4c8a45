package com.drarolin.lbi.chat.models;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A chat message, stored under chat/conversations/<conversationId>/<id>. createdAt is transient, so
 * it is not stored: readers set it with setDate when a message is read back.
 */
public class ChatMessage implements IMessage {
    private String id;
    private String text;
    private ChatUser user;
    private transient Date createdAt;

    public ChatMessage() {
    }

    public ChatMessage(String id, String text, ChatUser user, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setDate(Date date) {
        this.createdAt = date;
    }
}
