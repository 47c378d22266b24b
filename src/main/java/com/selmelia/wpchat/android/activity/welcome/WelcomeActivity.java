/*
 * Runs a three-page welcome tour inside a swipeable ViewPage and closes itself when the button on
 * the last page is tapped. initWidgets inflates each page, looks up its images and builds one
 * Runnable per image that makes the image visible and starts its animation. Each reset method
 * hides its page's images, cancels that page's pending Runnables, reloads the animations and posts
 * the Runnables with staggered delays on one shared Handler. The scroll-complete listener calls
 * the reset for the page just scrolled to, so the reveal replays on every visit. The first page is
 * reset once at start-up.
 */
package com.selmelia.wpchat.android.activity.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dazzle.bigappleui.viewpage.ViewPage;
import com.dazzle.bigappleui.viewpage.event.OnScrollCompleteListener;
import com.dazzle.bigappleui.viewpage.event.ScrollEvent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;

public class WelcomeActivity extends BaseActivity{

    @InjectView(R.id.viewPage)
    private ViewPage viewPage;

    //第一个页面
    private View wel1ContentView;

    /**
     * Page one's images. Every resetWelcome1 call sets them to GONE, and only each image's own
     * Runnable makes it visible again.
     */
    private ImageView wel1Light;
    private ImageView wel1Camera;

    private ImageView wel1Symbol01;

    private ImageView wel1Symbol02;
    private ImageView wel1Symbol03;
    private ImageView wel1Symbol04;

    /**
     * Reloaded from resources on every resetWelcome1 call. The Runnables read these fields when
     * they run, not when they are built, so they pick up the instances loaded by the latest reset.
     */
    private Animation rotate;
    private Animation alpha;

    /**
     * Each symbol gets its own instance of the same scale resource, so the four symbols never
     * share one Animation object.
     */
    private Animation scale1;
    private Animation scale2;
    private Animation scale3;
    private Animation scale4;


    //第二个页面
    private View wel2ContentView;

    private ImageView wel2Teacher001;
    private ImageView wel2Teacher002;
    private ImageView wel2Teacher003;
    private ImageView wel2Teacher004;

    /**
     * Page two's animations, one per image, refreshed in resetWelcome2 before the Runnables that
     * read them are posted.
     */
    private Animation wel2Scale1;
    private Animation wel2Scale2;
    private Animation wel2Scale3;
    private Animation wel2Scale4;


    //第三个页面
    private View wel3ContentView;


    private ImageView icon_disciphline_symbol01;
    private ImageView icon_disciphline_symbol02;
    private ImageView icon_disciphline_symbol03;
    private ImageView icon_disciphline_symbol04;

    private ImageView icon_disciphline_symbol05;
    private ImageView icon_disciphline_symbol06;
    private ImageView icon_disciphline_symbol07;
    private ImageView icon_disciphline_symbol08;

    /**
     * Page three's eight animations, all loaded from the same scale resource in resetWelcome3.
     */
    private Animation wel3Scale1;
    private Animation wel3Scale2;
    private Animation wel3Scale3;
    private Animation wel3Scale4;
    private Animation wel3Scale5;
    private Animation wel3Scale6;
    private Animation wel3Scale7;
    private Animation wel3Scale8;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every posted Runnable runs there and may change views. One Handler serves all three pages.
     */
    private Handler handler = new Handler();

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // Must come first: it fills the page views and Runnable fields that resetWelcome1 then
        // hides, cancels and posts.
        initWidgets();
        // The listener below fires only after a scroll, so page one's reveal is started here for
        // the screen shown at launch.
        resetWelcome1();


        viewPage.addOnScrollCompleteListener(new OnScrollCompleteListener() {
            @Override
            public void onScrollComplete(ScrollEvent event) {

                // curScreen follows the order the pages were added in initWidgets: 0 is welcome1,
                // 1 is welcome2 and 2 is welcome3. Any other index matches no case, and nothing
                // restarts. Only the page landed on is reset, so Runnables still queued for the
                // page just left are not cancelled here.
                switch (event.curScreen){
                    case 0:
                        resetWelcome1();
                        break;

                    case 1:
                        resetWelcome2();
                        break;

                    case 2:
                        resetWelcome3();
                        break;
                }

            }
        });

    }

    /**
     * Builds the three pages in add order, which fixes the screen indices the scroll listener
     * switches on, and creates every reveal Runnable. It posts nothing itself.
     */
    private void initWidgets(){
        viewPage.setToScreen(0);


        //第一个页面
        wel1ContentView = LayoutInflater.from(this).inflate(R.layout.welcome1,null);
        // Inflated without a parent; the ViewPage becomes its parent when the view is added here,
        // making this screen 0.
        viewPage.addView(wel1ContentView);

        wel1Camera = (ImageView)wel1ContentView.findViewById(R.id.wel1Camera);
        wel1Light = (ImageView)wel1ContentView.findViewById(R.id.wel1Light);


        wel1Symbol01 = (ImageView)wel1ContentView.findViewById(R.id.wel1Symbol01);
        wel1Symbol02 = (ImageView)wel1ContentView.findViewById(R.id.wel1Symbol02);
        wel1Symbol03 = (ImageView)wel1ContentView.findViewById(R.id.wel1Symbol03);
        wel1Symbol04 = (ImageView)wel1ContentView.findViewById(R.id.wel1Symbol04);

        // Each page-one Runnable reveals one image and starts its animation. resetWelcome1 decides
        // when each one runs.
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                wel1Camera.setVisibility(View.VISIBLE);
                wel1Camera.startAnimation(rotate);
            }
        };

        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                wel1Light.setVisibility(View.VISIBLE);
                wel1Light.startAnimation(alpha);
            }
        };


        scale1Runnable = new Runnable() {
            @Override
            public void run() {
                wel1Symbol01.setVisibility(View.VISIBLE);
                wel1Symbol01.startAnimation(scale1);
            }
        };

        scale2Runnable = new Runnable() {
            @Override
            public void run() {
                wel1Symbol02.setVisibility(View.VISIBLE);
                wel1Symbol02.startAnimation(scale2);
            }
        };

        scale3Runnable = new Runnable() {
            @Override
            public void run() {
                wel1Symbol03.setVisibility(View.VISIBLE);
                wel1Symbol03.startAnimation(scale3);
            }
        };

        scale4Runnable = new Runnable() {
            @Override
            public void run() {
                wel1Symbol04.setVisibility(View.VISIBLE);
                wel1Symbol04.startAnimation(scale4);
            }
        };


        //第二个界面

        wel2ContentView = LayoutInflater.from(this).inflate(R.layout.welcome2,null);
        // Added second, so this page is screen 1.
        viewPage.addView(wel2ContentView);



        wel2Teacher001 = (ImageView)wel2ContentView.findViewById(R.id.wel2Teacher001);
        wel2Teacher002 = (ImageView)wel2ContentView.findViewById(R.id.wel2Teacher002);
        wel2Teacher003 = (ImageView)wel2ContentView.findViewById(R.id.wel2Teacher003);
        wel2Teacher004 = (ImageView)wel2ContentView.findViewById(R.id.wel2Teacher004);


        // Same pattern as page one: one Runnable per teacher image, posted by resetWelcome2.
        wel2Scale1Runnable = new Runnable() {
            @Override
            public void run() {
                wel2Teacher001.setVisibility(View.VISIBLE);
                wel2Teacher001.setAnimation(wel2Scale1);

            }
        };

        wel2Scale2Runnable = new Runnable() {
            @Override
            public void run() {
                wel2Teacher002.setVisibility(View.VISIBLE);
                wel2Teacher002.startAnimation(wel2Scale2);

            }
        };


        wel2Scale3Runnable = new Runnable() {
            @Override
            public void run() {
                wel2Teacher003.setVisibility(View.VISIBLE);
                wel2Teacher003.startAnimation(wel2Scale3);

            }
        };


        wel2Scale4Runnable = new Runnable() {
            @Override
            public void run() {
                wel2Teacher004.setVisibility(View.VISIBLE);
                wel2Teacher004.startAnimation(wel2Scale4);

            }
        };


        wel3ContentView = LayoutInflater.from(this).inflate(R.layout.welcome3,null);
        // Added last, so this page is screen 2.
        viewPage.addView(wel3ContentView);

        icon_disciphline_symbol01 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol01);
        icon_disciphline_symbol02 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol02);
        icon_disciphline_symbol03 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol03);
        icon_disciphline_symbol04 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol04);
        icon_disciphline_symbol05 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol05);
        icon_disciphline_symbol06 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol06);
        icon_disciphline_symbol07 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol07);
        icon_disciphline_symbol08 = (ImageView)wel3ContentView.findViewById(R.id.icon_disciphline_symbol08);


        // Eight reveal Runnables for page three, posted by resetWelcome3 at 200 ms intervals.
        wel3Scale1Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol01.setVisibility(View.VISIBLE);
                icon_disciphline_symbol01.setAnimation(wel3Scale1);
            }
        };


        wel3Scale2Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol02.setVisibility(View.VISIBLE);
                icon_disciphline_symbol02.startAnimation(wel3Scale2);
            }
        };


        wel3Scale3Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol03.setVisibility(View.VISIBLE);
                icon_disciphline_symbol03.startAnimation(wel3Scale3);
            }
        };

        wel3Scale4Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol04.setVisibility(View.VISIBLE);
                icon_disciphline_symbol04.startAnimation(wel3Scale4);
            }
        };


        wel3Scale5Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol05.setVisibility(View.VISIBLE);
                icon_disciphline_symbol05.setAnimation(wel3Scale5);
            }
        };


        wel3Scale6Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol06.setVisibility(View.VISIBLE);
                icon_disciphline_symbol06.startAnimation(wel3Scale6);
            }
        };


        wel3Scale7Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol07.setVisibility(View.VISIBLE);
                icon_disciphline_symbol07.startAnimation(wel3Scale7);
            }
        };


        wel3Scale8Runnable = new Runnable() {
            @Override
            public void run() {
                icon_disciphline_symbol08.setVisibility(View.VISIBLE);
                icon_disciphline_symbol08.startAnimation(wel3Scale8);
            }
        };


        // The button on the last page ends the tour by finishing the activity.
        Button btnInto = (Button)wel3ContentView.findViewById(R.id.btnInto);
        btnInto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Kept as fields so removeCallbacks can cancel the same instances that were posted earlier.
     * The Handler matches pending posts by Runnable identity, so a newly built Runnable would not
     * cancel anything.
     */
    private Runnable rotateRunnable;
    private Runnable alphaRunnable;
    private Runnable scale1Runnable;
    private Runnable scale2Runnable;
    private Runnable scale3Runnable;
    private Runnable scale4Runnable;



    private Runnable wel2Scale1Runnable;
    private Runnable wel2Scale2Runnable;
    private Runnable wel2Scale3Runnable;
    private Runnable wel2Scale4Runnable;


    private Runnable wel3Scale1Runnable;
    private Runnable wel3Scale2Runnable;
    private Runnable wel3Scale3Runnable;
    private Runnable wel3Scale4Runnable;
    private Runnable wel3Scale5Runnable;
    private Runnable wel3Scale6Runnable;
    private Runnable wel3Scale7Runnable;
    private Runnable wel3Scale8Runnable;


    /**
     * Restarts page one's reveal in a fixed order: hide, cancel, reload, then schedule.
     */
    private void resetWelcome1(){

        // Hidden first so that each image appears only when its Runnable runs, even if an earlier
        // visit had already shown it.
        wel1Camera.setVisibility(View.GONE);
        wel1Light.setVisibility(View.GONE);

        wel1Symbol01.setVisibility(View.GONE);
        wel1Symbol02.setVisibility(View.GONE);
        wel1Symbol03.setVisibility(View.GONE);
        wel1Symbol04.setVisibility(View.GONE);

        // Cancelling before posting stops an earlier visit's queued posts from firing alongside
        // the new schedule. Otherwise an image could appear early or start its animation twice.
        handler.removeCallbacks(rotateRunnable);
        handler.removeCallbacks(alphaRunnable);

        handler.removeCallbacks(scale1Runnable);
        handler.removeCallbacks(scale2Runnable);
        handler.removeCallbacks(scale3Runnable);
        handler.removeCallbacks(scale4Runnable);

        // Loads a fresh instance each time, so a replay uses a newly loaded animation rather than
        // one that has already played.
        rotate = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_rotate);

        alpha = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_alpha);

        scale1 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        scale2 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        scale3 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        scale4 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);


        // Delays are in milliseconds from this call. The camera starts at 0 and the light at 1000.
        // The four symbols follow 200 ms apart at 2000, 2200, 2400 and 2600, so the last one
        // starts 2.6 s after the reset.
        handler.postDelayed(rotateRunnable,0);
        handler.postDelayed(alphaRunnable,1000);

        handler.postDelayed(scale1Runnable,2000);
        handler.postDelayed(scale2Runnable,2200);
        handler.postDelayed(scale3Runnable,2400);
        handler.postDelayed(scale4Runnable,2600);

    }


    /**
     * Same four-step restart for page two. Only page two's own Runnables are cancelled.
     */
    private void resetWelcome2(){
        wel2Teacher001.setVisibility(View.GONE);
        wel2Teacher002.setVisibility(View.GONE);
        wel2Teacher003.setVisibility(View.GONE);
        wel2Teacher004.setVisibility(View.GONE);

        handler.removeCallbacks(wel2Scale1Runnable);
        handler.removeCallbacks(wel2Scale2Runnable);
        handler.removeCallbacks(wel2Scale3Runnable);
        handler.removeCallbacks(wel2Scale4Runnable);

        wel2Scale1 = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_scale);
        wel2Scale2 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel2Scale3 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel2Scale4 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);


        // Starts 500 ms in and adds 200 ms per image, giving 500, 700, 900 and 1100.
        handler.postDelayed(wel2Scale1Runnable,500);
        handler.postDelayed(wel2Scale2Runnable,700);
        handler.postDelayed(wel2Scale3Runnable,900);
        handler.postDelayed(wel2Scale4Runnable,1100);


    }

    /**
     * Same restart for page three's eight icons.
     */
    private void resetWelcome3(){
        icon_disciphline_symbol01.setVisibility(View.GONE);
        icon_disciphline_symbol02.setVisibility(View.GONE);
        icon_disciphline_symbol03.setVisibility(View.GONE);
        icon_disciphline_symbol04.setVisibility(View.GONE);
        icon_disciphline_symbol05.setVisibility(View.GONE);
        icon_disciphline_symbol06.setVisibility(View.GONE);
        icon_disciphline_symbol07.setVisibility(View.GONE);
        icon_disciphline_symbol08.setVisibility(View.GONE);


        handler.removeCallbacks(wel3Scale1Runnable);
        handler.removeCallbacks(wel3Scale2Runnable);
        handler.removeCallbacks(wel3Scale3Runnable);
        handler.removeCallbacks(wel3Scale4Runnable);
        handler.removeCallbacks(wel3Scale5Runnable);
        handler.removeCallbacks(wel3Scale6Runnable);
        handler.removeCallbacks(wel3Scale7Runnable);
        handler.removeCallbacks(wel3Scale8Runnable);


        wel3Scale1 = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_scale);
        wel3Scale2 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale3 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale4 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale5 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale6 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale7 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);
        wel3Scale8 = AnimationUtils.loadAnimation(this,R.anim.anim_welcome_scale);


        // Icon n waits 500 + 200 * (n - 1) ms. For example, icon 8 gets 500 + 1400 = 1900 ms, so
        // the whole page finishes scheduling within about two seconds.
        handler.postDelayed(wel3Scale1Runnable,500);
        handler.postDelayed(wel3Scale2Runnable,700);
        handler.postDelayed(wel3Scale3Runnable,900);
        handler.postDelayed(wel3Scale4Runnable,1100);
        handler.postDelayed(wel3Scale5Runnable,1300);
        handler.postDelayed(wel3Scale6Runnable,1500);
        handler.postDelayed(wel3Scale7Runnable,1700);
        handler.postDelayed(wel3Scale8Runnable,1900);
    }
}
