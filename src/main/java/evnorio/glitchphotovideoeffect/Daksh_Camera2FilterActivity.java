package evnorio.glitchphotovideoeffect;

import java.io.File;

// SKELETON: to be written
public class Daksh_Camera2FilterActivity extends Daksh_BaseActivity {
    public static File outputFile;
}
