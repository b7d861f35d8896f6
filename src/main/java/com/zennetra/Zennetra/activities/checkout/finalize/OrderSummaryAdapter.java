/*
 * RecyclerView adapter that shows each product of the order summary as a card with its name,
 * quantity, unit price and image. Rows are inflated from the order summary card layout. Binding
 * reads the product at the row's position from the list the adapter was given.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.ProductListFragmentModel;
import com.zennetra.Zennetra.util.UITools;

import java.util.List;

public class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.ProductViewHolder> {
    /**
     * Held by reference, so changes to the caller's list show up only after the adapter is
     * notified.
     */
    private List<ProductListFragmentModel> products;
    private Context context;

    public OrderSummaryAdapter(Context context, List<ProductListFragmentModel> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View tempView = layoutInflater.inflate(R.layout.product_card_order_summary_details, viewGroup, false);
        return new ProductViewHolder(tempView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, int i) {
        final ProductListFragmentModel product = products.get(i);
        productViewHolder.nameView.setText(product.name);
        // The quantity fills the placeholder of a string resource; for example, a quantity of 3 is
        // formatted into that label.
        productViewHolder.quantityView.setText(context.getResources().getString(R.string.quantity_label_for_more_items_list, product.quantity));
        productViewHolder.priceView.setText(product.unitPrice);
        String url = "http:" + product.imageUrl;
        // Loaded through UITools with the product location, medium size and the product's top
        // category.
        UITools.load(context, url, productViewHolder.imageView, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM, product.topCategory);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    // Provide a reference to the views for each data item
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, quantityView, priceView;
        public ImageView imageView;

        /**
         * The four views are looked up once per holder, so binding does not search the layout
         * again.
         */
        public ProductViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            quantityView = (TextView) v.findViewById(R.id.quantity);
            priceView = (TextView) v.findViewById(R.id.price);
            imageView = (ImageView) v.findViewById(R.id.product_image);
        }
    }
}
