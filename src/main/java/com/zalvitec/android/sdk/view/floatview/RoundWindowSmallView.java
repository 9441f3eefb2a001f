/*
 * Shows a small floating icon in its own window, which the user can drag, tap or leave to hide.
 * Touch events move the window within the screen. A short touch opens the SDK's float menu. Any
 * other release starts a SlideTask on a Timer thread that pulls the icon to the nearer side edge,
 * with each position update posted back through a Handler. A delayed hide message plays a
 * slide-out animation, after which FloatWindowManager puts its hide view in place of this one.
 * setParams must be called before any touch or slide, since both read and change layoutParams.
 */
package com.zalvitec.android.sdk.view.floatview;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zalvitec.android.sdk.SdkCore;
import com.zalvitec.android.sdk.view.floatwindow.FloatWindowManager;
import com.zalvitec.android.sdk.view.floatwindow.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RoundWindowSmallView extends LinearLayout {
    /**
     * This is the same object FloatWindowManager passes in through setParams, so drags and slides
     * change the manager's stored position directly.
     */
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public int screenWidth;
    public int screenHeight;
    public Handler handler;
    public float touchDownX;
    public float touchDownY;
    public Context context;
    public Timer timer;
    public SlideTask slideTask;
    /**
     * Milliseconds between slide steps, which gives about 60 steps a second.
     */
    public int slidePeriod;
    public View iconView;
    /**
     * Set on ACTION_DOWN and read by isTapGesture to time the press.
     */
    public long lastTouchTime;
    /**
     * Time of the last tap that debounceTap let through.
     */
    public long lastTapTime;
    public Handler hideHandler;
    public RoundWindowSmallView(Context context) {
        super(context);
        handler = new Handler();
        // Message code 1 is the delayed hide request, queued by scheduleHide and removed by
        // cancelHide, by a touch down or by a GONE state.
        hideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    playSlideOutAnimation();
                }
            }
        };
        slidePeriod = 16;
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 드래그 범위를 제한하기 위한 화면 크기
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Only the width is replaced by the real display size below, so the height bound still
        // comes from the display metrics.
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        Point point = new Point();

        // Android 6.0 이상에서는 실제 화면 너비를 사용한다.
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRealSize includes system decoration areas such as the navigation bar, so the drag
            // and slide bounds can reach the true screen edge.
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
        }

        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "hw_floating_view"), this);

        iconView = findViewById(ResourceUtil.getResourceId(context, "id", "icon"));

        // 커스텀 뷰에 드레그 이벤트 지정
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 드래그, 탭, 가장자리로의 이동을 처리한다.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        // Marks the press start; the release compares against it to tell a tap
                        // from a drag.
                        lastTouchTime = System.currentTimeMillis();
                        // A running edge slide stops, so that it does not fight the drag.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Slide Out 메시지 제거
                        hideHandler.removeMessages(1);
                        // 첫 touch Down 값을 저장
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 움직이는 값 계산
                        float x = event.getRawX() - touchDownX;
                        float y = event.getRawY() - touchDownY;
                        // 기존 좌표값에 이동 값을 추가한다.
                        layoutParams.x += x;
                        layoutParams.y += y;
                        // 현재 touch 값을 저장
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        // 위치 체크
                        if (layoutParams.x < 0)
                            layoutParams.x = 0;

                        // Keeps the whole view on screen; for example, with a 1080 px screen and a
                        // 120 px view, x stops at 960.
                        if (layoutParams.x > screenWidth - v.getWidth()) {
                            layoutParams.x = screenWidth - v.getWidth();
                        }

                        if (layoutParams.y < 0)
                            layoutParams.y = 0;

                        if (layoutParams.y > screenHeight - v.getHeight()) {
                            layoutParams.y = screenHeight - v.getHeight();
                        }

                        // 위치 업데이트
                        try {
                            // Failures, for example when the view is not attached to the window
                            // manager, are only logged.
                            windowManager.updateViewLayout(v, layoutParams);
                        } catch (Exception e) {
                            Log.d("RoundView", e.toString());
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 터치 이벤트 처리
                        if (isTapGesture() && !debounceTap()) {
                            // Posting opens the menu on a later pass of this thread's looper
                            // instead of inside touch dispatch.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SdkCore.getInstance().showFloatMenu(SdkCore.getInstance().getActivity());
                                }
                            });

                        } else {
                            // 인접한 벽으로 스와이프 처리
                            timer = new Timer();
                            slideTask = new SlideTask();
                            timer.schedule(slideTask, 0, slidePeriod);

                            // The icon hides again 3 s after a drag ends, unless another touch
                            // removes the message first.
                            scheduleHide();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the events unconsumed by the listener, so the view's own
                // touch handling still sees them.
                return false;
            }
        });
    }
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
    /**
     * VISIBLE restarts the 3 s hide countdown, and GONE removes any pending hide so a hidden icon
     * does not animate out.
     */
    public void setVisibilityState(int state) {
        if (state == View.VISIBLE) {
            scheduleHide();
        } else if (state == View.GONE){
            hideHandler.removeMessages(1);
        }

        setVisibility(state);
    }
    /**
     * Uses time only: a press held for 200 ms without moving is not a tap, while a quick flick
     * under 150 ms is.
     */
    public boolean isTapGesture() {
        boolean isTapGesture = false;
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - lastTouchTime;
        if (elapsedTime < 150) { //isTapGesture datermines if the view was tapped (click event)
            isTapGesture = true;
        }
        return isTapGesture;
    }
    /**
     * Returns true, meaning suppress, within 500 ms of the last accepted tap; for example, with
     * taps at 1000 and 1300 ms the second is suppressed and lastTapTime stays 1000.
     */
    public final boolean debounceTap() {
        long now = System.currentTimeMillis();

        if (now - lastTapTime < 500) {
            return true;
        }
        lastTapTime = now;
        return false;
    }
    public void cancelHide() {
        if (hideHandler != null) {
            // 남아 있는 숨김 Message 삭제
            hideHandler.removeMessages(1);
        }
    }
    public void scheduleHide() {
        // Each call queues its own message, so repeated calls can leave several pending;
        // removeMessages(1) clears all of them.
        Message message = new Message();
        message.what = 1;

        hideHandler.sendMessageDelayed(message, 3000);
    }
    public void playSlideOutAnimation() {
        // 쭉 밀어내는 슬라이드 모션
        Animation animation = null;
        // The direction follows the side that the last SlideTask chose.
        if (FloatWindowManager.isLeftSide)
            animation = AnimationUtils.loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_left"));
        else
            animation = AnimationUtils.loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_right"));

        iconView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // 숨김 뷰로 교체
                 FloatWindowManager.getInstance().showHideView(context);
                 FloatWindowManager.getInstance().removeSmallView(context);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Must run on the thread that owns the window; SlideTask reaches it through handler.post.
     */
    public void updatePosition() {
        // 위치 업데이트 처리
        windowManager.updateViewLayout(this, layoutParams);
    }
    /**
     * Runs every slidePeriod ms on the Timer's thread and moves layoutParams.x by stepX until it
     * reaches targetX.
     */
    public class SlideTask extends TimerTask {

        public int targetX;
        public int stepX;
        // The Timer this slide runs on; the view's fields may already hold a newer slide's.
        public Timer slideTimer = timer;

        public SlideTask() {
            // 가까운 쪽 가장자리를 목표 위치로 정한다.
            if (layoutParams.x > screenWidth/2) {
                // 자석처럼 달라 붙는다.
                FloatWindowManager.isLeftSide = false;
                // The target uses the icon child's width, not the width of the whole view.
                targetX = screenWidth - iconView.getWidth();
                // The step is a tenth of the distance to the screen edge; for example, on a 1080
                // px screen x = 700 gives stepX = 38.
                stepX = (screenWidth - layoutParams.x)/10;
            } else {
                // 자석처럼 달라 붙는다.
                FloatWindowManager.isLeftSide = true;
                targetX = 0;
                // For example, x = 300 gives stepX = -30, about ten steps to 0; any x under 10
                // gives a step of 0, and run handles that by snapping.
                stepX = -(layoutParams.x/10);
            }
        }

        @Override
        public void run() {
            // Snaps to the target when it is within one step or when there is no step; for
            // example, with a target of 0, x = 25 and a step of -30, x becomes 0 at once.
            if (Math.abs(targetX - layoutParams.x) <= Math.abs(stepX) || stepX == 0) {
                // 오차 범위내이면 해당 위치를 강제로 지정
                layoutParams.x = targetX;
            } else {
                layoutParams.x += stepX; // 이동 횟수 위치 땡긴다.
            }


            // 위치 업데이트는 메인 스레드에서 처리한다.
            try {
                // run executes on the Timer thread, so the window update is handed to the handler
                // made in the view's constructor.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePosition();
                    }
                });
            } catch (Exception e) {
                Log.d("RoundView", e.toString());
            }

            // Cancels both this task and its own Timer so the thread ends after arriving.
            if (layoutParams.x == targetX) {
                cancel();
                slideTimer.cancel();
            }
        }
    }
}
