/*
 * Backs a pager of balance cards, one per UserBalanceEntity. Binding sets the card title from the
 * entity type and formats the balance. It also restores a per-account masked or shown state, which
 * the eye toggle flips and writes back to preferences. maskAmount and showAmount switch the
 * amount's drawing mode and the toggle's icon together. A positive balance is then counted up from
 * zero, and tapping the card opens the query screen for that account and logs an event.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lormevio.common.CountAnimator;
import com.lormevio.common.EventTracker;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundcd.R;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.ui.viewpager.BasePagerAdapter;
import com.lormevio.utils.MoneyUtils;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;

import java.util.Locale;

public class BalanceAdapter extends BasePagerAdapter<GjjDefaultUserData.UserBalanceEntity> {

    private Context context;
    /**
     * A single stateless mask instance is shared by every card this adapter binds.
     */
    private MaskTransformation maskTransformation;
    /**
     * Count-up animation length in milliseconds, used only for positive balances.
     */
    private final int animDuration = 1200;

    /**
     * Replaces whatever the TextView holds with a fixed asterisk string, so the digits stay in the
     * view but are not drawn; focus changes need no handling.
     */
    private static class MaskTransformation implements TransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return "* * * * * *";
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }

    public BalanceAdapter(Context context,int layoutId) {
        super(layoutId);
        this.context = context;
        maskTransformation = new MaskTransformation();
    }

    @Override
    public void bindItem(int position, ViewHolder holder, final GjjDefaultUserData.UserBalanceEntity entity) {
        holder.setText(R.id.tv_balance_title, balanceTitle(entity));
        final TextView amountView = (TextView) holder.getView(R.id.tv_balance_amount);
        float balance = MoneyUtils.toFloat(entity.cbalance);
        // Zero and positive values get grouping separators and two decimals under Locale.US, e.g.
        // 12345.6 becomes "12,345.60"; a negative value shows a dash.
        if (balance >= 0) {
            amountView.setText(String.format(Locale.US, "%,.2f", balance));
        } else {
            amountView.setText("-");
        }

        final CheckedTextView checkView = (CheckedTextView) holder.getView(R.id.iv_balance_amount);
        // The key joins account, business type and type, so each account and balance kind keeps
        // its own mask state, e.g. account A1, business type 2, type 1 gives
        // LOCAL_USER_DEFAULT_EYE_CONTROL_KEY_A1_2_1.
        final String key = "LOCAL_USER_DEFAULT_EYE_CONTROL_KEY" + "_" + entity.caccount +
                "_" + entity.businessType + "_" + entity.type;
        // Checked means masked; the stored value sets both the toggle and the display mode, so a
        // recycled page shows its own account's state.
        checkView.setChecked(PrefsUtils.getBoolean(key));
        if (PrefsUtils.getBoolean(key)) {
            maskAmount(amountView, checkView);
        } else {
            showAmount(amountView, checkView);
        }
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips first so isChecked reports the new state, which then picks the
                // display mode and is saved under the same key.
                checkView.toggle();
                if (checkView.isChecked()) {
                    maskAmount(amountView, checkView);
                } else {
                    showAmount(amountView, checkView);
                }
                PrefsUtils.putBoolean(key, checkView.isChecked());
            }
        });
        // The notice appears only above 10 days: 10 hides it, 11 shows it with the day count
        // filled into the tip string.
        if (entity.updateddays > 10) {
            holder.setVisible(R.id.tv_notice, true);
            holder.setText(R.id.tv_notice, LormevioFund.getInstance().getString(R.string.gjj_extended_tip, entity.updateddays));
        } else {
            holder.setVisible(R.id.tv_notice, false);
        }

        // A zero or negative balance is not animated and keeps the text set above.
        if (balance > 0) {
            animateAmount(amountView,animDuration,0,balance);
        }

        holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the query screen for this entity's account, address code and business
                // type, then logs an event whose name includes the business type.
                Intent intent = GjjQueryActivity.createIntent(context, entity.caccount, entity.caddressCode, entity.businessType);
                context.startActivity(intent);
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_account_detail, entity.businessType));
            }
        });
    }

    public void showAmount(TextView tv, CheckedTextView civ) {
        // Restores normal drawing of the amount and removes the top padding that maskAmount adds.
        tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        tv.setPadding(0, 0, 0, 0);
        civ.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gjj_eye_2, 0);
    }

    public void maskAmount(TextView tv, CheckedTextView civ) {
        tv.setTransformationMethod(maskTransformation);
        // Pushes the mask down by the font descent measured on the toggle view.
        tv.setPadding(0, measureDescent(civ), 0, 0);
        civ.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gjj_eye_close_2, 0);
    }


    /**
     * A null entity gets the general account title, types 1 to 5 get their own titles, and any
     * other type gets the fund balance title.
     */
    private String balanceTitle(GjjDefaultUserData.UserBalanceEntity entity) {
        String tips = "";
        if (entity == null) {
            tips = LormevioFund.getInstance().getString(R.string.account_balance);
        } else {
            switch (entity.type) {
                case 1:
                    tips = LormevioFund.getInstance().getString(R.string.endowment_balance);//养老帐户
                    break;
                case 2:
                    tips = LormevioFund.getInstance().getString(R.string.medical_balance);//医疗帐户
                    break;
                case 3:
                    tips = LormevioFund.getInstance().getString(R.string.unemployment_balance);//失业帐户
                    break;
                case 4:
                    tips = LormevioFund.getInstance().getString(R.string.maternity_balance);//生育帐户
                    break;
                case 5:
                    tips = LormevioFund.getInstance().getString(R.string.work_injury_balance);//工伤帐户
                    break;
                default:
                    tips = LormevioFund.getInstance().getString(R.string.fund_balance);
                    break;
            }
        }
        return tips;
    }


    /**
     * Returns the paint's descent, the distance below the baseline, truncated to whole pixels,
     * e.g. 5.8 gives 5.
     */
    private int measureDescent(TextView textView) {
        TextPaint textPaint = textView.getPaint();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (int) fontMetrics.descent;
    }

    @Override
    public Object createItem(ViewGroup container, int position) {
        return super.createItem(container, position);
    }


    /**
     * Builds a new CountAnimator on each call, which counts tv from start to end over duration
     * milliseconds; the completion callback does nothing.
     */
    public void animateAmount(TextView tv,long duration, float start, float end) {
        CountAnimator animator = new CountAnimator(tv, duration, start, end);
        animator.setCallback(new CountAnimator.Callback() {

            @Override
            public void onComplete() {
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
    }
}
