/*
 * Supplies the fragments for the saved-work pager. Position 0 gives a new Daksh_SavedAnimation and
 * position 1 a new Daksh_SavedImageAnimation, each created when the pager asks for it. The page
 * count is whatever the caller passes, so only a count of two or less maps every position to a
 * fragment.
 */
package evnorio.glitchphotovideoeffect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class Daksh_PagerAdapter extends FragmentStatePagerAdapter {


    int mNumOfTabs;
    FragmentManager fragmentManager;
    public static boolean pa = false;


    public static ArrayList<String> maintgif = new ArrayList<>();

    public static ArrayList<String> save ;

    public Daksh_PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.fragmentManager = fm;

        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new Daksh_SavedAnimation();
            case 1:
                return new Daksh_SavedImageAnimation();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


}
