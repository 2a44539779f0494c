// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): the sender of a message.
package com.cq.lanniser.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
