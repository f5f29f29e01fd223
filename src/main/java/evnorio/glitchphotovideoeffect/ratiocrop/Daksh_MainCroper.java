package evnorio.glitchphotovideoeffect.ratiocrop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.InputStream;

import evnorio.glitchphotovideoeffect.Daksh_BaseActivity;
import evnorio.glitchphotovideoeffect.Daksh_Camera2FilterActivity;
import evnorio.glitchphotovideoeffect.R;
import evnorio.glitchphotovideoeffect.common.AppConfig;

/**
 * Hosts the crop screen and hands the saved crop on to the filter screen.
 */
public class Daksh_MainCroper extends Daksh_BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daksh_activity_croper);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fragment is retained, so it is added only on the first creation.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, Daksh_MainFragment.getInstance())
                    .commit();
        }
    }

    public void startResultActivity(Uri uri)
    {
        try
        {
            // What MediaStore.Images.Media.getBitmap (deprecated) does.
            InputStream in = getContentResolver().openInputStream(uri);
            AppConfig.cropBitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // cropInProgress is still set from the main screen, so the filter screen works on the crop.
        startActivity(new Intent(this, Daksh_Camera2FilterActivity.class));
    }
}
