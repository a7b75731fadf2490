/*
 * Shows a period fortune card with a title, the overall analysis text, and an optional line in
 * which a placeholder becomes an underlined, coloured link. The title must be set beforehand with
 * setTitleString. bindFortune hides the whole view for null input and otherwise rebuilds all three
 * texts. The nested span opens the link through TextualAd when tapped.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.TextualAd;
import com.dorvevan.tbms.model.TimedAd;

public class FortunePeriodView extends FrameLayout {

    private TextView titleView;
    private TextView descView;
    private TextView adView;

    /**
     * Held until the next bindFortune call; setTitleString alone does not update the title view,
     * and the title is null if never set.
     */
    private CharSequence titleText;

    private Context context;

    public FortunePeriodView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public FortunePeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public FortunePeriodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fortune_period_fortune_layout, this);

        titleView = findViewById(R.id.fortune_period_title);
        descView = findViewById(R.id.fortune_period_desc);
        adView = findViewById(R.id.fortune_period_ad);
        // LinkMovementMethod lets the ClickableSpan in the ad text receive taps.
        adView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindFortune(TimedAd timedAd) {
        if (timedAd == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        titleView.setText(titleText);
        descView.setText(timedAd.getTotalAnalysis());

        // Starts empty, so the ad line is cleared when the link is missing, has no append text or
        // lacks the placeholder.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        TextualAd fortuneLink = timedAd.getTextualAd();
        if (fortuneLink != null && fortuneLink.getAppend() != null) {
            String append = fortuneLink.getAppend();
            int index = append.indexOf("##HOLDER##");
            if (index != -1) {
                // The placeholder is replaced by the link text, which gets the clickable span
                int start = builder.length() + index;
                builder.append(append.replace("##HOLDER##", fortuneLink.getReplace()));
                // builder is empty here, so start equals index. E.g. append "Tap ##HOLDER## now"
                // with replace "here" gives start 4 and end 8, covering just "here".
                int end = start + fortuneLink.getReplace().length();
                PeriodFortuneLinkSpan adSpan = new PeriodFortuneLinkSpan(fortuneLink);
                builder.setSpan(adSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        adView.setText(builder);
    }

    public void setTitleString(CharSequence title) {
        this.titleText = title;
    }

    /**
     * Underlines the link in the link's own colour, keeping the paint's colour when no link is
     * held. A tap opens the link with the clicked view's context.
     */
    class PeriodFortuneLinkSpan extends ClickableSpan {
        private TextualAd fortuneLink;

        PeriodFortuneLinkSpan(TextualAd fortuneLink) {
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
