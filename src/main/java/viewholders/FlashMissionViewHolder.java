/*
 * Binds a flash mission row. The card image is loaded with fit(), which sizes it to the ImageView,
 * and the question is set as text. Views are looked up and the answer buttons wired to the
 * fragment once, in the constructor, so bindMission only changes content.
 */
package viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Mission;

import ui.fragments.MissionsListFragment;

/**
 * Flash card: a yes/no question on the card image. The answer buttons carry the mission id as
 * their tag and report to the MissionsListFragment, which saves the answer.
 */
public class FlashMissionViewHolder extends BaseMissionViewHolder {

    private ImageView ivCardImage;
    private TextView tvQuestion;
    private Button btnYes;
    private Button btnNo;

    public FlashMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(context, itemView, missionListFragment);
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivCardImage = (ImageView) convertView.findViewById(R.id.ivCardImage);
        tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
        btnYes = (Button) convertView.findViewById(R.id.btnYes);
        btnNo = (Button) convertView.findViewById(R.id.btnNo);
        btnYes.setOnClickListener(missionListFragment);
        btnNo.setOnClickListener(missionListFragment);
    }

    @Override
    public void bindMission(Mission mission) {
        PicassoManager.getInstance().load(mission.getCardImage()).fit().into(ivCardImage);
        tvQuestion.setText(mission.getQuestion());
        // Set on every bind because a reused row keeps the tag of its previous mission. Both
        // buttons share one listener, so the tag is what ties a click to this mission.
        btnYes.setTag(mission.getId());
        btnNo.setTag(mission.getId());
    }
}
