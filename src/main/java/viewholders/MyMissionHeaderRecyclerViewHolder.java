/*
 * Fills a section header row in the missions list with the category title and a count, both in
 * grey, using typefaces chosen by device locale. A category titled exactly "COMPLETED" shows the
 * count passed to the constructor; any other category shows the size of its own list.
 */
package viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnovel.R;

import models.MyMission;
import models.MyMissionsCategory;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.activity.MyMissionsActivity;

public class MyMissionHeaderRecyclerViewHolder extends BaseMyMissionViewHolder {
    private Context context;
    MyMissionsActivity myMissionsActivity;
    TextView tvMyMissionsStatus;
    TextView tvMyMissionsStatusCount;

    MyMissionsCategory myMissionsCategory;

    private  int completedCount;
    /**
     * count is stored as completedCount and is shown only for the "COMPLETED" header; other
     * headers ignore it.
     */
    public MyMissionHeaderRecyclerViewHolder(Context context, View itemView, MyMissionsActivity myMissionsActivity, int count) {
        super(context, itemView, myMissionsActivity);
        this.context = context;
        this.myMissionsCategory = myMissionsCategory;
        this.completedCount = count;
        inflateView(itemView);

    }

    private void inflateView(View convertView) {
        // Disables the header's root view.
        convertView.setEnabled(false);
        tvMyMissionsStatus = (TextView) convertView.findViewById(R.id.tvMyMissionsStatus);
        tvMyMissionsStatusCount = (TextView) convertView.findViewById(R.id.tvMyMissionsStatusCount);

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMyMissionsStatusCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvMyMissionsStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        }
        else {
            tvMyMissionsStatusCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMyMissionsStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }


    }

    @Override
    public void bindMyMission(MyMission myMission, MyMissionsCategory myMissionsCategory) {
        // A null category leaves the texts from an earlier bind unchanged.
        if (myMissionsCategory != null) {

            tvMyMissionsStatus.setText(myMissionsCategory.getTitle());
            tvMyMissionsStatus.setTextColor(context.getResources().getColor(R.color.gray_99999));
            tvMyMissionsStatusCount.setTextColor(context.getResources().getColor(R.color.gray_99999));
            // The title match is exact and case-sensitive.
            if(!TextUtils.isEmpty(myMissionsCategory.getTitle()) && myMissionsCategory.getTitle().equals("COMPLETED")){
                tvMyMissionsStatusCount.setText(String.valueOf(completedCount));
            }
           else if(myMissionsCategory!=null && myMissionsCategory.getList()!=null){
                tvMyMissionsStatusCount.setText(String.valueOf(myMissionsCategory.getList().size()));
            }
        }

    }
}
