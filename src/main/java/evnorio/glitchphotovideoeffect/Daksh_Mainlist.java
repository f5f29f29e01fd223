/*
 * Shows the saved-work screen: a two-tab pager of saved videos and photos, a banner ad, and a
 * search bar that can be dismissed. onCreate makes sure a folder named after the app exists on
 * external storage. It wires the tab strip and pager so each follows the other, and it sets up
 * back navigation. Both the back icon and the system back key replace the whole task with
 * Daksh_MainActivity instead of returning to an earlier screen.
 */
package evnorio.glitchphotovideoeffect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class Daksh_Mainlist extends FragmentActivity {
    ImageView back,serc,cancelButton;
    public static ArrayList<String>maingif = new ArrayList<>();
    public static ArrayList<String> save ;
    public static int tot;
    TextView titleText;
    EditText inputSearch;
    private InputMethodManager imm;
    /**
     * Position of the last tab the user picked; starts at 0, the Videos tab.
     */
    int selectedTab = 0;


    void createFolderProject() {
        String appFolderPath;
        // The path is the external storage root followed by "/" and the app name string.
        appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);

        File dir = new File(appFolderPath);
        // The folder is created only when absent; mkdirs also creates missing parents, and its
        // result is ignored.
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }





    /**
     * Same check as in Daksh_MainActivity: false when there is no active network or it is not
     * connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daksh_activity_all_lang);

        back=findViewById(R.id.back);
        serc=findViewById(R.id.imageView1);
        cancelButton = findViewById(R.id.cnl);






        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        // The banner is requested either way but made visible only if a network is connected when
        // the screen is created.
        if (isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.VISIBLE);
        }

        inputSearch = findViewById(R.id.editText1);
        titleText = findViewById(R.id.title);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves search mode: the field and cancel icon are hidden and the title and back
                // icon are shown again, then the soft keyboard is dismissed.
                inputSearch.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);

                inputSearch.requestFocus();

                titleText.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);


                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the window token of whichever view currently has
                // focus.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        createFolderProject();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the task and starts Daksh_MainActivity fresh instead of popping back, the
                // same as onBackPressed below.
                Intent intent = new Intent(getApplicationContext(), Daksh_MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab order has to match Daksh_PagerAdapter.getItem: position 0 is Videos and position 1
        // is Photos.
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));


        //Creating our pager adapter
        final ViewPager viewPager = findViewById(R.id.pager);

        // The page count comes from the tab strip, so two tabs give two pages and getItem only
        // sees positions 0 and 1.
        Daksh_PagerAdapter adapter = new Daksh_PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        //Adding adapter to pager
        viewPager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab moves the pager, and the page listener above moves the tab on a swipe, so
        // the two stay in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
            // super is not called, so the activity is not simply finished; instead the task is
            // cleared and Daksh_MainActivity starts in its place.
            Intent intent = new Intent(getApplicationContext(), Daksh_MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

    }
}
