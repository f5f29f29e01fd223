package evnorio.glitchphotovideoeffect.ratiocrop;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The crop layout's root is inflated with a null parent, so its XML size is lost; this gives it
 * back its fill-the-screen size.
 */
public class LayoutHelper
{
    public static void setupLayout(RelativeLayout rootLayout)
    {
        // The fragment's view is already in its container here, so it has the container's params.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(params);
    }
}
