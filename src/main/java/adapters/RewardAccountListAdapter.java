/*
 * Shows one editable row per RewardAccount, with its icon, name and current value, and writes
 * whatever the user types back into that RewardAccount object. Every getView call inflates a new
 * row instead of reusing convertView, so each EditText receives its listeners once and its tag
 * points at the account for that row. Edits reach the model in three ways: the text watcher on
 * each change, the focus listener when the field loses focus, and the clear icon, which empties
 * both the field and the value.
 */
package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.RewardAccount;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RewardAccountListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the listeners change its elements in place, so whoever supplied the list
     * sees the edited values in the same objects.
     */
    private ArrayList<RewardAccount> rewardAccounts;

    public RewardAccountListAdapter(Context context, ArrayList<RewardAccount> rewardAccounts) {
        super();
        this.context = context;
        this.rewardAccounts = rewardAccounts;
    }

    @Override
    public int getCount() {
        return rewardAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return rewardAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(getClass().getSimpleName(), "Position " + position);
        return displayRewardAccountDetails(convertView, parent, position);
    }

    private View displayRewardAccountDetails(
            View convertView, ViewGroup parent, final int position) {

        // A fresh holder and view are built on every call and convertView is ignored, so listeners
        // added below never pile up on a recycled EditText.
        final ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_reward_account, parent, false);

        inflateView(convertView, viewHolder);

        convertView.setTag(viewHolder);

        // A null entry leaves the inflated row with its layout defaults; only the typefaces are
        // still applied.
        final RewardAccount rewardAccount = rewardAccounts.get(position);

        if (rewardAccount != null) {
            // Reward account logo
            PicassoManager.getInstance()
                    .load(rewardAccount.getIcon())
                    .fit()
                    .into(viewHolder.ivRewardAccountLogo);
            viewHolder.ivRewardAccountLogo.setScaleType(ImageView.ScaleType.FIT_XY);

            viewHolder.tvRewardAccountTitle.setText(rewardAccount.getName());

            // Set before the watcher is attached, so filling the field does not run onTextChanged;
            // the clear icon keeps its layout visibility until the first edit.
            viewHolder.etRewardAccountUser.setText(
                    String.valueOf(rewardAccount.getValue()));

            viewHolder.etRewardAccountUser.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(
                        CharSequence s, int start, int count, int after) {
                    
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the account from the tag set just after this watcher is added; for a
                    // freshly inflated row it is the same object as the captured rewardAccount.
                    RewardAccount rewardAccount = (RewardAccount)
                            viewHolder.etRewardAccountUser.getTag();
                    rewardAccount.setValue(viewHolder.etRewardAccountUser.getText().toString());

                    // The clear icon is shown only while the field holds text.
                    if (viewHolder.etRewardAccountUser.getText().toString().isEmpty()) {
                        viewHolder.ivRemoveRewardAccount.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivRemoveRewardAccount.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Must be set before any edit, because onTextChanged casts this tag and calls setValue
            // on it.
            viewHolder.etRewardAccountUser.setTag(rewardAccount);
            viewHolder.etRewardAccountUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss the final text is stored again, repeating what the watcher
                    // already wrote.
                    if (!hasFocus) {
                        rewardAccount.setValue(((EditText) v).getText().toString());
                    }
                }
            });

            viewHolder.ivRemoveRewardAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which already stores an empty value
                    // and hides this icon; the setValue call below repeats that store.
                    viewHolder.etRewardAccountUser.setText("");
                    viewHolder.etRewardAccountUser.requestFocus();
                    
                    UIUtils.showKeyboard(context, viewHolder.etRewardAccountUser);
                    
                    rewardAccount.setValue("");
                    viewHolder.etRewardAccountUser.requestFocus();
                }
            });
        }

        // The typeface is chosen once from the value shown at bind time; later typing does not
        // change it.
        if (Utils.isAscii(viewHolder.etRewardAccountUser.getText().toString())) {
            viewHolder.etRewardAccountUser.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            viewHolder.etRewardAccountUser.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(viewHolder.tvRewardAccountTitle.getText().toString())) {
            viewHolder.tvRewardAccountTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            viewHolder.tvRewardAccountTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        return convertView;
    }

    private void inflateView(View convertView, ViewHolder viewHolder) {
        viewHolder.ivRewardAccountLogo =
                (ImageView) convertView.findViewById(R.id.ivRewardAccountLogo);
        viewHolder.tvRewardAccountTitle =
                (TextView) convertView.findViewById(R.id.tvRewardAccountTitle);
        // Colours are applied at inflation, and since every row is freshly inflated, each row
        // receives them.
        viewHolder.tvRewardAccountTitle.setTextColor(
                context.getResources().getColor(R.color.cyan));
        viewHolder.etRewardAccountUser =
                (EditText) convertView.findViewById(R.id.etRewardAccountUser);
        viewHolder.etRewardAccountUser.setTextColor(
                context.getResources().getColor(R.color.black_222222));
        viewHolder.etRewardAccountUser.setHintTextColor(
                context.getResources().getColor(R.color.gray_hint));

        viewHolder.ivRemoveRewardAccount =
                (ImageView) convertView.findViewById(R.id.ivRemoveRewardAccount);
    }

    public static class ViewHolder {
        ImageView ivRewardAccountLogo;
        TextView tvRewardAccountTitle;
        EditText etRewardAccountUser;
        ImageView ivRemoveRewardAccount;
    }
}
