/*
 * Checks the intro slideshow on the first screen after launch, whose pager holds five slides.
 * slide finds the SlideshowFragment for a place by its SlidePos argument and reports which
 * drawable its ImageView was made from. Under the ar qualifier the pager starts at place 4 and the
 * slides run in reverse, so tour1 sits at the last place.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import ui.fragments.SlideshowFragment;

@RunWith(AppTestRunner.class)
public class SlideshowTest {

    /** The picture the slide at this place of the pager shows. */
    private static int slide(Activity login, int position) {
        // Only fragments the manager has already made are searched, so asking for a place the
        // pager has not built yet ends in the AssertionError below.
        for (Fragment fragment : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SlideshowFragment && fragment.getArguments().getInt("SlidePos") == position) {
                return shadowOf(((ImageView) fragment.getView()).getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("slide " + position + " is not made");
    }

    @Test
    public void theIntroSlideshowStartsOnTheFirstOfItsFiveSlides() throws Exception {
        App.server();
        Activity login = App.next(App.launch());
        ViewPager pager = login.findViewById(R.id.vpSlideShow);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.tour1, slide(login, 0));
        assertEquals(R.drawable.tour2, slide(login, 1));
    }

    @Test
    @Config(qualifiers = "ar")
    public void inArabicTheSlidesRunFromTheLastPlace() throws Exception {
        App.server();
        Activity login = App.next(App.launch());
        assertEquals(4, ((ViewPager) login.findViewById(R.id.vpSlideShow)).getCurrentItem());
        assertEquals(R.drawable.tour1, slide(login, 4));
        assertEquals(R.drawable.tour2, slide(login, 3));
    }
}
