/*
 * A link span that starts TermsAndPrivacyActivity on a click instead of opening its URL, and draws
 * the link without an underline. The isTerms flag picks which page that activity is asked for, and
 * the "BackToLogin" extra is always true.
 */
package solnovel.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import ui.activity.TermsAndPrivacyActivity;

public class TermsAndPrivacyURLSpan extends URLSpan {
    private final Context context;
    /**
     * True asks for the terms page and false for the privacy page, passed on through the "IsTerms"
     * extra.
     */
    private final boolean isTerms;

    public TermsAndPrivacyURLSpan(Context context, String url, boolean isTerms) {
        super(url);
        this.isTerms = isTerms;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // The URL given to the constructor plays no part here; every click goes to the same
        // activity.
        Intent intent = new Intent(context, TermsAndPrivacyActivity.class);
        intent.putExtra("IsTerms", isTerms);
        intent.putExtra("BackToLogin", true);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent call applies the usual link colour and underline first, and only the
        // underline is then switched off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
