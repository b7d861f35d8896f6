/*
 * Lists cart notices in a RecyclerView, choosing an error or warning row layout from each
 * message's flag. Binding copies the text, with one known phrase rewritten to invite a tap. When a
 * store was supplied, tapping a row selects that store and opens a search filtered to it.
 */
package com.zennetra.Zennetra.activities.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.storeui.StoreToggle;
import com.zennetra.Zennetra.util.NavTools;

import java.util.List;

public class CartMessagesAdapter extends RecyclerView.Adapter<CartMessagesAdapter.MessageViewHolder> {

    private Activity activity = null;
    /**
     * May be null, in which case taps on a message do nothing.
     */
    private Store store = null;

    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView messageText;

        public MessageViewHolder(final View messageView) {
            super(messageView);
            messageText = (TextView) messageView.findViewById(R.id.message_text);

            messageText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == messageText.getId()) {
                if (store != null) {
                    StoreToggle.updateStoreSelection(true, store);
                    // The store is selected before navigating, and its id becomes the sid[] query
                    // value; for example, store 42 gives /search?sid[]=42.
                    NavTools.goToLink(activity, "/search?sid[]=" + store.getStoreId());
                }
            }
        }
    }

    private List<CartMessage> messages;

    public CartMessagesAdapter(final Activity activity, final Store store, final List<CartMessage> messages) {
        this.activity = activity;
        this.store = store;
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        final CartMessage message = messages.get(position);
        // Null or empty text leaves the view's text unchanged.
        if (message.getText() != null && !message.getText().isEmpty()) {
            holder.messageText.setText(message.getText().replace("Add more items to your cart.", "Tap here to add more items to your cart."));
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // getItemViewType returns 0 for errors. That value gets the error layout, while 1 and any
        // other value get the warning layout.
        switch (viewType) {

            case 0:  // error
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_error_message, parent, false));

            default:
            case 1:  // warning
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_warning_message, parent, false));
        }
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setMessages(final List<CartMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).isError()) {
            return 0;
        }
        return 1;
    }
}
