/*
 * Keeps the floating icon's lifecycle in static state shared by one instance: currentState is 0
 * before any icon is placed, 1 while the small icon is shown and 3 while the hide view is shown.
 * showViews gets the WindowManager the first time it runs, then either shows the small icon after
 * 500 ms or makes the current view visible again. hideViews does the reverse, and reset removes
 * both views and returns to state 0. One LayoutParams object and the isLeftSide flag are shared
 * with RoundWindowSmallView, whose drags and edge slides update them.
 */
package com.zalvitec.android.sdk.view.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalvitec.android.sdk.view.floatview.RoundWindowHideView;
import com.zalvitec.android.sdk.view.floatview.RoundWindowSmallView;

public class FloatWindowManager {
    /**
     * Only the values 0, 1 and 3 are set and handled here.
     */
    public static int currentState;
    public static RoundWindowSmallView smallView;
    public static RoundWindowHideView hideView;
    public static WindowManager windowManager;
    /**
     * The same object places the small view and the hide view, so each view appears where the
     * other one was.
     */
    public static WindowManager.LayoutParams layoutParams;
    /**
     * SlideTask writes this flag when the icon lands on an edge; the placement code here and the
     * slide-out animation read it.
     */
    public static boolean isLeftSide = true;
    /**
     * Makes showViews and hideViews act only when the visibility actually changes.
     */
    public static boolean isVisible = false;
    public int screenWidth;
    // Holds the small icon that showViews shows after a delay, until it is shown.
    public Handler handler;

    public static FloatWindowManager instance;
    /**
     * Creates the single instance lazily, with a second null check under the class lock.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) instance = new FloatWindowManager();
            }
        }
        return instance;
    }
    /**
     * When hideView is null, smallView must still exist because it is measured here. On the right
     * side, x moves right by half the icon width; for example, 960 becomes 1020 for a 120 px icon.
     */
    public void showHideView(Context context) {
        updateScreenWidth(context);
        if (hideView == null) {
            // Measuring with an UNSPECIFIED spec of 0 gives the view's natural size.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            smallView.measure(measureSpec, measureSpec);

            int viewWidth = smallView.getMeasuredWidth();

            if (isLeftSide) {
                hideView = new RoundWindowHideView(context);

            } else {
                hideView = new RoundWindowHideView(context);
                layoutParams.x += viewWidth / 2;
            }
        }
        windowManager.addView(hideView, layoutParams);
        currentState = 3;
    }
    public void showSmallView(Context context) {
        updateScreenWidth(context);
        if (smallView == null) {
            smallView = new RoundWindowSmallView(context);
            // 윈도우 파라미터가 없으면 화면 왼쪽, 높이의 2/3 위치로 새로 만든다.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

                // 이벤트는 뷰에서 처리하므로 윈도우에만 포커스를 못 가게 해서 하위 윈도우의 이벤트를 받도록 설정한다.
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                layoutParams.x = 0;
                // Integer arithmetic divides first; for example, a height of 2400 gives 800 * 2 =
                // 1600.
                layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 3 * 2;

                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        // 앱 창에 붙는 서브 윈도우 타입
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // 오른쪽에 붙어 있으면 아이콘 너비만큼 안쪽에 배치
        if (!isLeftSide) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            smallView.measure(measureSpec, measureSpec);
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
                // Places the view flush with the right edge; for example, 1080 - 120 = 960.
                layoutParams.x = (screenWidth - smallView.getMeasuredWidth());
            } else {
                layoutParams.x = (screenWidth - smallView.getMeasuredWidth());
            }
        }

        // 파라미터 설정 후 해당 파라미터를 position update 로 넘겨줌.
        smallView.setParams(layoutParams);

        // 아직 윈도우에 붙어 있지 않으면 View 추가
        if (smallView.getParent() == null) {
            // Prevents adding a view that is already attached when showSmallView runs again.
            windowManager.addView(smallView, layoutParams);
        }

        currentState = 1;
        // Starts the 3 s countdown that slides the icon out and swaps in the hide view.
        smallView.scheduleHide();
    }
    public void updateScreenWidth(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Point point = new Point();

            // The real size is used only once showViews has set windowManager; otherwise the
            // display metrics width remains.
            if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                windowManager.getDefaultDisplay().getRealSize(point);
                screenWidth = point.x;
            }

    }
    public void hideViews(Context context) {
        if (isVisible) {
            isVisible = false;
            switch (currentState) {
                case 0:
                    // The icon waiting to be shown is not shown.
                    if (handler != null) {
                        // State 0 has no view yet, so removing everything on the handler stops the
                        // delayed showSmallView.
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
                case 1:
                    // 플로팅 아이콘 숨기기
                    if (smallView != null) {
                        smallView.setVisibilityState(View.GONE);
                    }
                    break;
                case 3:
                    if (hideView != null) {
                        hideView.setVisibilityState(View.GONE);
                    }

                    break;
            }
        }
    }

    public void removeHideView(Context context) {
        if (hideView != null) {
            // The field is cleared even when removal is skipped, so a later show makes a new hide
            // view.
            if (context != null && windowManager != null) {
                windowManager.removeView(hideView);
            }
            hideView = null;
        }
    }

    public void removeSmallView(Context context) {
        if (smallView != null) {
            // 남아 있는 숨김 Message 제거
            smallView.cancelHide();
            // 열린 화면을 닫기
            if (context != null) {
                if (windowManager != null) {
                    try {
                        // Failures such as a view that is not attached are ignored, and the
                        // reference is cleared anyway.
                        windowManager.removeView(smallView);
                    } catch (Exception e) {

                    }
                }
                smallView = null;
            } else smallView = null;
        }
    }
    public void showViews(Context context) {
        // windowManager is set only here, so every other method that uses it depends on showViews
        // having run first.
        if (windowManager == null) {
            windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        updateScreenWidth(context);
        if (!isVisible) {
            isVisible = true;
            switch (currentState) {
                case 0:
                    // 잠시 후 플로팅 아이콘 표시
                    showSmallViewDelayed(context);
                    break;
                case 1:
                    // 플로팅 아이콘 다시 표시
                    if (smallView != null) {
                        smallView.setVisibilityState(View.VISIBLE);
                    }
                    break;
                case 3:


                    if (hideView != null) {
                        hideView.setVisibilityState(View.VISIBLE);
                    }
                    break;
            }
        }
    }
    public void showSmallViewDelayed(final Context context) {
        // Each call makes a new Handler, and the field keeps only the latest one for hideViews and
        // reset to cancel.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The small view is shown before the hide view is removed, so there is no gap with
                // neither icon on screen.
                showSmallView(context);

                removeHideView(context);
            }
        }, 500); // 500 밀리초(0.5초) 후 실행
    }
    public void reset(Context context) {
        // Clears the visibility flag so the next showViews runs again from state 0 and shows a
        // fresh icon after the delay.
        isVisible = false;
        currentState = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeSmallView(context);
        removeHideView(context);
    }

}
