package viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import models.MyMission;
import models.MyMissionsCategory;

import ui.activity.MyMissionsActivity;

/**
 * Parent of the my missions list rows: headers and live, in review and completed missions.
 */
public abstract class BaseMyMissionViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected MyMissionsActivity myMissionsActivity;

    public BaseMyMissionViewHolder(Context context, View itemView, MyMissionsActivity myMissionsActivity) {
        super(itemView);
        this.context = context;
        this.myMissionsActivity = myMissionsActivity;
    }

    /**
     * Header rows are bound with the category they open and only read the category.
     */
    public abstract void bindMyMission(MyMission myMission, MyMissionsCategory myMissionsCategory);
}
