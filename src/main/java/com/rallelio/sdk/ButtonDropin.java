package com.rallelio.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelio.sdk.internal.functional.Observable;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.internal.util.Publisher;
import com.rallelio.sdk.internal.views.AllLowercaseTransformationMethod;
import com.rallelio.sdk.internal.views.DropinPresenter;
import com.rallelio.sdk.util.CompatHelpers;
import com.rallelio.sdk.util.Receiver;
import com.zennetra.Zennetra.R;

/**
 * A view for a Button Drop-In.
 * <p/>
 * {@code ButtonDropin} is initially in an unprepared state. It can be styled in this state. The developer
 * must set the button ID that this drop-in should display and then call
 * {@link #prepareForDisplay(ButtonContext)} with a {@link ButtonContext}.
 * <p/>
 * The developer can style the {@code ButtonDropin} via code or XML interchangeably. View styling happens
 * with the following attributes:
 * <ul>
 * <li>btn_buttonId {@literal ->} buttonId</li>
 * <li>btn_font {@literal ->} fontName</li>
 * <li>btn_textColor {@literal ->} color state list</li>
 * <li>btn_backgroundColor {@literal ->} colorId</li>
 * <li>btn_backgroundDrawable {@literal ->} drawableId</li>
 * <li>btn_textSize {@literal ->} textSize</li>
 * <li>btn_iconSize {@literal ->} iconSize
 * <ul>
 * <li>When set to zero, icon is not displayed (even if there is data) and spacing is removed.</li>
 * <li>When icon is not loaded, icon is not displayed and spacing is retained.</li>
 * <li>When icon is loaded, icon is displayed and spacing is retained.</li>
 * </ul>
 * <li>btn_drawablePadding {@literal ->} dimensionSize</li>
 * <li>btn_padding {@literal ->} dimensionSize (default 0, multiple arg)</li>
 * <li>btn_paddingBottom {@literal ->} dimensionSize (default 0)</li>
 * <li>btn_paddingLeft {@literal ->} dimensionSize (default 0)</li>
 * <li>btn_paddingRight {@literal ->} dimensionSize (default 0)</li>
 * <li>btn_paddingTop {@literal ->} dimensionSize (default 0)</li>
 * <li>btn_gravity {@literal ->} Gravity flag</li>
 * <li>btn_textStyle {@literal ->} Style flag (uppercase, lowercase, default)</li>
 * <li>btn_interactionDisabled {@literal ->} boolean flag: tap interaction is disabled</li>
 * </ul>
 */
public class ButtonDropin extends FrameLayout {

    private static final String TAG = "ButtonDropin";
    /**
     * The title's text size is 78% of the label's.
     */
    private static final float FACTOR_TITLE_TO_LABEL = 0.78f;

    /**
     * These values are bit flags, combined with OR and tested with AND when styling.
     */
    public static final int TEXT_STYLE_NORMAL = 0;
    public static final int TEXT_STYLE_LOWER = 1;
    public static final int TEXT_STYLE_UPPER = 16;

    /**
     * The ID of the button to request data for.
     */
    private String mPlacementId;

    /**
     * Style attributes of the drop-in.
     */
    private ColorStateList mStyleTextColorStates;

    private Integer mBackgroundColor;

    private Integer mBackgroundDrawableResource;

    private Drawable mBackgroundDrawable;

    private Integer mStyleTextSize;

    private Integer mStyleDrawablePadding;

    private Integer mStyleIconSize;

    private Integer mStylePadding;

    private Integer mStylePaddingLeft;

    private Integer mStylePaddingTop;

    private Integer mStylePaddingRight;

    private Integer mStylePaddingBottom;

    private int mTextStyling;

    private Integer mGravity;

    private boolean mInteractionDisabled;

    private ButtonContext mPlacementContext;

    /**
     * Name of the font asset used for the texts.
     */
    private String mFont;

    /**
     * Set by a prepareForDisplay call with a non-empty id. Gates refresh.
     */
    private boolean mPrepared = false;

    /**
     * Dropin events publisher.
     */
    private final Publisher<OnDropinEvents> mDropinPublisher = new Publisher<>();

    /**
     * Presenter managing state for the drop-in.
     */
    private DropinPresenter mPresenter;

    /**
     * Bound to the main looper, so posted styling passes always touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Limits the onDraw event to one per attach or preview.
     */
    private boolean mDidReportViewed = false;

    public ButtonDropin(Context context) {
        this(context, null);
    }

    public ButtonDropin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindOrAddPreviewButton(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ButtonDropin(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        bindOrAddPreviewButton(attrs);
    }

    private void bindOrAddPreviewButton(AttributeSet attrs) {
        readAttributes(attrs);
        // FrameLayout skips onDraw by default, and onDraw is what publishes the first-draw event.
        setWillNotDraw(false);
    }

    //region Style setters

    public void setBackgroundColor_Button(int colorId) {
        mBackgroundColor = colorId;
        invalidateStyling();
    }

    public void setBackgroundDrawable_Button(Drawable drawable) {
        mBackgroundDrawable = drawable;
        invalidateStyling();
    }

    public void setTextColorStates_Button(ColorStateList stateList) {
        mStyleTextColorStates = stateList;
        invalidateStyling();
    }

    public void setDrawablePadding_Button(int padding) {
        mStyleDrawablePadding = padding;
        invalidateStyling();
    }

    public void setPadding_Button(int padding) {
        mStylePadding = padding;
        invalidateStyling();
    }

    public void setPaddingTop_Button(int padding) {
        mStylePaddingTop = padding;
        invalidateStyling();
    }

    public void setPaddingRight_Button(int padding) {
        mStylePaddingRight = padding;
        invalidateStyling();
    }

    public void setPaddingBottom_Button(int padding) {
        mStylePaddingBottom = padding;
        invalidateStyling();
    }

    public void setPaddingLeft_Button(int padding) {
        mStylePaddingLeft = padding;
        invalidateStyling();
    }

    public void setIconSize_Button(int size) {
        mStyleIconSize = size;
        invalidateStyling();
    }

    public void setFont_Button(String font) {
        mFont = font;
        invalidateStyling();
    }

    public void setTextSize_Button(int px) {
        mStyleTextSize = px;
        invalidateStyling();
    }

    public void setGravity_Button(int gravityFlag) {
        mGravity = gravityFlag;
        invalidateStyling();
    }

    public void setStyle_Button(int textStyle) {
        mTextStyling = textStyle;
        invalidateStyling();
    }

    public void setInteractionDisabled_Button(boolean disabled) {
        mInteractionDisabled = disabled;
        invalidateStyling();
    }

    @Override
    public void setMinimumHeight(int newMinh) {
        super.setMinimumHeight(newMinh);
        invalidateStyling();
    }

    @Override
    public void setMinimumWidth(int newMinw) {
        super.setMinimumWidth(newMinw);
        invalidateStyling();
    }

    private void invalidateStyling() {
        // Dropping any pending pass before posting merges a burst of setter calls into one styling
        // pass, run on the main thread whatever thread the setter ran on.
        mHandler.removeCallbacks(mDoInvalidateStyling);
        mHandler.post(mDoInvalidateStyling);
    }

    private Runnable mDoInvalidateStyling = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper and locks the same monitor as the synchronized styling
            // methods and addPreview, so a styling pass never interleaves with a preview swap.
            synchronized (ButtonDropin.this) {
                // Setters only record values until a preview is added; addPreview applies the
                // stored values itself, so nothing is lost when there is no child yet.
                if (getChildCount() > 0) {
                    // The single child must be a ViewGroup whose tag is its ViewHolder, as
                    // addPreview requires, or the casts here and below fail.
                    ViewGroup view = (ViewGroup) getChildAt(0);
                    applyStylingAttributes(view);
                    invalidate();
                }
            }
        }
    };

    private synchronized void applyStylingAttributes(ViewGroup view) {
        applyStylingAttributes((ViewHolder) view.getTag());
    }

    private synchronized void applyStylingAttributes(ViewHolder holder) {
        ViewGroup root = holder.getRoot();
        ImageView icon = holder.getIcon();
        TextView title = holder.getTitle();
        TextView label = holder.getLabel();

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The preview root copies this view's minimum size, which is why setMinimumWidth and
        // setMinimumHeight trigger a new styling pass.
        root.setMinimumWidth(CompatHelpers.getMinimumWidth(this));
        root.setMinimumHeight(CompatHelpers.getMinimumHeight(this));

        // Each side falls back to btn_padding, then to 0. Example: padding 8 with paddingLeft 2
        // gives left 2 and 8 on the other three sides.
        root.setPadding(paddingValueOrSafeFallback(mStylePaddingLeft),
                paddingValueOrSafeFallback(mStylePaddingTop),
                paddingValueOrSafeFallback(mStylePaddingRight),
                paddingValueOrSafeFallback(mStylePaddingBottom));

        if (mBackgroundColor != null) {
            root.setBackgroundColor(mBackgroundColor);
        }

        // A drawable resource from XML takes precedence over a drawable set in code.
        if (mBackgroundDrawableResource != null) {
            root.setBackgroundResource(mBackgroundDrawableResource);
        } else if (mBackgroundDrawable != null) {
            CompatHelpers.setBackground(root, mBackgroundDrawable);
        }

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStyleTextSize);

        // Text style values are bit flags, so both checks run independently and a value of 17 sets
        // both.
        if ((mTextStyling & TEXT_STYLE_LOWER) != 0) {
            label.setTransformationMethod(new AllLowercaseTransformationMethod());
        } else {
            label.setTransformationMethod(null);
        }

        if ((mTextStyling & TEXT_STYLE_UPPER) != 0) {
            label.setAllCaps(true);
        }

        // An empty title is removed from layout. Otherwise its size follows the label's. Example:
        // a 40px label gives a 31.2px title.
        if (TextUtils.isEmpty(title.getText())) {
            title.setVisibility(GONE);
        } else {
            title.setVisibility(VISIBLE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStyleTextSize * FACTOR_TITLE_TO_LABEL);
        }

        if (mGravity != null) {
            label.setGravity(mGravity);
            title.setGravity(mGravity);
        }
        if (mStyleTextColorStates != null) {
            label.setTextColor(mStyleTextColorStates);
            title.setTextColor(mStyleTextColorStates);
        }

        // The typeface is loaded from assets on every styling pass. A missing or unreadable asset
        // is logged and leaves the current typeface in place.
        if (!TextUtils.isEmpty(mFont)) {
            try {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), mFont);
                label.setTypeface(typeface);
                title.setTypeface(typeface);
            } catch (RuntimeException e) {
                ButtonLog.warn(TAG, "Instructed to load custom font from assets, but could not find asset with name: " + mFont, e);
            }
        }

        if (mStyleDrawablePadding != null) {
            icon.setPadding(mStyleDrawablePadding, mStyleDrawablePadding, mStyleDrawablePadding, mStyleDrawablePadding);
        }

        Drawable iconDrawable = icon.getDrawable();

        // With no icon size set, the icon keeps its inflated size and visibility. With size 0, it
        // is hidden and shrinks to its padding alone. With a size set but no drawable loaded, it
        // is hidden but keeps its full box.
        if (mStyleIconSize != null) {
            if (mStyleIconSize != 0 && iconDrawable != null) {
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(INVISIBLE);
            }

            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            // The box includes the drawable padding. Example: size 24 with padding 4 on each side
            // gives 32 x 32.
            iconParams.height = (mStyleIconSize == null ? 0 : mStyleIconSize) + icon.getPaddingBottom() + icon.getPaddingTop();
            iconParams.width = (mStyleIconSize == null ? 0 : mStyleIconSize) + icon.getPaddingLeft() + icon.getPaddingRight();
            icon.setLayoutParams(iconParams);
        }

        // Disabling interaction only affects the preview root, which receives the taps.
        root.setEnabled(!mInteractionDisabled);
        root.setClickable(!mInteractionDisabled);
    }

    private int paddingValueOrSafeFallback(Integer padding) {
        if (padding != null) return padding;
        if (mStylePadding != null) return mStylePadding;
        return 0;
    }

    private void readAttributes(AttributeSet attrs) {
        // R.style.DropinButton supplies defaults. getIndexCount covers only the attributes that
        // have a value, so fields with no value keep their initial null or zero.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_rallelio_sdk_ButtonDropin, 0, R.style.DropinButton);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int atti = a.getIndex(i);
            if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_buttonId) {
                mPlacementId = a.getString(atti);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_font) {
                mFont = a.getString(atti);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_textColor) {
                mStyleTextColorStates = a.getColorStateList(atti);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_backgroundColor) {
                mBackgroundColor = a.getColor(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_backgroundDrawable) {
                mBackgroundDrawableResource = a.getResourceId(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_textSize) {
                mStyleTextSize = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_drawablePadding) {
                mStyleDrawablePadding = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_iconSize) {
                mStyleIconSize = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_padding) {
                mStylePadding = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_paddingLeft) {
                mStylePaddingLeft = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_paddingTop) {
                mStylePaddingTop = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_paddingRight) {
                mStylePaddingRight = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_paddingBottom) {
                mStylePaddingBottom = a.getDimensionPixelSize(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_gravity) {
                mGravity = a.getInt(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_textStyle) {
                mTextStyling = a.getInt(atti, 0);
            } else if (atti == R.styleable.com_rallelio_sdk_ButtonDropin_btn_interactionDisabled) {
                mInteractionDisabled = a.getBoolean(atti, false);
            }
        }
        // Returns the TypedArray to the shared pool. It must not be read after this.
        a.recycle();

        // Falls back to a view tag of the form "button:buttonId=<id>". Example:
        // "button:buttonId=abc" yields "abc".
        if (TextUtils.isEmpty(mPlacementId)) {
            Object viewTag = getTag();
            if (viewTag instanceof String && ((String) viewTag).startsWith("button:buttonId=")) {
                mPlacementId = ((String) viewTag).substring("button:buttonId=".length());
            }
        }
    }

    //endregion

    //region Lifecycle

    /**
     * Overrides any other content in this view container with a custom preview view for the Button
     * represented by this drop-in. Any views in the given layout that have the id values used by
     * {@link ViewHolder} will be styled.
     *
     * @param layout The preview layout. Its tag must be the {@link ViewHolder} created for it.
     */
    public synchronized void addPreview(ViewGroup layout) {
        // addView throws if the layout still has a parent, so it is detached first.
        ViewParent parent = layout.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layout);
        }

        // Any earlier preview is replaced, never stacked, keeping the one-child rule the styling
        // pass depends on.
        removeAllViews();
        // Styling happens before adding, so the first frame already shows the styled preview.
        applyStylingAttributes(layout);
        // Reset so the first draw of the new preview publishes onDraw again.
        mDidReportViewed = false;
        addView(layout);
    }

    /**
     * Returns an Observable from which clients can make observations to follow communication from
     * the ButtonDropin.
     *
     * @return An observable from which to observe communication from this ButtonDropin.
     */
    public Observable<OnDropinEvents> observable() {
        return mDropinPublisher;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only in the layout editor a placeholder preview is shown, since no data is loaded there.
        if (isInEditMode()) {
            addEditButtonPreview();
        }

        // The presenter is subscribed before onAttached is published so that it receives the
        // event.
        mDropinPublisher.subscribeWeak(getPresenter());
        //noinspection Convert2MethodRef
        mDropinPublisher.perform(new Publisher.Action<OnDropinEvents>() {
            @Override
            public void perform(OnDropinEvents observer) {
                observer.onAttached();
            }
        });

        // Each attach earns one onDraw event.
        mDidReportViewed = false;
    }

    private DropinPresenter getPresenter() {
        // Created lazily, so setListener or prepareForDisplay before attach also creates it.
        if (mPresenter == null) {
            mPresenter = new DropinPresenter(getContext());
        }
        return mPresenter;
    }

    private void addEditButtonPreview() {
        ViewGroup content = (ViewGroup) inflate(getContext(), R.layout.preview_two_line, null);
        ViewHolder viewHolder = new ViewHolder(content);
        //noinspection deprecation
        viewHolder.getIcon().setImageDrawable(getResources().getDrawable(R.drawable.ic_app_button));
        viewHolder.getTitle().setText("PREVIEW");
        viewHolder.getLabel().setText("Lorem ipsum doler sit amet.");
        addPreview(content);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //noinspection Convert2MethodRef
        mDropinPublisher.perform(new Publisher.Action<OnDropinEvents>() {
            @Override
            public void perform(OnDropinEvents observer) {
                observer.onDetached();
            }
        });
        // Unsubscribed only after onDetached is published, so the presenter sees the detach.
        mDropinPublisher.unsubscribe(getPresenter());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws after the first one since the last attach or preview swap publish nothing.
        if (mDidReportViewed) return;
        mDidReportViewed = true;
        //noinspection Convert2MethodRef
        mDropinPublisher.perform(new Publisher.Action<OnDropinEvents>() {
            @Override
            public void perform(OnDropinEvents observer) {
                observer.onDraw();
            }
        });
    }

    /**
     * A pojo data structure that contains convenient accessors to the typical Button preview view
     * components. It stores itself as the tag of the root view.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ViewHolder {

        private final ViewGroup mRoot;
        private final TextView mTitle;
        private final TextView mLabel;
        private final ImageView mIcon;
        private final ViewGroup mTextsContainer;

        public ViewHolder(ViewGroup root) {
            // The holder stores itself as the root's tag, which the styling pass reads back. Ids
            // absent from the layout leave the matching field null.
            root.setTag(this);
            mRoot = root;
            mTitle = (TextView) mRoot.findViewById(R.id.btn_preview_title);
            mLabel = (TextView) mRoot.findViewById(R.id.btn_preview_label);
            mTextsContainer = (ViewGroup) root.findViewById(R.id.btn_texts);
            mIcon = (ImageView) mRoot.findViewById(R.id.btn_preview_icon);
        }

        public ViewGroup getRoot() {
            return mRoot;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getLabel() {
            return mLabel;
        }

        public ImageView getIcon() {
            return mIcon;
        }

        public ViewGroup getTextsContainer() {
            return mTextsContainer;
        }

    }

    //endregion

    /**
     * Get the ID of the button to request data for.
     *
     * @return The button ID.
     */
    String getPlacementId() {
        return mPlacementId;
    }

    public void setButtonId(String buttonId) {
        // Only a changed id causes a reload. The reload happens only once the drop-in has been
        // prepared.
        if (buttonId.equals(mPlacementId)) return;
        this.mPlacementId = buttonId;
        refresh();
    }

    //region Public API

    /**
     * Prepares the Button for display. The request for data will be initiated.
     *
     * @param context The ButtonContext to prepare the button with.
     */
    public void prepareForDisplay(ButtonContext context) {
        prepareForDisplay(context, null);
    }

    /**
     * Prepares the Button for display. The request for data will be initiated.
     *
     * @param context  The ButtonContext to prepare the button with.
     * @param listener A listener interface by which to be called whether the button is prepared
     *                 for display.
     */
    public void prepareForDisplay(ButtonContext context, final Listener listener) {
        if (TextUtils.isEmpty(mPlacementId)) {
            Log.e("ButtonSDK", "Error: No button ID is set by the time prepareForDisplay() is called!\n" +
                    "Please set using ButtonDropin.setButtonId(\"your-button-id\") or via XML layout attribute: button:btn_buttonId=\"your-button-id\".\n" +
                    "See https://sdk-docs.example/deep-link-commerce-android/ for more information.");
            safelyReport(listener, false);
            return;
        }

        // Set only after the id check passes, so refresh does nothing until a preparation with a
        // valid id has started.
        mPrepared = true;
        mPlacementContext = ButtonContext.deepCopy(context);
        // The outcome reaches the listener through the presenter's receiver, not directly here.
        getPresenter().prepareForDisplay(ButtonDropin.this, mPlacementId, context, new Receiver<Boolean>() {
            @Override
            public void receive(Boolean value) {
                safelyReport(listener, value);
            }
        });
    }

    /**
     * The listener is optional. Null simply means the result is not reported.
     */
    private void safelyReport(Listener listener, boolean value) {
        if (listener == null) return;
        listener.onPrepared(value);
    }

    /**
     * Requests updated button data be loaded given the current placement context.
     */
    public void refresh() {
        // Reloads with the stored context and no listener, so a listener passed to an earlier
        // prepareForDisplay call is not notified again.
        if (!mPrepared) return;
        prepareForDisplay(mPlacementContext);
    }

    /**
     * Sets a listener interface by which to be called whether the button is prepared for display.
     *
     * @param listener The listener to receive callbacks
     */
    public void setListener(@Nullable Listener listener) {
        getPresenter().setDropinListener(listener);
    }

    /**
     * Replaces the presenter this drop-in delegates to.
     *
     * @param presenter The presenter to delegate to
     */
    @SuppressWarnings("WeakerAccess")
    public void test_setPresenter(DropinPresenter presenter) {
        mPresenter = presenter;
    }
    //endregion

    //region Listener definition

    /**
     * A listener interface by which clients may be notified whether this Button Drop-In is prepared.
     */
    public interface Listener {

        /**
         * Called with the result of preparing the drop-in for display.
         *
         * @param prepared Whether the drop-in was prepared.
         */
        void onPrepared(boolean prepared);

    }

    //endregion

    /**
     * An interface that notifies observers of lifecycle changes for the drop-in.
     */
    public interface OnDropinEvents {

        /**
         * Called when the Button Drop-In is attached to a window.
         */
        void onAttached();

        /**
         * Called when the Button Drop-In is detached from a window.
         */
        void onDetached();

        /**
         * Called when the Button Drop-In draws for the first time since being attached or given a new preview.
         */
        void onDraw();

    }

}
