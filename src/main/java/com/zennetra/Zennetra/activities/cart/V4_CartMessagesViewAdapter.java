/*
 * Shows a list of V4_CartMessage rows, with getItemViewType mapping each message's error flag to a
 * layout. View type 0 inflates the error layout and any other type the warning layout. Both
 * layouts need a message_text view, which the holder finds once. updateMessages swaps the list and
 * rebinds every row.
 */
package com.zennetra.Zennetra.activities.cart;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;

import java.util.List;

public class V4_CartMessagesViewAdapter extends RecyclerView.Adapter<V4_CartMessagesViewAdapter.CartMessagesViewHolder> {

    List<V4_CartMessage> mMessages;

    public V4_CartMessagesViewAdapter(List<V4_CartMessage> messages) {
        mMessages = messages;
    }

    @Override
    public CartMessagesViewHolder onCreateViewHolder(final ViewGroup parent, int viewTpye) {
        // Type 0 comes from getItemViewType for messages flagged as errors; type 1 falls through
        // to the default branch.
        switch (viewTpye){
            case 0:
                    return new CartMessagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_cart_error_message, parent, false));
            default:
                    return new CartMessagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_cart_warning_message, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(CartMessagesViewHolder viewHolder, int position) {
        V4_CartMessage message = mMessages.get(position);

        // A null or empty message clears the holder's text.
        if(message.getMessage() != null && !message.getMessage().isEmpty()) {
            viewHolder.message.setText(message.getMessage());
        } else {
            // Clearing matters because holders are recycled and would otherwise keep the previous
            // row's text.
            viewHolder.message.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {

        //TODO: Add an ENUM to define type
        V4_CartMessage message = mMessages.get(position);

        if (message.isError()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Replaces the list by reference rather than copying it, then rebinds every row.
     */
    public void updateMessages(List<V4_CartMessage> messages) {
        mMessages = messages;
        notifyDataSetChanged();
    }


    public class CartMessagesViewHolder extends RecyclerView.ViewHolder {

        public TextView message;

        public CartMessagesViewHolder(View itemView) {
            super(itemView);

            message = (TextView)itemView.findViewById(R.id.message_text);
        }
    }
}
