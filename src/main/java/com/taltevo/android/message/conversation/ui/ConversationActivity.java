/*
 * Opens the conversation screen: actionConversation puts the type and id into extras under
 * KEY_TYPE and KEY_ID and adds the caller's flags. Those flags must include FLAG_ACTIVITY_NEW_TASK
 * when the context is not an activity.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ConversationActivity extends Activity {

    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ID = "key_id";

    public static void actionConversation(Context context, int type, long id, int flags) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_ID, id);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
