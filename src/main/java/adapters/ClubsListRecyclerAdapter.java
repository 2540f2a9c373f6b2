/*
 * Feeds a RecyclerView with club rows, inflating one row per holder and letting ClubViewHolder
 * bind each Club together with its position. The same ClubsListFragment is the row's click
 * listener and is also handed to each holder.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.Club;

import ui.fragments.ClubsListFragment;

import viewholders.ClubViewHolder;

/**
 * adapter for clubs list
 */

public class ClubsListRecyclerAdapter extends RecyclerView.Adapter<ClubViewHolder> {
	private ArrayList<Club> clubs;
	private int progressBarVisibility;
	private Context context;
	private ClubsListFragment clubsListFragment;

	public ClubsListRecyclerAdapter(Context context, ArrayList<Club> clubs) {
		this.context = context;
		this.clubs = clubs;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return clubs.size();
	}

	@Override
	public ClubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_club, parent, false);
		itemView.setId(R.id.club_item_id);
		// setClubsListFragment has to be called before the list creates holders; a holder made
		// earlier keeps the null listener and fragment it was given.
		itemView.setOnClickListener(clubsListFragment);
		return new ClubViewHolder(context, itemView, clubsListFragment);
	}

	@Override
	public void onBindViewHolder(ClubViewHolder holder, int position) {
		holder.bindMission(clubs.get(position), position);
	}

	public void setClubsListFragment(ClubsListFragment clubsListFragment) {
		this.clubsListFragment = clubsListFragment;
	}

	public void setProgressBarVisibility(int progressBarVisibility) {
		this.progressBarVisibility = progressBarVisibility;
	}
}
