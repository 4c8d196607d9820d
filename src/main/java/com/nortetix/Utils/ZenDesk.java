package com.nortetix.Utils;

import android.content.Context;

import com.nortetix.Class.User;
import com.zendesk.chat.Chat;

public class ZenDesk {

    /**
     * Opens the support chat for the signed-in user (empty name and email when nobody is signed in).
     */
    public static void startChat(Context context) {
        Chat.start(context, User.fullName(), User.email);
    }
}
