/*
 * Shows a dismissable banner at the top of a reading screen, built from an ActionCard and added
 * straight to the activity's decor view; a headless fragment ties the work to the activity.
 * attachTo finds or adds the fragment, and showRestWindow inflates the banner, starts its
 * countdown and logs a view event. The card type (1, 2 or 3) picks the icon, what a button tap
 * opens, and the label in stat records. The banner slides up when the countdown ends, or goes at
 * once when a drag is released; either way removeRestView detaches it.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import com.pelverix.R;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.WelfareCenterFragment;
import com.pelverix.model.ActionCard;
import com.pelverix.widget.CountDownTextView;
import com.pelverix.widget.DragDismissFrameLayout;
import com.pelverix.widget.roundwidget.RoundButton;
import com.pelverix.widget.roundwidget.RoundDrawable;
import kit.DensityUtil;

public class RestWindowHelper extends Fragment {
    private int type = 0;
    private View restView;

    /**
     * Throws for a destroyed or finishing activity. The fragment is looked up by its class-name
     * tag so repeat calls reuse one instance, and commitNowAllowingStateLoss adds it
     * synchronously, so getActivity works as soon as this returns.
     */
    public static RestWindowHelper attachTo(FragmentActivity activity) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            throw new IllegalStateException("activity has destroy!");
        }
        FragmentManager fragmentManager=activity.getSupportFragmentManager();
        RestWindowHelper fragment=(RestWindowHelper)fragmentManager.findFragmentByTag(RestWindowHelper.class.getSimpleName());
        if(fragment==null){
            fragment=new RestWindowHelper();
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(fragment,RestWindowHelper.class.getSimpleName()).attach(fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }


    public void showRestWindow(int topLimit, long timeout, ActionCard actionCard) {

        // Only one banner is shown at a time: a previous one that is still attached is removed
        // first, without animation.
        if (restView != null&&ViewCompat.isAttachedToWindow(restView)) {
            removeRestView();
        }

        // The type is kept in a field because the click handler and trackEvent read it later; each
        // new card replaces it.
        this.type = actionCard.getType();

        // A zero or negative timeout falls back to 15000.
        if (timeout <= 0) {
            timeout = 1000 * 15;
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_rest_dialog, null);

        // A non-zero topLimit pushes the content down by that many pixels as a top margin.
        if (topLimit != 0) {
            View tv = view.findViewById(R.id.contentLayout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
            params.topMargin = topLimit;
            tv.setLayoutParams(params);
        }
        View container = view.findViewById(R.id.container);
        container.setBackgroundColor(actionCard.getBgColor());
        ImageView gamePad = view.findViewById(R.id.gamePad);
        TextView titleTv = view.findViewById(R.id.title);
        TextView descTv = view.findViewById(R.id.desc);
        CountDownTextView countDownTv = view.findViewById(R.id.countDownTv);
        RoundButton button = view.findViewById(R.id.button);

        // Types 1 and 2 use built-in icons. Type 3 loads the card's icon as a book cover, which
        // leaves the image unchanged when the icon URL is empty. Other types keep the layout's
        // default.
        if (this.type == 2) {
            gamePad.setImageResource(R.drawable.ic_game_pad);
        } else if (this.type == 1) {
            gamePad.setImageResource(R.drawable.ic_crown);
            gamePad.setColorFilter(Color.parseColor("#FF5E442F"));
        } else if (this.type == 3) {
            ImageLoaderUtil.displayBookCover(actionCard.getIcon(), gamePad);
        }

        titleTv.setText(actionCard.getTitle());
        descTv.setText(actionCard.getDesc());
        // Night mode dims the icon and the text, and recolors the button's 1 dp outline when its
        // background is a RoundDrawable.
        if (actionCard.isNight()) {
            int color = Color.parseColor("#FFADADAD");
            gamePad.setColorFilter(color);
            titleTv.setTextColor(color);
            descTv.setTextColor(Color.parseColor("#FF797878"));
            countDownTv.setTextColor(color);
            button.setTextColor(color);
            Drawable bg = button.getBackground();
            if (bg instanceof RoundDrawable) {
                RoundDrawable drawable = (RoundDrawable) bg;
                drawable.setStroke(DensityUtil.dip2px(getContext(), 1.0F), ColorStateList.valueOf(color));
                drawable.invalidateSelf();
            }
        }

        button.setText(actionCard.getButton());

        countDownTv.setRemainingTime(timeout);
        countDownTv.startCount();
        countDownTv.setTimeoutCallback(() -> animateOut());
        // The layout's root must be a DragDismissFrameLayout for the cast below; releasing a drag
        // removes the banner without the slide-out.
        button.setOnClickListener((v) -> onActionClick(actionCard, v));

        ((DragDismissFrameLayout) view).setDragDyListener(new DragDismissFrameLayout.DragDismissListener() {
            @Override
            public void onDragPositionChanged(int translationY) {

            }

            @Override
            public void onDragReleased() {
                removeRestView();
            }
        });

        addViewToWindow(getActivity(), view);
        trackEvent(StatAction.view,actionCard);
    }

    private void onActionClick(ActionCard actionCard, View v) {
        if (this.type == 2) {
            WelfareCenterFragment.checkPhonePermissionAndOpen(getActivity());
        } else if (this.type == 1) {
            Intent intent = OpenVipActivity.createSingleBuyIntent(getActivity(),"阅读页下拉框");
            // The result for this request code is delivered to this fragment.
            startActivityForResult(intent,41394);
        } else if (this.type == 3) {
            LandTypeRouter.dispatchLand(getActivity(), actionCard.getLandModel());
        }
        // A click event is logged after the action starts, for every type, unknown ones included.
        trackEvent(StatAction.click,actionCard);
    }


    private void trackEvent(StatAction statAction,ActionCard actionCard){
        // Unknown types are logged as "unknown"; type 3 uses the card title as its label.
        String typeValue="unknown";
        if (this.type == 2) {
            typeValue="玩游戏";
        } else if (this.type == 1) {
            typeValue="免广告特权";
        } else if (this.type == 3) {
            typeValue=actionCard.getTitle();
        }
        StatRecord record=this.createEvent(statAction,"阅读页下拉框");
        record.addParamForAction("type",typeValue);
        // The url parameter is added only for land type 1, taken from the land model's first
        // parameter.
        if (actionCard.getLandModel()!=null&&actionCard.getLandModel().getLandType()==1){
            record.addParamForAction("url",actionCard.getLandModel().getParam1());
        }
        AdStatHelper.addToDB(record);
    }

    private StatRecord createEvent(StatAction action,String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.yu_du.name());
        // The parent page and the page parameters come only from SupperActivity hosts; other hosts
        // leave them unset.
        if (getActivity() instanceof SupperActivity) {
            record.setParentPage(((SupperActivity) getActivity()).getParentPage());
            record.addParamForPage(((SupperActivity) getActivity()).getCurPageParams());
        }
        if(action!=null){
            record.setAction(action.name());
        }
        if(target!=null){
            record.setTarget(target);
        }
        return record;
    }

    private void addViewToWindow(Activity activity, View view) {
        // restView is set only when the view is actually added, so removeRestView acts only on a
        // view that reached the window.
        if (activity != null && view != null) {
            this.restView = view;
            ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
            // Gravity TOP pins the banner to the top of the decor view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            contentView.addView(view, layoutParams);
        }
    }

    private void animateOut() {
        // Skips the animation when the activity is gone or finishing, and when no banner is shown.
        if (getActivity() == null || restView == null||getActivity().isDestroyed()||getActivity().isFinishing()) {
            return;
        }
        restView.clearAnimation();
        // Slides the banner up by its measured height over 500 ms, so it ends just above the top
        // edge, then removes it; a cancelled animation leaves it in place.
        restView.animate().translationY(-restView.getMeasuredHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeRestView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    private void removeRestView() {
        if (getActivity() == null || restView == null) {
            return;
        }
        ViewGroup contentView = (ViewGroup) getActivity().getWindow().getDecorView();
        contentView.removeView(restView);
        // Clearing the field turns repeat calls from the timeout, drag and animation paths into
        // no-ops.
        restView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fragment from its manager when it is still added.
        FragmentManager fragmentManager=getFragmentManager();
        if(fragmentManager==null){
            return;
        }
        if(isAdded()) {
            fragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }
}
