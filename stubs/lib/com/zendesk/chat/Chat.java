// Plain stand-in for the Zendesk chat SDK behind Utils/ZenDesk (a hosted support-chat service that is not rebuilt
// here, and its SDK is not served): it opens no chat, but says in a plain dialog that live chat is not reachable
// here, with the name and email it was handed.
package com.zendesk.chat;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Chat {

    public static void start(Context context, String name, String email) {
        new AlertDialog.Builder(context)
                .setTitle("Live chat")
                .setMessage("Live chat is not reachable here.\n\nName: " + name + "\nEmail: " + email)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
