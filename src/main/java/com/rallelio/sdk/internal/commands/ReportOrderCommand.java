/*
 * Records one order report (amount, currency, order id and optional line items) together with the
 * referrer read from storage. On execute it first runs the base command's own execute, then passes
 * these values to the API's reportOrder. The key() string combines every field, so two commands
 * built from the same values get the same key.
 */
package com.rallelio.sdk.internal.commands;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallelio.sdk.LineItem;
import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Storage;

import java.util.List;
import java.util.Locale;

public class ReportOrderCommand extends AuthenticatedCommand<Void> {
    @NonNull
    private String mCurrency;
    @NonNull
    private String mOrderId;
    private int mAmount;
    @NonNull
    private String mReferrer;

    @Nullable
    private final List<LineItem> mLineItems;

    public ReportOrderCommand(@NonNull final ButtonApi buttonApi,
                              @NonNull final Storage storage,
                              @IntRange(from = 0) final int amount,
                              @NonNull final String currency,
                              @NonNull final String orderId,
                              @Nullable final List<LineItem> lineItems) {
        super(buttonApi, storage);
        mAmount = amount;
        // The referrer is read once here, so a later change in storage does not affect this
        // command.
        mReferrer = storage.getReferrer();
        mOrderId = orderId;
        mCurrency = currency;
        mLineItems = lineItems;
    }

    @Override
    public String key() {
        // Locale.US keeps the amount's digits in ASCII. For example, referrer r, order o1, USD,
        // 500 and no line items give order:r-o1-USD-500 null.
        return String.format(Locale.US,
                "order:%s-%s-%s-%d %s", mReferrer, mOrderId, mCurrency, mAmount, null == mLineItems ? "null" : mLineItems);
    }

    @Override
    public Void execute() throws Exception {
        super.execute();
        mApi.reportOrder(mAmount, mReferrer, mCurrency, mOrderId, mLineItems);
        return null;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
