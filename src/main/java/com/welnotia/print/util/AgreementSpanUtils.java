/*
 * Turns a consent sentence into a SpannableString in which two bracketed titles become clickable,
 * non-underlined links with their own color. Each link opens WebViewActivity with its own type
 * code. indexOf finds only the first occurrence of each title, and each span covers six
 * characters, which is the length of a bracketed title including its brackets.
 */
package com.welnotia.print.util;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotia.print.web.WebViewActivity;

public class AgreementSpanUtils {
    public static SpannableString buildAgreementSpan(String textContent) {
        SpannableString text = new SpannableString(textContent);
        // Both titles must be in textContent. If one is missing, indexOf gives -1 and setSpan
        // rejects the range, so callers have to pass text that contains both.
        int agreementIndex = textContent.indexOf("《服务协议》");
        int privacyIndex = textContent.indexOf("《隐私政策》");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
                // WebViewActivity receives 4 under TYPE_KEY for this link; the second link passes
                // 18.
                intent.putExtra(WebViewActivity.TYPE_KEY, 4);
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super drops the default link styling, so no underline
                // and no link color are applied. The visible color comes from the
                // ForegroundColorSpan added next over the same range.
                ds.setUnderlineText(false);
            }
        }, agreementIndex, agreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#5dd597")),
                agreementIndex, agreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.TYPE_KEY, 18);
                widget.getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#5dd597")),
                privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
