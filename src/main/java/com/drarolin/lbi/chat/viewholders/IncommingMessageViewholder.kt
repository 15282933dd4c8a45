/*
 * Shows an incoming ChatMessage bubble with chatkit's stock binding, then replaces its time label.
 */
package com.drarolin.lbi.chat.viewholders

import android.view.View
import com.stfalcon.chatkit.messages.MessageHolders
import com.drarolin.lbi.base.to12HrTime
import com.drarolin.lbi.chat.models.ChatMessage

class IncommingMessageViewholder(v: View) :
    MessageHolders.IncomingTextMessageViewHolder<ChatMessage>(v) {
    override fun onBind(message: ChatMessage?) {
        super.onBind(message)
        // Runs after super.onBind so this 12-hour text wins; a null message or createdAt leaves
        // the label empty.
        time.text = message?.createdAt?.to12HrTime()
    }
}
