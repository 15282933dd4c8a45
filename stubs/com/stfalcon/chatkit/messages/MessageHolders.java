// Stand-in for chatkit (no registry here serves it): keeps the holder class and layout for incoming and
// outgoing text messages and creates the holders; the holders fill the ids messageText, messageTime and
// messageUserAvatar (declared in res/values/chatkit_ids.xml).
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageHolders {

    private Class<? extends BaseMessageViewHolder> incomingHolder = IncomingTextMessageViewHolder.class;
    private int incomingLayout;
    private Class<? extends BaseMessageViewHolder> outcomingHolder = OutcomingTextMessageViewHolder.class;
    private int outcomingLayout;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingHolder = holder;
        outcomingLayout = layout;
        return this;
    }

    BaseMessageViewHolder create(ViewGroup parent, boolean outcoming, ImageLoader imageLoader) {
        Class<? extends BaseMessageViewHolder> holderClass = outcoming ? outcomingHolder : incomingHolder;
        int layout = outcoming ? outcomingLayout : incomingLayout;
        // An unset layout throws here in this stub, unlike chatkit, which falls back to its own
        // default layouts for incoming and outgoing text messages.
        if (layout == 0) {
            throw new IllegalStateException("No layout set for " + (outcoming ? "outcoming" : "incoming") + " messages");
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        BaseMessageViewHolder holder;
        try {
            java.lang.reflect.Constructor<? extends BaseMessageViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName() + "(View)", e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    /** A message row: the bubble with the text and the time. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;
        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            bubble = findByName("bubble");
            text = findByName("messageText");
            time = findByName("messageTime");
        }

        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message == null ? null : message.getText());
            }
            if (time != null) {
                time.setText(message == null || message.getCreatedAt() == null ? null
                        : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
            }
        }

        /** The library's ids live in the app's resources, so they are looked up by name. */
        @SuppressWarnings("unchecked")
        protected <T extends View> T findByName(String idName) {
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : (T) itemView.findViewById(id);
        }
    }

    /** A message from someone else, with the author's avatar. */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            userAvatar = findByName("messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            // Unlike chatkit, which hides the avatar view and skips the loader when the author has
            // no avatar url, this stub leaves the view shown and passes the url through, handing
            // the loader null when the message has no user.
            if (userAvatar != null && imageLoader != null && message != null) {
                IUser user = message.getUser();
                imageLoader.loadImage(userAvatar, user == null ? null : user.getAvatar());
            }
        }
    }

    /** A message of the signed-in sender. */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
