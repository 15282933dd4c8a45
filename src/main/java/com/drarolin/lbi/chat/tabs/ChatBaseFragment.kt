/*
 * Open base class shared by the chat tab fragments; it adds nothing to BaseFragment.
 */
package com.drarolin.lbi.chat.tabs

import com.drarolin.lbi.base.BaseFragment

open class ChatBaseFragment : BaseFragment() {
}
