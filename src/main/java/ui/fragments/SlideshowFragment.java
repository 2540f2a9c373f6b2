/*
 * Shows one tour image chosen by the "SlidePos" argument and puts the five images in reverse order
 * when the app language is Arabic.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnovel.R;

public class SlideshowFragment extends Fragment {

    /**
     * An instance array reversed in place for Arabic, so the order depends on whether this
     * instance has already reversed it.
     */
    int[] slideImagesId = {R.drawable.tour1,
            R.drawable.tour2,
            R.drawable.tour3,
            R.drawable.tour4,
            R.drawable.tour5};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        //flip slides if app is in Arabic
        if (getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")){
            // If tour5 is already first, an earlier onCreateView on this instance has reversed the
            // array, so it is left as is.
            if (slideImagesId[0] == R.drawable.tour5){
                //Do nothing
            }else{
                // Swaps from both ends toward the middle: with five images i takes 0 and 1,
                // swapping 0 with 4 and 1 with 3, so SlidePos 0 then shows tour5.
                for (int i = 0; i < slideImagesId.length/2; i++)
                {
                    int temp = slideImagesId[i];
                    slideImagesId[i] = slideImagesId[slideImagesId.length - i - 1];
                    slideImagesId[slideImagesId.length - i - 1] = temp;
                }
            }
        }

        // Without SlidePos the ImageView is returned empty; the index must lie between 0 and 4.
        if (args != null && args.containsKey("SlidePos")) {
            imageView.setImageResource(slideImagesId[args.getInt("SlidePos")]);
        }

        return imageView;
    }
}
