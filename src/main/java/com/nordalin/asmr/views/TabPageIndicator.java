/*
 * Builds a row of text tabs from a ViewPager's adapter and keeps them in step with the pager
 * through its page-change callbacks. setViewPager creates the tabs and reads the current page;
 * onPageSelected recolours the tabs and scrolls the strip to centre the chosen one; onPageScrolled
 * records position and offset, which onDraw turns into dividers and an underline sliding between
 * neighbouring tabs' text. The selected and scroll fields are shared by these callbacks and
 * onDraw.
 */
package com.nordalin.asmr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器：one tab per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a
 * tab selects its page; the selected tab's text takes the selected colour and a line under its
 * text follows the pager while it scrolls.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public enum IndicatorMode {
        /**
         * Tabs share the width equally; the line is as wide as each tab's own text.
         */
        MODE_WEIGHT_NOEXPAND_NOSAME
    }

    /**
     * The scroll view's only child; every tab in it is a TextView, which the casts elsewhere rely
     * on.
     */
    private final LinearLayout tabsContainer;
    /**
     * Starts in the default selected text colour and changes only through
     * setIndicatorColorResource.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the 1 px lines between tabs.
     */
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private IndicatorMode indicatorMode = IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME;

    private int textColor = Color.GRAY;
    private int textColorSelected = Color.BLACK;
    /**
     * Held in pixels; setDividerPadding converts from dp.
     */
    private int dividerPadding;
    /**
     * Fixed at 2 dp, converted once in the constructor.
     */
    private final int indicatorHeight;

    /**
     * Page whose tab text takes textColorSelected.
     */
    private int selectedPosition;
    /**
     * Page at the left edge of the current scroll and how far, from 0 to 1, the pager has moved
     * towards the next page; onDraw interpolates the underline from these two.
     */
    private int scrollPosition;
    private float scrollOffset;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to at least the visible width, so the equal weights
        // split the whole strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this the dividers and underline would not be
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(textColorSelected);
        dividerPaint.setColor(0x33000000);
        dividerPaint.setStrokeWidth(1);
    }

    /**
     * Builds the tabs from the pager's adapter as it is now; call again after the pages change.
     * The pager's current page is read but not set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from an earlier pager so its page changes no longer move these tabs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Clearing first means a repeat call leaves no duplicate tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter is read without a null check, so the pager needs its adapter before this
        // call.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title gives an empty tab that still takes its share of the width.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            // Width 0 with weight 1 makes all tabs equal: three tabs in a 300 px strip get 100 px
            // each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starting with offset 0 puts the underline wholly under the page already shown.
        selectedPosition = viewPager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        updateTabStyles();
    }

    public void setIndicatorMode(IndicatorMode indicatorMode) {
        this.indicatorMode = indicatorMode;
        invalidate();
    }

    /**
     * Top and bottom gap of the divider lines between tabs, in dp.
     */
    public void setDividerPadding(int dividerPadding) {
        // Example: 4 dp at density 2 gives 8 px above and below each divider.
        this.dividerPadding = dp(dividerPadding);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        // Only text colours change here; the underline keeps its own paint colour.
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? textColorSelected : textColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge, so swiping back from page 2 to 1 reports 1 with
        // the offset falling from 1 to 0.
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        // A position without a tab, as when the adapter grew after setViewPager, is skipped.
        if (tab != null) {
            // Brings the tab's centre to the strip's centre: a 100 px tab at left 400 in a 300 px
            // strip scrolls to 400 − 100 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // With no tabs there is no text to measure, so nothing more is drawn.
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Starting at 1 puts a line at each tab's left edge except the first, so n tabs get n − 1
        // lines.
        for (int i = 1; i < count; i++) {
            float x = tabsContainer.getChildAt(i).getLeft();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
        }
        // The line slides from the current tab's text towards the next one's as the pager moves.
        int position = Math.min(scrollPosition, count - 1);
        // The clamp above keeps the index among the tabs when the pager reports more pages than
        // there are tabs.
        float left = textLeft(position);
        float right = textRight(position);
        // Example: halfway (0.5) from text spanning 30–70 to text spanning 130–170 draws over
        // 80–120; the last tab has no next one, so it is skipped.
        if (scrollOffset > 0f && position + 1 < count) {
            left += (textLeft(position + 1) - left) * scrollOffset;
            right += (textRight(position + 1) - right) * scrollOffset;
        }
        // The underline sits on the bottom edge, indicatorHeight tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private float textLeft(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        // Centres the text inside its tab: a 100 px tab at left 0 with 60 px of text gives 20.
        return tab.getLeft() + (tab.getWidth() - textWidth(tab)) / 2f;
    }

    private float textRight(int position) {
        TextView tab = (TextView) tabsContainer.getChildAt(position);
        return tab.getRight() - (tab.getWidth() - textWidth(tab)) / 2f;
    }

    private float textWidth(TextView tab) {
        // Capped at the tab width, so text wider than its tab gives a line exactly as wide as the
        // tab, never wider.
        return Math.min(tab.getPaint().measureText(tab.getText().toString()), tab.getWidth());
    }

    private int dp(int value) {
        // Rounds to nearest like DensityUtil.dip2px: 2 dp at density 2.75 gives 5.5 + 0.5, so 6
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
