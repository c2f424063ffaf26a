/*
 * Shows a dimmed, dialog-style screen that first asks for confirmation and then offers ways to
 * earn puzzle points: watching a rewarded ad for 100 points, or opening the store page of another
 * app for 20 points. Points are read from UserPrefs in bindViews, changed in memory and written
 * back after each reward. Ownership flags for the promoted apps are kept in GamePrefs as a digit
 * string; setupItems reads that string to choose which tiles to show, and the store-page callback
 * rewrites it. Every exit goes through finishWithResult, which records 1024 in GamePrefs and
 * returns RESULT_OK.
 */
package com.zalrotro.korea.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import java.util.Locale;

public class FreeCoin_Activity extends AppCompatActivity {
    private ImageView buyPremiumView, exitIconView;
    private LinearLayout freePointLayout;
    private ImageButton cancelButton;
    private ImageButton okButton;
    private ImageButton oneOkButton;
    /**
     * bindViews fills indexes 0 to 5, and setupItems uses 0 to 3. Tile 0 is the rewarded-ad tile
     * and tiles 1 to 3 are the promoted apps.
     */
    private final ImageView[] fileViews=new ImageView[10];
    private TextView messageView;
    /**
     * Indexed like itemPackages. When the default locale is not Korea, bindViews overwrites each
     * entry with the one from englishItemBackgrounds.
     */
    public final int[] itemBackgrounds = new int[]{
            R.drawable.ad_kor_normal0cross,
            R.drawable.ad_braineng,
            R.drawable.ad_wordchain,
            R.drawable.ad_learnkorean
    };
    public final int[] englishItemBackgrounds = new int[]{
            R.drawable.ad_kor_normal0cross,
            R.drawable.adeng_braineng,
            R.drawable.adeng_wordchain,
            R.drawable.adeng_learnkorean
    };
    /**
     * Tiles 1 to 3 use these as store ids in the market and web links. Entry 0 is never looked up
     * as a package, because every loop and click handler starts at index 1.
     */
    public final String[] itemPackages = new String[]{
            "adimage1",
            "com.zalrotro.korea.braineng.ia",
            "com.zalrotro.korea.phone.relayi",
            "com.zalrotro.nepal.premium"
    };
    private ActivityResultLauncher<Intent> resultLauncher;
    private RewardedAd rewardedAd;
    /**
     * Each slot holds 1 when the app is owned or already rewarded. The array is saved as its
     * digits, so {1,0,1,0,1,1,1} becomes "1010111", and setupItems reads character i back into
     * slot i.
     */
    private int [] itemOwned={1,0,0,0,1,1,1};
    /**
     * The launcher callback reloads this from GamePrefs instead of relying on the value set by the
     * click handler.
     */
    private int selectedItem=-1;
    /**
     * Only slots 0 to 3 count as tiles, although itemOwned has seven entries.
     */
    private int itemCount=4;
    private int points=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; the layout params dim whatever lies behind this window
        // at half strength.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount=0.5f;
        getWindow().setAttributes(layoutParams);
        super.onCreate(savedInstanceState);
        // The load is asynchronous, so starting it here gives the ad time to arrive before the ad
        // tile is tapped.
        loadRewardedAd();
        setContentView(R.layout.freecoin_activity);
        bindViews();
        // Opens the premium app in the store app, and falls back to the web page when no activity
        // handles market links.
        buyPremiumView.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.zalrotro.korea.phone.puzzlepm")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotro.korea.phone.puzzlepm")));
            }
        });
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finishWithResult();        });
        // Hides the confirmation message and its buttons, shows the point offer, and only then
        // builds the tiles with setupItems.
        okButton.setOnClickListener(v->{ messageView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            exitIconView.setVisibility(View.GONE);
            oneOkButton.setVisibility(View.VISIBLE);
            freePointLayout.setVisibility(View.VISIBLE);
            buyPremiumView.setVisibility(View.VISIBLE);
            setupItems();
        });
        oneOkButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finishWithResult();
        });
        // Runs on return from a store page whatever the result code. For example, tapping tile 2
        // saves 2 in GamePrefs, so on return itemOwned[2] becomes 1, points rise by 20, the digit
        // string is saved and the screen closes. An index outside 0..3 grants nothing but still
        // closes the screen.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    selectedItem=GamePrefs.getIntentValue();
                    if(selectedItem>-1 && selectedItem<itemCount){
                        itemOwned[selectedItem]=1;
                        points+=20;
                        UserPrefs.setPuzzlePoint( points);
                        Toast.makeText(getApplicationContext(),getString(R.string.getpoint),Toast.LENGTH_SHORT).show();
                        StringBuilder ownedDigits = new StringBuilder();
                        for (int value : itemOwned) {
                            ownedDigits.append(String.valueOf(value).trim());
                        }
                        GamePrefs.setInstallApp(ownedDigits.toString());
                    }
                    finishWithResult();
                });
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finishWithResult();        });
    }
    /**
     * Always reports RESULT_OK, which replaces the RESULT_CANCELED set by the cancel button.
     */
    private void finishWithResult() {
        GamePrefs.setActivityResult(1024);
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Records the 1024 marker and RESULT_OK before the default back handling finishes the
        // activity.
        finishWithResult();
        super.onBackPressed();
    }
    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Refreshes slots 1 to 3 from the saved digit string, then shows the ad tile and at most two
     * tiles for apps not yet owned.
     */
    private void setupItems(){
        int i;
        String installedApps = GamePrefs.getInstallApp();
        try{
            for(i = 1; i < itemCount; i++){
                // A saved string shorter than four characters, or one with a non-digit, throws
                // into the catch below; any slots not yet read keep their current values.
                itemOwned[i] = Integer.parseInt(installedApps.substring(i, i + 1));
            }
            for(i = 1; i < itemCount; i++){
                // The launch-intent lookup runs only below API 30, where other apps are not hidden
                // by package visibility filtering. An app found installed there counts as owned
                // even if it was never rewarded.
                if (Build.VERSION.SDK_INT < 30 && getPackageManager().getLaunchIntentForPackage(itemPackages[i]) != null) {
                    if(itemOwned[i]==0)itemOwned[i] = 1;
                }
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),"network error", Toast.LENGTH_LONG).show();
        }


        fileViews[0].setVisibility(View.VISIBLE);
        if(Locale.getDefault().equals(Locale.KOREA))fileViews[0].setBackgroundResource(R.drawable.ad_kor_normal0cross);
        else fileViews[0].setBackgroundResource(R.drawable.ad_eng_normal0cross);
        // Slots are scanned in order, so when all three apps are unowned, tiles 1 and 2 show and
        // tile 3 stays hidden. Owned slots are always hidden.
        int disableCount=0; // at most two not-yet-installed apps are offered
        for(i = 1; i < itemCount; i++){
            if(disableCount<2){
                if(itemOwned[i]==0){
                    fileViews[i].setBackgroundResource(itemBackgrounds[i]);
                    fileViews[i].setVisibility(View.VISIBLE);
                    disableCount++;
                }
                else {
                    fileViews[i].setVisibility(View.GONE);
                }
            }
            else {
                fileViews[i].setVisibility(View.GONE);
            }
        }



        fileViews[0].setOnClickListener(new View.OnClickListener() {//show ad for point
            @Override
            public void onClick(View view) {
                // The ad is refused only above 100 points; at exactly 100 it is still offered.
                if (points > 100){
                    DataFileUtils.makeToast(getString(R.string.enoughcoin), Toast.LENGTH_SHORT).show();
                    return;
                }

                // loadRewardedAd only starts an asynchronous load, so rewardedAd is usually still
                // null right after this call. The user is asked to wait and can tap again once
                // onAdLoaded has run.
                if(rewardedAd == null)loadRewardedAd();
                if(rewardedAd == null){
                    Toast.makeText(FreeCoin_Activity.this,getString(R.string.waitad),Toast.LENGTH_SHORT).show();
                    return;
                }
                showRewardedAd();
            }
        });
        // Each store tile saves its index in GamePrefs before launching, so the result callback
        // knows which slot to reward. The market link is tried first, and the web link is used if
        // no activity accepts it.
        fileViews[1].setOnClickListener(v->{
            selectedItem=1;
            GamePrefs.setIntentValue(selectedItem);
            try{
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }catch (android.content.ActivityNotFoundException anfe) {
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }
        });
        fileViews[2].setOnClickListener(v->{
            selectedItem=2;
            GamePrefs.setIntentValue(selectedItem);
            try{
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }catch (android.content.ActivityNotFoundException anfe) {
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }
        });
        fileViews[3].setOnClickListener(v->{
            selectedItem=3;
            GamePrefs.setIntentValue(selectedItem);
            try{
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }catch (android.content.ActivityNotFoundException anfe) {
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+itemPackages[selectedItem]));
                resultLauncher.launch(goMarket);
            }
        });
    }

    /**
     * Requests an ad only when none is held. On success the ad is kept in rewardedAd; on failure
     * the field stays null, so the next tap on the ad tile retries the load.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this,
            getResources().getString(R.string.admob_reward_id),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;


                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;

                        }
                    });
        }
    }

    /**
     * Must run after setContentView because it looks views up by id. The locale swap copies
     * element by element into the final itemBackgrounds array before any tile uses it.
     */
    private void bindViews() {
        int i;
        if(!Locale.getDefault().equals(Locale.KOREA)){
            for(i=0; i< itemBackgrounds.length; i++)itemBackgrounds[i] = englishItemBackgrounds[i];
        }

        points=UserPrefs.getPuzzlePoint();
        freePointLayout = (LinearLayout) findViewById(R.id.ll_freepoint);
        messageView=findViewById(R.id.tv_message);
        buyPremiumView = findViewById(R.id.buypremium);
        exitIconView = findViewById(R.id.iv_exit_icon);
        fileViews[0]=findViewById(R.id.file0);
        fileViews[1]=findViewById(R.id.file1);
        fileViews[2]=findViewById(R.id.file2);
        fileViews[3]=findViewById(R.id.file3);
        fileViews[4]=findViewById(R.id.file4);
        fileViews[5]=findViewById(R.id.file5);
        cancelButton = (ImageButton)findViewById(R.id.ib_cancel);
        okButton = (ImageButton)findViewById(R.id.ib_ok);
        oneOkButton = (ImageButton)findViewById(R.id.ib_oneok);
    }

    /**
     * Each ad object is used for one showing: the callbacks clear it on dismissal or on a failed
     * show, so the next request loads a new one.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
            }
        });
        // The reward adds 100 points, saves them and closes the screen; for example, 40 points
        // become 140.
        rewardedAd.show(this, rewardItem -> {
            points+=100;
            UserPrefs.setPuzzlePoint(points);
            Toast.makeText(getApplicationContext(),getString(R.string.getpoint),Toast.LENGTH_SHORT).show();
            finishWithResult();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        super.onDestroy();
    }
}
