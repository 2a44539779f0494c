/*
 * Shows a seven-day sign-in strip inflated from a layout, binding one SignDetail per day slot and
 * forwarding taps to a SignInClickListener. initView fills a seven-slot array from the inflated
 * child ids. setData then walks the detail list in order: slots 0 to 5 get ordinary item bindings,
 * while slot 6, when it is a SignInLastDayView, also learns whether the first six days were all
 * signed and gets a second listener for re-signing. The listener must be set before setData, and
 * taps pass through ThrottledClickListener.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelverix.R;
import com.pelverix.model.SignDetails;
import com.pelverix.model.SignDetail;

/**
 * 签到view，包含7个下级view
 */
public class SignInView extends FrameLayout {


    /**
     * Slot i holds the view for day i + 1, as looked up by initView.
     */
    SignInItemView[] signInItemViews;

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Allocated here because the other two constructors chain into this one, so the array
        // exists before initView fills it.
        signInItemViews=new SignInItemView[7];
        initView(context);
    }


    public SignInView(Context context) {
        this(context,null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context){
        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.widget_signin_view,this,true);
        signInItemViews[0] = (SignInItemView)findViewById(R.id.sign_day_1);
        signInItemViews[1] = (SignInItemView)findViewById(R.id.sign_day_2);
        signInItemViews[2] = (SignInItemView)findViewById(R.id.sign_day_3);
        signInItemViews[3] = (SignInItemView)findViewById(R.id.sign_day_4);
        signInItemViews[4] = (SignInItemView)findViewById(R.id.sign_day_5);
        signInItemViews[5] = (SignInItemView)findViewById(R.id.sign_day_6);
        signInItemViews[6] = (SignInItemView)findViewById(R.id.sign_day_7);
    }

    public void setData(SignDetails signDetails){
        // Null or empty input returns early and leaves the current bindings as they were.
        if(signDetails==null||signDetails.getDetails()==null||signDetails.getDetails().size()==0){
            return;
        }
        if(onSignItemClickListener==null){
            throw new Error("you must set onSignItemClickListener before this function!");
        }
        // Stays true only if each of the first six entries has status Signed.
        boolean viewAllItemIsOnSign=true;
        for(int i=0;i<signDetails.getDetails().size();i++){
            SignDetail signDetail=signDetails.getDetails().get(i);
            // A null entry stops the loop: earlier slots keep their new bindings and later slots
            // keep their old ones.
            if(signDetail==null){
                return;
            }
            if(i<=5){
                if(signInItemViews[i]!=null){
                    // The day number passed is i + 1, so slot 0 shows day 1.
                    signInItemViews[i].setData(signDetail, signDetails.getHaveReSignCard(), i + 1, new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            // The listener field is read when the item is tapped, not when it is
                            // bound, so a later setOnSignItemClickListener call takes effect for
                            // existing bindings.
                            onSignItemClickListener.onSignClick(signDetail);
                        }
                    });
                }
                if(signDetail.getStatus()!=SignDetail.Signed){
                    viewAllItemIsOnSign=false;
                }
            }else if(i==6){
                // Slot 6 is bound only if the inflated view is a SignInLastDayView; entries past
                // the seventh are ignored.
                if(signInItemViews[i] instanceof SignInLastDayView){
                    ((SignInLastDayView)signInItemViews[i]).setData(signDetail, viewAllItemIsOnSign, signDetails.isOpened(), new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    onSignItemClickListener.onSignClick(signDetail);
                                }
                            },
                            new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View view) {
                                    onSignItemClickListener.onReSignClick(signDetail);
                                }
                            });
                }
            }
        }
    }

    SignInClickListener onSignItemClickListener;

    public void setOnSignItemClickListener(
            SignInClickListener onSignItemClickListener) {
        this.onSignItemClickListener = onSignItemClickListener;
    }

    public interface SignInClickListener{
        void onSignClick(SignDetail signDetail);
        void onReSignClick(SignDetail signDetail);
    }

    /**
     * Each instance keeps its own last-click time, and setData creates fresh instances on every
     * call, so rebinding resets the throttle.
     */
    public abstract class ThrottledClickListener implements OnClickListener {

        private long lastClickTime;
        private long minInterval = 800L;

        public ThrottledClickListener() {
        }

        public abstract void onThrottledClick(View view);

        @Override
        public void onClick(View view) {
            long now = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first click passes. After a click accepted at 500
            // ms, a click at 1000 ms is dropped because 500 is not over 800, while one at 1400
            // passes; only accepted clicks move the timestamp.
            if (now - this.lastClickTime > this.minInterval) {
                onThrottledClick(view);
                this.lastClickTime = now;
            }
        }
    }
}
