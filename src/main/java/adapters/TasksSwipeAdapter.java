/*
 * Serves a pager from a list of fragments handed in by the caller, mapping position 0 to the first
 * entry and every other position to the second. Whichever page is a TasksFragment gets the current
 * selectedTaskIndex added to its arguments under SelectedTaskIndex each time it is handed out, and
 * is remembered for getTasksFragment. That fragment is looked for at index 1 normally and at index
 * 0 when the device language is Arabic.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import models.Task;

import ui.fragments.TasksFragment;

public class TasksSwipeAdapter extends FragmentStatePagerAdapter {

    private int selectedTaskIndex;
    private TasksFragment tasksFragment;
    private ArrayList<Fragment> fragments;
    private Context context;

    private ArrayList<Task> tasks;

    public TasksSwipeAdapter(Context context, FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment;

        fragment = getProperFragment(i);

        return fragment;

    }

    private Fragment getProperFragment(int position) {
        Fragment fragment = null;
        // An empty list yields null, but getCount is then 0, so the pager never asks for a page.
        if (fragments.size() > 0) {
            if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                // Any position above 0 is served from index 1.
                if (position == 0) {
                    fragment = fragments.get(0);
                } else {

                    if (fragments.get(1) instanceof TasksFragment) {
                        tasksFragment = ((TasksFragment) fragments.get(1));

                        Bundle extras = new Bundle();

                        extras.putInt("SelectedTaskIndex", selectedTaskIndex);

                        if (tasksFragment.getArguments() != null) {
                            // putAll merges the index into the existing arguments, so keys already
                            // set on the fragment are kept. A new bundle is set only when the
                            // fragment has no arguments.
                            tasksFragment.getArguments().putAll(extras);
                        } else {
                            tasksFragment.setArguments(extras);
                        }

                        fragment = tasksFragment;

                    } else {
                        // When index 1 is not a TasksFragment it is returned as it is, and
                        // tasksFragment keeps its previous value.
                        fragment = fragments.get(1);
                    }
                }
            } else {
                if (position == 0) {

                    if (fragments.get(0) instanceof TasksFragment) {
                        tasksFragment = ((TasksFragment) fragments.get(0));

                        Bundle extras = new Bundle();

                        extras.putInt("SelectedTaskIndex", selectedTaskIndex);

                        if (tasksFragment.getArguments() != null) {
                            tasksFragment.getArguments().putAll(extras);
                        } else {
                            tasksFragment.setArguments(extras);
                        }

                        fragment = tasksFragment;
                    } else {
                        fragment = fragments.get(0);
                    }

                } else {
                    fragment = fragments.get(1);
                }

            }
        }
        return fragment;
    }

    public TasksFragment getTasksFragment() {
        // Null until getItem has handed out a TasksFragment page.
        return tasksFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
