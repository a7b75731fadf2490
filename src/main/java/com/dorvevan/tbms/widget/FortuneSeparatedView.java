/*
 * Builds a vertical list of per-category fortune rows, one inflated row each for love, work, money
 * and health in that fixed order. bindFortune clears old rows and adds a row for each non-null
 * category. Each row shows the category label and icon, a progress bar set from the index, the
 * grade in its colour, and the analysis text with an optional clickable link on a new line.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.GradeAnalysis;
import com.dorvevan.tbms.model.PeriodFortune;
import com.dorvevan.tbms.model.TextualAd;
import com.dordenia.library.util.ResourceUtils;

public class FortuneSeparatedView extends LinearLayout {

    private Context context;

    public FortuneSeparatedView(Context context) {
        super(context);
        this.context = context;
    }

    public FortuneSeparatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FortuneSeparatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Maps the category code from GradeAnalysis.getTotal to a label: 1 love, 2 work, 3 money, 4
     * health, and an empty string otherwise.
     */
    private String getCategoryName(int total) {
        switch (total) {
            case 1:
                return getResources().getString(R.string.fortune_love);

            case 2:
                return getResources().getString(R.string.fortune_work);

            case 3:
                return getResources().getString(R.string.fortune_money);

            case 4:
                return getResources().getString(R.string.fortune_health);

            default:
                return "";
        }
    }

    private void addItemView(GradeAnalysis analysis) {
        if (analysis == null) {
            return;
        }

        // Inflated without a parent; the row is added below with explicit full-width, wrap-content
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fortune_separated, null);
        TextView titleView = view.findViewById(R.id.fortune_separated_title);
        KiiProgressBar progressBar = view.findViewById(R.id.fortune_separated_progress);
        TextView scoreView = view.findViewById(R.id.fortune_separated_score);
        TextView descriptionView = view.findViewById(R.id.fortune_separated_description);
        titleView.setText(getCategoryName(analysis.getTotal()));
        titleView.setCompoundDrawablesWithIntrinsicBounds(getCategoryIcon(analysis.getTotal()), 0, 0, 0);
        progressBar.setProgress(analysis.getIndex());
        scoreView.setText(analysis.getGrade());

        // Falls back to dark grey when ResourceUtils.parseColorOr cannot use the grade colour
        // string.
        scoreView.setTextColor(ResourceUtils.parseColorOr(analysis.getGradeColor(), Color.parseColor("#333333")));

        SpannableStringBuilder builder = new SpannableStringBuilder(analysis.getAnalysis());
        TextualAd fortuneLink = analysis.getTextualAd();
        if (fortuneLink != null && fortuneLink.getAppend() != null) {
            String append = fortuneLink.getAppend();
            int index = append.indexOf("##HOLDER##");
            if (index != -1) {
                // The link goes on a new line; the placeholder is replaced by the clickable text
                builder.append("\n");
                // start is taken before appending, so it points at the placeholder's position
                // inside the new text. E.g. analysis "Good" plus the newline gives length 5, and
                // append "See ##HOLDER##" with replace "more" gives start 9 and end 13.
                int start = builder.length() + index;
                builder.append(append.replace("##HOLDER##", fortuneLink.getReplace()));
                int end = start + fortuneLink.getReplace().length();
                SeparatedFortuneLinkSpan adSpan = new SeparatedFortuneLinkSpan(fortuneLink);
                builder.setSpan(adSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        descriptionView.setText(builder);
        // Needed for the link span to react to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the first row added hides its divider, so no line sits above the list.
        if (getChildCount() == 0) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        addView(view, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Drawable for the same category codes. Unknown codes fall back to the love icon, while
     * getCategoryName gives them an empty label.
     */
    private int getCategoryIcon(int total) {
        switch (total) {
            case 1:
                return R.drawable.fortune_icon_love;

            case 2:
                return R.drawable.fortune_icon_work;

            case 3:
                return R.drawable.fortune_icon_money;

            case 4:
                return R.drawable.fortune_icon_health;

            default:
                return R.drawable.fortune_icon_love;
        }
    }

    /**
     * Clearing first means repeated binds replace rows instead of stacking them; a null fortune
     * leaves the view empty. Null categories add no row, so the divider rule applies to whichever
     * row comes first.
     */
    public void bindFortune(PeriodFortune fortune) {
        removeAllViews();
        if (fortune == null) {
            return;
        }
        setOrientation(VERTICAL);
        addItemView(fortune.getLove());
        addItemView(fortune.getWork());
        addItemView(fortune.getMoney());
        addItemView(fortune.getHealth());
    }

    /**
     * Same span behaviour as in FortunePeriodView: underlined, in the link's colour, and opening
     * the link on tap.
     */
    class SeparatedFortuneLinkSpan extends ClickableSpan {
        private TextualAd fortuneLink;

        SeparatedFortuneLinkSpan(TextualAd fortuneLink) {
            this.fortuneLink = fortuneLink;
        }

        @Override
        public void onClick(View widget) {
            if (fortuneLink != null && widget != null) {
                fortuneLink.open(widget.getContext());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (fortuneLink != null) {
                ds.setColor(fortuneLink.getColorInt());
            }
            ds.setUnderlineText(true);
        }
    }

}
