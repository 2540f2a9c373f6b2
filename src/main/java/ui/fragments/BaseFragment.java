/*
 * Empty support-library Fragment subclass that adds no state or behaviour of its own.
 */
package ui.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
