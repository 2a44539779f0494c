/*
 * Inflates a sign-in day cell and, through setData, sets its day label, status text, colours,
 * background and click handler from a SignDetail and the current date. The constructor reads two
 * default strings from styled attributes before inflating, because initViews shows them once the
 * views are found. Subclasses override getLayoutId and initViews to swap the layout and bind extra
 * views, and both hooks run from this constructor.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SignDetail;

import kit.DateUtil2;

public class SignInItemView extends FrameLayout {

    String defDay ;
    String defStatus ;
    ViewGroup llSignItem;
    TextView tvDay;
    TextView tvSignStatus;

    public SignInItemView(Context context) {
	this(context,null);
    }

    public SignInItemView(Context context, AttributeSet attrs) {
	this(context, attrs,0);
    }

    public SignInItemView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	// Attribute index 0 supplies the default day text and index 1 the default status text; the
	// array is recycled straight after reading.
	TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.SignInItemView,defStyleAttr,0);
	defDay=typedArray.getString(0);
	defStatus=typedArray.getString(1);
	typedArray.recycle();
	initView(context);
    }

    private void initView(Context context){
	LayoutInflater layoutInflater=LayoutInflater.from(context);
	// Attaching to this FrameLayout makes the layout's views its children, so the findViewById
	// calls in initViews can resolve them.
	layoutInflater.inflate(getLayoutId(),this,true);
	initViews();
    }

    protected int getLayoutId(){
	return R.layout.widget_signin_item_view;
    }

    protected void initViews(){
	tvDay=(TextView)findViewById(R.id.tv_sign_day);
	tvSignStatus=(TextView)findViewById(R.id.tv_sign_status);
	llSignItem=(ViewGroup)findViewById(R.id.ll_signin_item);

	if (!TextUtils.isEmpty(defDay)){
	    tvDay.setText(defDay);
	}

	if (!TextUtils.isEmpty(defStatus)){
	    tvSignStatus.setText(defStatus);
	}
    }

    /**
     * Does nothing if the detail is null or any of the three views was not found. The cell counts
     * as today when its date string parses to a time on the current day.
     */
    public void setData(SignDetail signDetail,boolean isMonthlySignButton,int dayIndex,OnClickListener onClickListener){
	if (signDetail==null){
	    return;
	}
	if (tvDay==null || tvSignStatus==null || llSignItem==null){
	    return;
	}
	boolean isNow=DateUtil2.isSameDayTime (DateUtil2.getMillonsByDateStr(signDetail.getDate()),System.currentTimeMillis());

	// The day label comes from dayIndex, and the status text depends on Signed, UnSigned, or any
	// other status, where isMonthlySignButton chooses between two make-up texts.
	String null_day="第" + dayIndex + "天";
	String null_status="";
	if (SignDetail.Signed == signDetail.getStatus()) {
	    null_status = "已签到";
	} else if (SignDetail.UnSigned == signDetail.getStatus()) {
	    null_status = "待签到";
	} else {
	    if (isMonthlySignButton) {
		null_status = "点击补签";
	    } else {
		null_status = "免费补签";
	    }
	}

	Resources resources = getContext().getResources();
	// Today's unsigned cell gets the bg3 background with white text, a ComplementSign cell gets
	// bg2 with grey and orange text, and every other cell gets bg1 in greys.
	if (isNow && signDetail.getStatus()==SignDetail.UnSigned) {
	    llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg3);
	    tvDay.setTextColor(resources.getColor(R.color.white));
	    tvSignStatus.setTextColor(resources.getColor(R.color.white));
	} else if (signDetail.getStatus()==SignDetail.ComplementSign) {
	    llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg2);
	    tvDay.setTextColor(Color.parseColor("#666666"));
	    tvSignStatus.setTextColor(Color.parseColor("#FF991B"));
	} else {
	    llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg1);
	    tvDay.setTextColor(Color.parseColor("#666666"));
	    tvSignStatus.setTextColor(Color.parseColor("#999999"));
	}

	// This runs after the status choice so that today's unsigned cell shows the tap-to-sign text
	// instead of the ordinary unsigned text.
	if (isNow && signDetail.getStatus()==SignDetail.UnSigned) {
	    null_status = "点击签到";
	}

	tvDay.setText(null_day);
	tvSignStatus.setText(null_status);
	// Signed cells get a null listener, which removes any handler left from an earlier setData
	// call.
	if (signDetail.getStatus() != SignDetail.Signed){
	    llSignItem.setOnClickListener(onClickListener);
	}else{
	    llSignItem.setOnClickListener(null);
	}
    }

}
