/*
 * Backs a chat list capped at 200 messages and builds each row from a ChatMessage according to its
 * type. addMessage appends a message, dropping the oldest once the cap is reached, then refreshes
 * the list and notifies the registered MessageAddedListeners. getView dispatches on
 * ChatMessage.type to one builder per type. Text rows pass taps to the parent view through
 * ViewGroupClickListener. Gift rows bind an ImageTextSpannable whose images load asynchronously
 * and report back through MessageTextListener. Share rows wire a copy button to
 * ShareClickListener. The messages and listeners lists are public and shared with callers.
 */
package app.room.chat.adapter;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.room.chat.model.ChatMessage;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.text.MessageBody;
import app.sdk.resource.AppResHelper;
import app.ui.viewholder.ViewHolder;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * Upper bound on stored messages; addMessage removes index 0 when the list has exactly this
     * many entries.
     */
    private static final int MAX_MESSAGE_COUNT = 200;

    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * Held weakly so that registering does not keep a listener alive, and cleared references are
     * skipped during notification. Stays null until a caller assigns a list.
     */
    public ArrayList<WeakReference<MessageAddedListener>> listeners;
    /**
     * Notifications go out only while this is true, even when listeners are registered.
     */
    public boolean listenersEnabled = false;

    public ChatAdapter() {
        CLog.i("TAG_ROOM_MSG", "ChannelMessageAdapter create");
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public ChatMessage getMessageAt(int position) {
        return messages.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Type values are used directly as view type ids, so the count must exceed the largest of
        // them, TYPE_SHARE (16); ChatMessage.TYPE_COUNT is 17.
        return ChatMessage.TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        return message.type;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        ChatMessage message = getMessageAt(position);
        // Each builder re-reads the message by position and gets a holder for its own layout from
        // convertView and parent.
        switch (message.type) {
            case ChatMessage.TYPE_GIFT:
                view = generateGiftView(convertView, parent, position);
                break;
            case ChatMessage.TYPE_TEXT:
                view = genrateTextView(convertView, parent, position);
                break;
            case ChatMessage.TYPE_SYSTEM:
                view = generateSystemMessageView(convertView, parent, position);
                break;

            case ChatMessage.TYPE_SHARE:
                view = generateShareView(convertView, parent, position);
                break;
        }
        return view;
    }

    private View genrateTextView(View convertView, final ViewGroup parent, final int position) {
        ViewHolder holder = ViewHolder.getHolder(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
        final ChatMessage message = messages.get(position);
        final TextView tvMessage = (TextView) holder.findView(R.id.tv_message);
        final MessageBody body = message.body;
        if (body != null) {
            final ImageTextSpannable msgSpan = body.spannable;
            if (msgSpan != null) {
                tvMessage.setText(msgSpan);
                // A tap on the message text is handed on to the parent list view through
                // performClick.
                tvMessage.setOnClickListener(new ViewGroupClickListener(this, parent));
            }
        }
        return holder.itemView;
    }

    private View generateGiftView(View convertView, final ViewGroup parent, final int position) {
        ViewHolder holder = ViewHolder.getHolder(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
        final ChatMessage message = messages.get(position);
        final TextView tvMessage = (TextView) holder.findView(R.id.tv_message);
        // For TYPE_GIFT, giftText must be a non-null ImageTextSpannable, or this cast or the
        // bindView call below throws.
        final ImageTextSpannable msgSpan = (ImageTextSpannable) message.giftText;
        tvMessage.setMinHeight(AppResHelper.getDimensionPixelOffset(R.dimen.ccrlsdk_game_room_chat_item_gift_min_height));
        // No adapter is passed, so image loads never refresh the list here. Instead,
        // MessageTextListener stores the finished span on the message and shows it in this
        // TextView once every image has arrived.
        msgSpan.bindView(tvMessage, null, new MessageTextListener(this, message, tvMessage));
        // Lets clickable spans inside the gift text respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        return holder.itemView;
    }

    private View generateSystemMessageView(View convertView, final ViewGroup parent, final int position) {
        ViewHolder holder = ViewHolder.getHolder(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_message);
        final ChatMessage message = messages.get(position);
        if (null != message) {
            final TextView tvMessage = (TextView) holder.findView(R.id.tv_message);
            final Spanned messageText = message.messageText;
            if (null != messageText && null != tvMessage) {
                tvMessage.setText(messageText);
            }
            tvMessage.setMinHeight(AppResHelper.getDimensionPixelOffset(R.dimen.ccrlsdk_game_room_chat_item_min_height));
        }
        return holder.itemView;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View generateShareView(View convertView, final ViewGroup parent, final int position) {
        ViewHolder holder = ViewHolder.getHolder(parent.getContext(), convertView, parent, R.layout.ccrlsdk_list_item_game_channel_share_msg);
        final ChatMessage message = messages.get(position);
        final TextView tvMessage = (TextView) holder.findView(R.id.tv_message);

        // Share messages must carry a non-null body; the row shows its plain text, not the
        // spannable.
        tvMessage.setText(message.body.text);
        TextView btn = (TextView) holder.findView(R.id.tv_copy);
        btn.setOnClickListener(new ShareClickListener(this));

        return holder.itemView;
    }

    public void addMessage(ChatMessage message) {
        // Example: with 200 messages stored, adding one removes the oldest first, so the count
        // stays at 200.
        if (messages.size() == MAX_MESSAGE_COUNT) {
            this.messages.remove(0);
        }
        messages.add(message);
        // The list is refreshed before any listener runs, so listeners already see the new message
        // in the adapter.
        notifyDataSetChanged();
        if (this.listeners != null && this.listeners.size() > 0 && this.listenersEnabled) {
            for (WeakReference<MessageAddedListener> listener : this.listeners) {
                if (listener != null) {
                    MessageAddedListener messageListener = listener.get();
                    if (messageListener != null) {
                        messageListener.onMessageAdded();
                    }
                }
            }
        }
    }

    public interface MessageAddedListener {
        void onMessageAdded();
    }
}
