/*
 * Shows a six-page help guide, one image per page, moved by horizontal swipes or by three tab
 * toggles. On each page change, the current image is copied to a back view that slides out while
 * the new image slides in on the front view. The page number image updates when the slide-out
 * ends. currentPage is the shared index for the page images, the number images and the selected
 * tab.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

public class Guide_Activity extends Activity {
    private ImageView helpNumberView;
    private ToggleButton mainToggle, puzzleToggle, settingsToggle;
    private Animation slideInLeft, slideInRight, slideOutLeft, slideOutRight;
    private ImageView selectImage, selectImageBack;

    private int currentPage=0;
    /**
     * Same order as pageImages; initViews copies these over pageImages unless the language index
     * is 1.
     */
    private int [] englishPageImages={R.drawable.help12, R.drawable.help13, R.drawable.help14, R.drawable.help15, R.drawable.help16,R.drawable.help17};
    private int [] pageImages={R.drawable.help2, R.drawable.help3, R.drawable.help4, R.drawable.help5, R.drawable.help6,R.drawable.help7};
    /**
     * One number image per page, by index; the last entry is shown on page 5.
     */
    private int [] pageNumberImages={R.drawable.img_help_pageb1, R.drawable.img_help_pageb2, R.drawable.img_help_pageb3, R.drawable.img_help_pageb4, R.drawable.img_help_pageb5,R.drawable.img_help_pageb0};
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to detect a swipe.
     */
    float touchDownX=0, touchDownY=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        initViews();
        slideInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
        slideOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
        slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right);
        slideOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disrightm);

        // Reads currentPage when the outgoing image finishes its slide. By then showPage has
        // already set the new page, so the number matches the incoming image.
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectImageBack.setVisibility(View.INVISIBLE);
                helpNumberView.setImageResource(pageNumberImages[currentPage]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectImageBack.setVisibility(View.INVISIBLE);
                helpNumberView.setImageResource(pageNumberImages[currentPage]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    private void initViews() {
        int i;
        if(DataFileUtils.getLanguageIndex()!=1){
            for(i=0;i<pageImages.length;i++)pageImages[i]=englishPageImages[i];
        }
        helpNumberView=findViewById(R.id.g_ib_help_number);
        helpNumberView.setImageResource(pageNumberImages[0]);

        selectImage = (ImageView)findViewById(R.id.select_image);
        selectImage.setImageResource(pageImages[0]);
        selectImageBack = (ImageView)findViewById(R.id.select_image_back);
        selectImageBack.setImageResource(pageImages[0]);
        findViewById(R.id.g_ib_title_exit).setOnClickListener(exitClickListener);
        mainToggle=(ToggleButton)findViewById(R.id.tb_guide_main);
        puzzleToggle=(ToggleButton)findViewById(R.id.tb_guide_puzzle);
        settingsToggle=(ToggleButton)findViewById(R.id.tb_guide_settings);
        mainToggle.setOnClickListener(tabClickListener);
        puzzleToggle.setOnClickListener(tabClickListener);
        settingsToggle.setOnClickListener(tabClickListener);

    }
    /**
     * The tabs jump to pages 0, 2 and 5. From page 1, tapping puzzle slides forward to page 2;
     * from page 4, it slides back to 2. Settings always slides forward, because currentPage never
     * reaches 6.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.tb_guide_main:
                    if(currentPage<1)showPage(1,0);
                    else showPage(0,0);
                    break;
                case R.id.tb_guide_puzzle:
                    puzzleToggle.setSelected(true);
                    if(currentPage<3)showPage(1,2);
                    else showPage(0,2);
                    break;
                case R.id.tb_guide_settings:
                    settingsToggle.setSelected(true);
                    if(currentPage<6)showPage(1,5);
                    else showPage(0,5);
                    break;
            }
        }
    };
    View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Direction 0 slides right (back), and any other value slides left (forward). The old image
     * must be copied into the back view before currentPage changes, or both views would show the
     * new page.
     */
    private void showPage(int direction, int toPage){
        if(direction==0){//back
            selectImageBack.setImageResource(pageImages[currentPage]);
            selectImageBack.setVisibility(View.VISIBLE);
            selectImageBack.startAnimation(slideOutRight);

            currentPage=toPage;

            selectImage.setImageResource(pageImages[currentPage]);
            selectImage.startAnimation(slideInRight);
        }
        else{
            selectImageBack.setImageResource(pageImages[currentPage]);
            selectImageBack.setVisibility(View.VISIBLE);
            selectImageBack.startAnimation(slideOutLeft);

            currentPage=toPage;

            selectImage.setImageResource(pageImages[currentPage]);
            selectImage.startAnimation(slideInLeft);
        }

        mainToggle.setSelected(false);
        puzzleToggle.setSelected(false);
        settingsToggle.setSelected(false);
        // Every tab is cleared first, so only one stays marked: pages 0 to 1 mark main, 2 to 4
        // mark puzzle, and 5 marks settings.
        switch (currentPage){
            case 0:mainToggle.setSelected(true);break;
            case 1:mainToggle.setSelected(true);break;
            case 2:puzzleToggle.setSelected(true);break;
            case 3:puzzleToggle.setSelected(true);break;
            case 4:puzzleToggle.setSelected(true);break;
            case 5:settingsToggle.setSelected(true);break;
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        // Plays the slide-out transition while this screen closes.
        overridePendingTransition(R.anim.normal_activity, R.anim.translate_disrightm);
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            float currentX = event.getX();
            float currentY = event.getY();
            // A release counts as a swipe only when horizontal travel exceeds vertical travel. For
            // example, a press at x=300 released at x=100 with little vertical movement moves
            // forward one page, unless the guide is already on the last page.
            if (Math.abs(touchDownX - currentX) > Math.abs(touchDownY - currentY)) {
                if (currentX > touchDownX) {//back
                    if (currentPage > 0)showPage(0,currentPage-1);

                } else {//forward
                    if (currentPage < (pageImages.length-1))showPage(1,currentPage+1);
                }
            }
        }
        return false;
    }
}
