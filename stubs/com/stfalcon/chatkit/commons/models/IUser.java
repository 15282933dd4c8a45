// Stand-in for chatkit (no registry here serves it): the author of a message as the list shows it.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
