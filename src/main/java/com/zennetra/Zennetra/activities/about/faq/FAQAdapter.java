/*
 * Adapter for the flat FAQ list that FAQActivity builds, where section headers and questions are
 * mixed in one sequence. getItemViewType returns 0 for a FAQSectionHeader and 1 for anything else;
 * onCreateViewHolder inflates the matching layout and onBindViewHolder casts the entry and holder
 * by the same type. Each question holder keeps its entry's URL, and a tap on it calls
 * FAQActivity.showFAQAnswer with that URL and the question text.
 */
package com.zennetra.Zennetra.activities.about.faq;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.FAQItem;
import com.zennetra.Zennetra.model.FAQSectionHeader;
import com.zennetra.Zennetra.model.AdapterFriendly;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.BaseViewHolder> {
    /**
     * The same list object the fragment passes in; updateData changes it in place rather than
     * swapping it.
     */
    private ArrayList<AdapterFriendly> mData;
    /**
     * Must be a FAQActivity, because the click handler casts it to one.
     */
    private Context mContext;

    public FAQAdapter(Context context, ArrayList<AdapterFriendly> faqs) {
        mData = faqs;
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this null, but getItemViewType yields only 0 or 1.
        BaseViewHolder cell = null;
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.v4_faq_section, parent, false);
                cell = new FAQSectionViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.v4_faq_item, parent, false);
                cell = new FAQCellViewHolder(itemView);
                break;
            default:
                break;
        }

        return cell;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The type is computed again from the entry, so the casts in the two init methods match
        // what the holder was created for.
        switch (getItemViewType(position)) {
            case 0:
                initFAQSection(holder, position);
                break;
            case 1:
                initFAQCell(holder, position);
                break;
            default:
                break;
        }
    }

    private void initFAQSection(BaseViewHolder holder, int position) {
        FAQSectionHeader sp = (FAQSectionHeader) mData.get(position);
        FAQSectionViewHolder sectionViewHolder = (FAQSectionViewHolder) holder;
        sectionViewHolder.sectionName.setText(sp.getTitle());
    }

    private void initFAQCell(BaseViewHolder holder, int position) {
        FAQItem item = (FAQItem) mData.get(position);
        FAQCellViewHolder cellViewHolder = (FAQCellViewHolder) holder;
        cellViewHolder.question.setText(item.getTitle());
        // The URL is stored on the holder so its click handler knows the target; rebinding a
        // recycled holder overwrites it.
        cellViewHolder.url = item.getUrl();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterFriendly item = mData.get(position);
        // Anything that is not a header is treated as a question, so initFAQCell's cast to FAQItem
        // needs every other entry to be one.
        return item instanceof FAQSectionHeader ? 0 : 1;
    }

    /**
     * faqs must not be mData itself, since clear would empty the source before addAll copies it.
     */
    public void updateData(List<AdapterFriendly> faqs) {
        mData.clear();
        mData.addAll(faqs);
        // Redraws the whole list, without item-level change animations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FAQSectionViewHolder extends BaseViewHolder {
        public TextView sectionName;

        public FAQSectionViewHolder(View v) {
            super(v);
            sectionName = (TextView) v.findViewById(R.id.section_title);
        }
    }

    class FAQCellViewHolder extends BaseViewHolder implements View.OnClickListener {
        public TextView question;
        public LinearLayout layout;
        public String url;

        public FAQCellViewHolder(View v) {
            super(v);
            question = (TextView) v.findViewById(R.id.question_name);
            layout = (LinearLayout) v.findViewById(R.id.layout);
            // Clicks are taken on the inner layout, not on the whole item view.
            layout.setOnClickListener(this);
        }

        /**
         * The question text doubles as the toolbar title for the answer.
         */
        @Override
        public void onClick(View view) {
            ((FAQActivity) mContext).showFAQAnswer(url, question.getText().toString());
        }
    }
}
