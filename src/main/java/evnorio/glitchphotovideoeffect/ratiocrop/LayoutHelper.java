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
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(params);
    }
}
