/*
 * Base activity giving subclasses a short $ helper that finds a view by id, typed as whatever view
 * type the caller expects.
 */
package evnorio.glitchphotovideoeffect;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Daksh_BaseActivity extends AppCompatActivity {

    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    public <T extends View> T $(View root, int id) {
        return root.findViewById(id);
    }
}
