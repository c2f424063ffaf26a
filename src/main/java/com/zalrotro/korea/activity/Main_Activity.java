/*
 * Runs the launch screen: a logo slides in from above, and while it moves a version check is
 * requested from a server. When the logo lands, the screen opens the TTS install screen if TTS is
 * missing, builds data folders under the app's files directory, and copies the bundled assets
 * there when they are new or changed. After the copy, or when no copy is needed and the server
 * reports nothing newer, it opens Start_Activity through resultLauncher and finishes. If the
 * server's version is higher, it shows the update panel instead; that panel's OK button opens the
 * store listing. serverVersion, localVersion and progressDialog carry state between these steps.
 */
package com.zalrotro.korea.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.BackgroundTask;
import com.zalrotro.korea.utils.DataFileUtils;
import com.zalrotro.korea.utils.DownloadTask;
import com.zalrotro.korea.utils.ProgressDialog;
import com.zalrotro.korea.utils.SpeechUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 로고를 보여주고 파일 시스템을 구성하고 데이터 파일을 복사하는 메인 액티비티.
 */
public class Main_Activity extends AppCompatActivity {
    private ImageView logoView;
    /**
     * Created in initViews and shown while the asset copy runs. onDestroy sets it to null only
     * when it was still showing, which is why onComplete checks it for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Update panel holding the explanation text and the OK and cancel buttons.
     * checkVersionAndProceed makes it visible when the server version is newer.
     */
    private LinearLayout contentLayout;
    private ImageButton cancelButton;
    private ImageButton okButton;
    /**
     * Registered in onCreate. openStartActivity launches Start_Activity through it, and a
     * RESULT_OK reply finishes this screen.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Seasonal logo drawables; onCreate sets entry 0 as the logo background.
     */
    private int[] logoResIds = {
            R.drawable.img_zalrotro_logo_spring,
            R.drawable.img_zalrotro_logo_summer,
            R.drawable.img_zalrotro_logo_fall,
            R.drawable.img_zalrotro_logo_winter
    };

    private boolean ttsInstalled = false;
    /**
     * Read when the activity object is built, before copyAssets can store a new data version. So
     * checkVersionAndProceed compares the server against the version stored at launch.
     */
    private int localVersion = GamePrefs.getDataVersion();
    /**
     * Stays 0 until versionCallback parses a reply, and is reset to 0 on a null or unparsable
     * reply. So a missing, late or failed reply counts as not newer than any stored version of 0
     * or more.
     */
    private int serverVersion = 0;

    /**
     * 백그라운드에서 에셋을 복사하는 태스크를 실행합니다.
     */
    private void runAssetCopyTask() {
        // The input and result are unused: compute ignores its argument and returns null. The copy
        // ends by opening Start_Activity, whether or not any file failed, unless this screen has
        // been destroyed meanwhile.
        new BackgroundTask<Integer, Integer>() {
            @Override
            protected Integer compute(Integer integer) {
                copyAssets();
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The dialog comes from initViews, which onCreate calls before the animation that
                // can start this task.
                progressDialog.show();
            }

            @Override
            protected void onComplete(Integer integer) {
                if (progressDialog != null) {
                    progressDialog.cancel(); // 태스크 종료 시 다이얼로그 종료
                }
                // A screen destroyed meanwhile, as by a rotation, has lost its launcher; the new
                // screen goes on to Start_Activity itself.
                if (!isDestroyed()) {
                    openStartActivity();
                }
            }
        }.execute(0);
    }

    /**
     * 서버에서 버전 정보를 받아옵니다.
     */
    private void checkVersion() {
        // Without a network no request is made, and serverVersion keeps 0.
        if (!DataFileUtils.isNetworkAvailable()) {
            return;
        }
        // 버전 URL: the system property zalrotro.version.url replaces the vendor address.
        String versionUrl = System.getProperty("zalrotro.version.url",
                "https://www.app-vendor.example:46436/appVersion/version.crossword.txt");
        try {
            // The reply is delivered to versionCallback. checkVersionAndProceed sees it only if
            // serverVersion has been set by the time it runs.
            DownloadTask task = new DownloadTask(versionCallback);
            task.execute(versionUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 파일 시스템을 구성하고 필요한 디렉토리를 생성합니다.
     */
    private void setupDirectories() {
        // All data lives under <files>/Zalrotro, with wordDir and sound as subfolders; copyAssets
        // writes to the same paths.
        String filesDir = AppContext.getContext().getFilesDir().getPath();
        String zalrotroDir = filesDir + "/Zalrotro";
        String wordDir = filesDir + "/Zalrotro/wordDir";
        String soundDir = filesDir + "/Zalrotro/sound";

        File rootDirFile = new File(zalrotroDir);
        File wordDirFile = new File(wordDir);
        File soundDirFile = new File(soundDir);

        // First run: no Zalrotro root yet. mkdirs on each subdirectory also creates the root. The
        // copy runs only if both subdirectories exist, but the language and purchase prefs are set
        // either way.
        if (!rootDirFile.exists()) {
            boolean wordDirSuccess = wordDirFile.exists() || wordDirFile.mkdirs();
            boolean soundDirSuccess = soundDirFile.exists() || soundDirFile.mkdirs();
            if (wordDirSuccess && soundDirSuccess) {
                runAssetCopyTask();
            }
            // The language index also sets the comment types, and the buy-items count starts at 0
            // whenever no root folder exists.
            int index = DataFileUtils.getLanguageIndex();
            GamePrefs.setDeviceLanguage(index);
            GamePrefs.setPuzzleCommentTypes(index);
            GamePrefs.setBuyItems(0);
        } else {
            // On later runs the copied version file only decides whether to read: its length sizes
            // the buffer, but the text read is the bundled asset version.dat.
            File versionFile = new File(filesDir + "/Zalrotro/version.dat");
            int assetVersion = 0;
            // If the copied file is missing, assetVersion stays 0 and differs from any non-zero
            // stored version, which forces a recopy.
            if (versionFile.exists()) {
                try {
                    InputStream is = AppContext.getContext().getAssets().open("Zalrotro/version.dat");
                    byte[] buffer = new byte[(int) versionFile.length()];
                    // A read of 0 bytes, as for an empty copied file and so a zero-length buffer,
                    // leaves assetVersion at 0.
                    if (is.read(buffer) > 0) {
                        assetVersion = Integer.parseInt(new String(buffer).trim());
                    }
                    is.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Example: a stored version of 5 and an asset version of 6 trigger a copy. copyAssets
            // then keeps the score and image files because the stored version is not 0.
            if (assetVersion != GamePrefs.getDataVersion()) {
                int index = DataFileUtils.getLanguageIndex();
                GamePrefs.setDeviceLanguage(index);
                // The copy task opens Start_Activity when it finishes, so the server version is
                // not compared on this path or on the first-run path.
                runAssetCopyTask();
            } else {
                checkVersionAndProceed();
            }
        }
    }

    /**
     * 파일 복사 태스크
     */
    private void copyAssets() {
        // Copies three groups in order: word files, version.dat, then sound files. Each group
        // stops at its first IOException, leaving the rest of that group uncopied.
        String filesDir = AppContext.getContext().getFilesDir().getPath();
        String wordDir = filesDir + "/Zalrotro/wordDir";
        String soundDir = filesDir + "/Zalrotro/sound";
        // A copy that fails leaves the data version as it was, so the next start copies again.
        int dataVersion = GamePrefs.getDataVersion();
        boolean copied = true;

        try {
            // 단어 디렉토리 파일 복사
            String[] dirFiles = AppContext.getContext().getAssets().list("Zalrotro/wordDir");
            for (String file : dirFiles) {
                // When the stored data version is not 0, these four files are left in place so
                // their contents are not overwritten. At version 0 every file is copied.
                if (GamePrefs.getDataVersion() != 0
                        && (file.equals("score.dat") || file.equals("image.dat") || file.equals("puzzleused.idx") || file.equals("continueaddr.idx"))) {
                    continue; // 점수 및 이미지 데이터 파일 복사 안함
                }
                InputStream is = AppContext.getContext().getAssets().open("Zalrotro/wordDir" + "/" + file);
                OutputStream os = new FileOutputStream(wordDir + "/" + file);
                byte[] buffer = new byte[1024];
                int length;
                // Streams each file in 1024-byte chunks until read returns -1.
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }

        try {
            // 버전 파일 복사
            InputStream is = AppContext.getContext().getAssets().open("Zalrotro/version.dat");
            OutputStream os = new FileOutputStream(filesDir + "/Zalrotro/version.dat");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            // Parses the last chunk read. For a version file under 1024 bytes that chunk is its
            // whole text, and trim strips the zero bytes left in the unused end of the buffer.
            int assetVersion = Integer.parseInt(new String(buffer).trim());
            // Stored before the sound copy, so a later sound failure undoes it through the restore
            // at the end.
            GamePrefs.setDataVersion(assetVersion);
            is.close();
            os.close();
        } catch (IOException e) {
            // A failed version copy does not clear copied, so only the word and sound groups
            // decide the restore.
            e.printStackTrace();
        }

        try {
            // 사운드 디렉토리 파일 복사
            String[] dirFiles = AppContext.getContext().getAssets().list("Zalrotro/sound");
            for (String file : dirFiles) {
                InputStream is = AppContext.getContext().getAssets().open("Zalrotro/sound" + "/" + file);
                OutputStream os = new FileOutputStream(soundDir + "/" + file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }
        if (!copied) {
            GamePrefs.setDataVersion(dataVersion);
        }
    }

    /**
     * UI 요소를 초기화합니다.
     */
    private void initViews() {
        // onAnimationEnd opens the TTS install screen when ttsInstalled is false.
        if (SpeechUtils.isTtsInstalled()) {
            ttsInstalled = true;
            ((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
        } else {
            ttsInstalled = false;
        }

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
        TextView newVersionTextView = (TextView) findViewById(R.id.is_explain);
        okButton = (ImageButton) findViewById(R.id.ib_ok);
        logoView = (ImageView) findViewById(R.id.iv_main_zalrotro);
        newVersionTextView.setText(getString(R.string.newversion));
        logoView = (ImageView) findViewById(R.id.iv_main_zalrotro);
        progressDialog = new ProgressDialog(this, 0);
    }

    /**
     * 시작 액티비티를 엽니다.
     */
    private void openStartActivity() {
        // Launching through resultLauncher lets a RESULT_OK from Start_Activity reach the
        // callback. finish follows immediately, so this screen does not stay on the back stack.
        Intent intent = new Intent(this, Start_Activity.class);
        resultLauncher.launch(intent);
        finish();
    }

    /**
     * TTS 설치 액티비티를 엽니다.
     */
    private void openTtsInstall() {
        // Started with plain startActivity, so nothing comes back from it, and setupDirectories
        // runs right after regardless.
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), TTSInstall_Activity.class);
        startActivity(intent);
    }

    /**
     * 로고 애니메이션을 시작합니다.
     */
    private void startLogoAnimation() {
        // Slides the logo down from two of its own heights above its place over 2333 ms. The
        // overshoot interpolator carries it past the end point and back.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2, Animation.RELATIVE_TO_SELF, 0
        );
        // fillAfter keeps the logo at its end position once the animation stops.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(2333);
        translateAnimation.setInterpolator(this, android.R.anim.overshoot_interpolator);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The version request starts as the logo begins moving, so the reply has up to the
                // animation's length to arrive before setupDirectories reads serverVersion.
                checkVersion();
                logoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!ttsInstalled) {
                    openTtsInstall();
                }
                // Runs once, when the animation ends. It leads to the asset copy, the update panel
                // or Start_Activity.
                setupDirectories();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        logoView.startAnimation(translateAnimation);
    }

    /**
     * 서버에서 버전 정보를 받아온 후 처리합니다.
     */
    DownloadTask.Callback versionCallback = new DownloadTask.Callback() {
        @Override
        public void onResult(String result) {
            try {
                if (result != null) {
                    // Takes characters 7 to 9 of the reply as the version. A reply shorter than 10
                    // characters, or non-digits there, throws and the catch sets 0. Example:
                    // characters "012" give 12.
                    serverVersion = Integer.parseInt(result.substring(7, 10)); // 버전 정보 추출
                } else {
                    serverVersion = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverVersion = 0;
            }
        }
    };

    /**
     * 저장된 버전과 새 버전을 비교하여 처리합니다.
     */
    private void checkVersionAndProceed() {
        // Example: localVersion 3 and serverVersion 4 show the update panel and wait for a button.
        // Equal versions go straight to Start_Activity.
        if (localVersion < serverVersion) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            openStartActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are set before super.onCreate and setContentView,
        // since requestWindowFeature must come before any content is added.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Ads are initialized only for non-premium users, and the empty callback ignores the
        // status.
        if (!UserPrefs.isPremiumUser()) {
            MobileAds.initialize(this, initializationStatus -> {
            });
        }
        // initViews must run first so logoView, the buttons and the dialog exist for the lines
        // below.
        initViews();

        // 애니메이션 로고 이미지 연결
        logoView.setBackgroundResource(logoResIds[0]);

        // 로고 애니메이션 설정
        startLogoAnimation();
        // Cancel on the update panel and a tap on the logo, even while it is still moving, both
        // open Start_Activity.
        cancelButton.setOnClickListener(view -> openStartActivity());
        logoView.setOnClickListener(view -> openStartActivity());
        okButton.setOnClickListener(v -> {
            try {
                // Opens the store app's page for this package, or the web page when no app handles
                // market links. This screen then finishes without opening Start_Activity.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            finish();
        });

        // Registered during onCreate, as the Activity Result API requires before the screen
        // starts. The callbacks that launch through it run only later.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialog dialog = progressDialog;
        // Dismisses a dialog that is still showing, as when the screen closes during a copy, so it
        // does not outlive its window.
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finish();
    }
}
