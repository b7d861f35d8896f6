/*
 * Turns a delivery's CartItem list into rows showing image, name, quantity, unit price and volume.
 * A stock note is added when a coded message adjusts that item. Each row's remove, add and reduce
 * controls post RemoveItemFromCartEvent, IncreaseCartItemQuantityEvent or
 * DecreaseCartItemQuantityEvent with a step of 1 on the adapter's bus. The event carries the item
 * last bound to that holder. The bus registration made in the constructor is undone in
 * onDetachedFromRecyclerView.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.DecreaseCartItemQuantityEvent;
import com.zennetra.Zennetra.events.IncreaseCartItemQuantityEvent;
import com.zennetra.Zennetra.events.RemoveItemFromCartEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Adjustment;
import com.zennetra.Zennetra.model.CodedMessage;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

public class V4_CartItemsViewAdapter extends RecyclerView.Adapter<V4_CartItemsViewAdapter.CartItemsViewHolder> {

    private Context mContext;
    private List<CartItem> mCartItems;
    /**
     * Every bind walks this list in full. V4_CartDeliveriesViewAdapter passes an empty list rather
     * than null.
     */
    private List<CodedMessage> mCodedMessages;

    /**
     * The holder's click listeners post cart events on this bus.
     */
    protected Bus mBus;


    @Inject
    public V4_CartItemsViewAdapter(Context applicationContext, List<CartItem> cartItems, List<CodedMessage> codedMessages){
        mCartItems = cartItems;
        mContext = applicationContext;
        mCodedMessages = codedMessages;

        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }


    @Override
    public CartItemsViewHolder onCreateViewHolder(final ViewGroup parent, int viewTpye) {
        return new CartItemsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder (final CartItemsViewHolder viewHolder, int position){
        CartItem item = mCartItems.get(position);

        // The placeholder comes from the top category of the item's category path and is passed to
        // UITools.load together with the image request.
        int catResId = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.getCategoryPath()) );
        UITools.load(mContext, "http:" + item.getImageUrl(), viewHolder.itemImage, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, catResId);
        viewHolder.itemName.setText(item.getProductName());
        viewHolder.quantityLabel.setText(String.valueOf(item.getQuantity()));
        viewHolder.itemPrice.setText(item.getUnitPrice());
        viewHolder.itemSize.setText(item.getVolume());
        // The click listeners are created once, in the constructor, so they read this field to
        // post whichever item the recycled holder shows now.
        viewHolder.item = item;

        // -1 means no stock limit was found for this item.
        int limitedQty = -1;

        // Only messages with code 210 are examined, and each of their adjustments is matched
        // against this item's id; if several match, the last one read wins. Example: adjustments
        // for ids 5 and 7 with current 2 and 4 give 4 for item 7 and leave other items at -1.
        for(CodedMessage message : mCodedMessages){
            if(message.code == 210){
                List<Adjustment> adjustments = message.details.adjustments;
                for(Adjustment adjustment : adjustments){
                    if(adjustment.item_id == item.getItemId()){
                        limitedQty = adjustment.current;
                    }
                }
            }
        }

        if(limitedQty != -1){
            viewHolder.quantityMessage.setVisibility(View.VISIBLE);
            // The found quantity is formatted into the limited-stock string resource.
            viewHolder.quantityMessage.setText(mContext.getString(R.string.v4_limited_stock_message, limitedQty));
        } else{
            // INVISIBLE, not GONE, keeps the row height the same with or without a note. The text
            // is cleared so a recycled holder keeps no stale note.
            viewHolder.quantityMessage.setVisibility(View.INVISIBLE);
            viewHolder.quantityMessage.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mCartItems.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);

        mBus.unregister(this);
    }

    /**
     * Finds the row's views once and wires the three cart controls; each listener reads the item
     * field at click time.
     */
    public class CartItemsViewHolder extends RecyclerView.ViewHolder {

        public ImageView itemImage;

        public TextView itemName;

        public TextView quantityLabel;

        public TextView itemPrice;

        public TextView itemSize;

        public TextView quantityMessage;

        public TextView removeItemTextLink;

        public ImageView addQtyView;
        public ImageView reduceQtyView;

        public CartItem item;

        public CartItemsViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView)itemView.findViewById(R.id.item_image);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            quantityLabel = (TextView)itemView.findViewById(R.id.quantity_label);
            itemPrice = (TextView)itemView.findViewById(R.id.item_price);
            itemSize = (TextView)itemView.findViewById(R.id.item_size);
            quantityMessage = (TextView)itemView.findViewById(R.id.quantity_messge);

            removeItemTextLink = (TextView)itemView.findViewById(R.id.remove_item_text);
            removeItemTextLink.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Nothing in this adapter changes mCartItems, so the row changes only when a
                    // new list is bound.
                    mBus.post(new RemoveItemFromCartEvent(item));

                }});

            addQtyView = (ImageView)itemView.findViewById(R.id.add_quantity);
            addQtyView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    mBus.post(new IncreaseCartItemQuantityEvent(item, 1));
                }
            });

            reduceQtyView = (ImageView)itemView.findViewById(R.id.reduce_quantity);
            reduceQtyView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    mBus.post(new DecreaseCartItemQuantityEvent(item, 1));
                }
            });
        }
    }
}
