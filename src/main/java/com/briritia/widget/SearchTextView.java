/*
 * An autocomplete field that delays filtering and reports focus as expand and collapse events.
 * Each text change queues a message on a SearchHandler and removes any queued one, so filtering
 * runs only after the text stays unchanged for filterDelay milliseconds. Tapping the field reopens
 * the dropdown when text is present.
 */
package com.briritia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.lang.ref.WeakReference;

public class SearchTextView extends AutoCompleteTextView implements View.OnClickListener {

    /**
     * Milliseconds a change must stay unchanged before the filter runs.
     */
    private int filterDelay = 750;
    private View.OnFocusChangeListener focusListener;
    /**
     * Held weakly so the field does not keep the listener alive; SearchFocusListener reads it
     * directly.
     */
    WeakReference<SearchExpandListener> expandListener;
    private final Handler filterHandler = new SearchHandler(this);

    public SearchTextView(Context context) {
        super(context);
        focusListener = new SearchFocusListener(this);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusListener = new SearchFocusListener(this);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        focusListener = new SearchFocusListener(this);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Every dropdown item must be a SearchSuggestion, or this cast fails.
        return ((SearchSuggestion) selectedItem).getSearchLabel();
    }

    @Override
    protected void onAttachedToWindow() {
        setOnClickListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        if(getText().length() > 0) {
            showDropDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Typing abc quickly queues and drops messages for a and ab, so only abc is filtered; arg1
        // is never set, so filterNow gets 0.
        filterHandler.removeMessages(100);
        filterHandler.sendMessageDelayed(
                filterHandler.obtainMessage(100, text), filterDelay);
    }

    // Runs the actual filtering once the delay has passed
    void filterNow(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    /**
     * A null listener removes the focus listener and clears the old weak reference.
     */
    public void setOnSearchExpandListener(SearchExpandListener expandListener) {
        if(expandListener != null) {
            setOnFocusChangeListener(focusListener);
            this.expandListener = new WeakReference<SearchExpandListener>(expandListener);
        } else {
            setOnFocusChangeListener(null);
            if(this.expandListener != null) {
                this.expandListener.clear();
            }
        }
    }
}
