/*
 * Chat list entry that serves ChatKit's dialog interface from plain fields: id, title, an image
 * string or a drawable resource, users, last message, unread count and country. The two
 * constructors fill different subsets of these fields, and setLastMessage rebuilds any incoming
 * message into this package's ChatMessage and ChatUser types.
 */
package com.drarolin.lbi.chat.models;

import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.List;

public class ConversationListItem implements IDialog {
    private String id;
    private String image;
    private String title;
    private List<ChatUser> users;
    private ChatMessage lastMessage;
    private int unreadCount;
    private Integer drawableImage;
    private String country;

    /**
     * Leaves every reference field null and unreadCount at 0.
     */
    public ConversationListItem() {

    }

    /**
     * Remote-image constructor: drawableImage stays null.
     */
    public ConversationListItem(
            String id,
            String image,
            String title,
            String country,
            List<ChatUser> users,
            ChatMessage lastMessage,
            int unreadCount
    ) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.country = country;
    }

    /**
     * Drawable-image constructor: image and country stay null, so getDialogPhoto returns null for
     * items built here unless nothing else sets image.
     */
    public ConversationListItem(
            String id,
            Integer drawableImage,
            String title,
            List<ChatUser> users,
            ChatMessage lastMessage,
            int unreadCount
    ) {
        this.id = id;
        this.drawableImage = drawableImage;
        this.title = title;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    public void setDrawableImage(Integer drawableImage) {
        this.drawableImage = drawableImage;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return image;
    }

    @Override
    public String getDialogName() {
        return title;
    }

    @Override
    public List<? extends IUser> getUsers() {
        return users;
    }

    @Override
    public IMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(IMessage message) {
        // Copies id, text, user id, name, avatar and creation date into new objects, so the stored
        // message is a ChatMessage whatever IMessage type is passed; a null message or null user
        // throws NullPointerException.
        IUser user = message.getUser();
        this.lastMessage = new ChatMessage(message.getId(), message.getText(), new ChatUser(user.getId(), user.getName(), user.getAvatar()), message.getCreatedAt());
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
