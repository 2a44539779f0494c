/*
 * Specialises the sign-in cell for the final day: it uses its own layout, binds a small box image
 * and a large box container, and its own setData picks texts, colours, the box image, visibility
 * and which of two click handlers applies. The day label and the fallback status come from the
 * styled attributes, not a day index. getBoxStatus turns the opened flag and the sign status into
 * one of three box states, which decide the image and its offset.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelverix.R;
import com.pelverix.model.SignDetail;

import kit.DateUtil2;
import kit.DensityUtil;

public class SignInLastDayView extends SignInItemView {

	ImageView ivBoxSmall;

	RelativeLayout rlBoxBig;

	/**
	 * These are the three box states getBoxStatus can return.
	 */
	public enum BoxStatus{
		Opened,UnOpen,InValid
	}

	public SignInLastDayView(Context context) {
		super(context);
	}

	public SignInLastDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SignInLastDayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected int getLayoutId(){
		return R.layout.widget_signin_last_day_view;
	}

	/**
	 * The parent's bindings run first, so the day, status and item views are set before the box
	 * views are added.
	 */
	protected void initViews() {
		super.initViews();
		ivBoxSmall=(ImageView)findViewById(R.id.iv_box_small);
		rlBoxBig=(RelativeLayout)findViewById(R.id.rl_box_big);
	}

	/**
	 * This overloads, rather than overrides, the parent's setData: it takes the box-opened flag
	 * and a second listener in place of a day index, and it returns early on the same null checks.
	 */
	protected void setData(SignDetail signDetail, boolean isMonthlySignButton, boolean isBinxiangOpened, OnClickListener onClickListener, OnClickListener boxOnClickListener){
		if (signDetail==null){
			return;
		}
		if (tvDay==null || tvSignStatus==null || llSignItem==null){
			return;
		}
		boolean isNow=DateUtil2.isSameDayTime (DateUtil2.getMillonsByDateStr(signDetail.getDate()),System.currentTimeMillis());

		String null_day=this.defDay;
		String null_status=this.defStatus;
		Resources resources = getContext().getResources();

		// For today, only the unsigned and signed statuses are restyled; any other status today
		// keeps the earlier background, colours and the default status text.
		if (isNow) {
			if (signDetail.getStatus()==SignDetail.UnSigned){
				llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg3);
				tvDay.setTextColor(resources.getColor(R.color.white));
				tvSignStatus.setTextColor(resources.getColor(R.color.white));
				null_status = "点击签到";
			}else if (signDetail.getStatus()==SignDetail.Signed){
				llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg1);
				tvDay.setTextColor(Color.parseColor("#666666"));
				tvSignStatus.setTextColor(Color.parseColor("#999999"));
				null_status = "已签到";
			}
		} else {
			llSignItem.setBackgroundResource(R.drawable.sh_signin_item_bg1);
			tvDay.setTextColor(Color.parseColor("#666666"));
			tvSignStatus.setTextColor(Color.parseColor("#999999"));
			// Any day other than today is shown in greys with the seven-day prompt.
			null_status = "连续签到7天\n开启神秘宝箱";
		}

		// An opened box replaces whatever status text was chosen above.
		BoxStatus boxStatus= getBoxStatus(signDetail, isMonthlySignButton, isBinxiangOpened);
		if (boxStatus==BoxStatus.Opened){
			ivBoxSmall.setImageResource(R.drawable.ic_box_item_open);
			ivBoxSmall.setTranslationX(0);
			ivBoxSmall.setTranslationY(0);
			null_status = "已开箱";
		}else{
			if (boxStatus==BoxStatus.UnOpen){
				ivBoxSmall.setImageResource(R.drawable.ic_box_close_big);
			}else if (boxStatus==BoxStatus.InValid){
				ivBoxSmall.setImageResource(R.drawable.ic_box_close_big_invalid);
			}
			// A closed box is shifted 10dp right and down, and an opened one is reset to 0. The
			// reset is needed because translation persists between setData calls.
			int offset=DensityUtil.dip2px(getContext(),10);
			ivBoxSmall.setTranslationX(offset);
			ivBoxSmall.setTranslationY(offset);
		}

		tvDay.setText(null_day);
		tvSignStatus.setText(null_status);


		// The large box appears only for today's unsigned cell with the monthly button and an
		// unopened box; it then hides the status and small box and routes taps to
		// boxOnClickListener. Otherwise visibility is restored and taps reach onClickListener only
		// for today's unsigned cell.
		boolean showBigBox=isNow&&signDetail.getStatus()==SignDetail.UnSigned&&isMonthlySignButton&&!isBinxiangOpened;
		boolean tvNeedClick=isNow&&signDetail.getStatus()==SignDetail.UnSigned;
		if (showBigBox){
			tvSignStatus.setVisibility(GONE);
			ivBoxSmall.setVisibility(GONE);
			rlBoxBig.setVisibility(VISIBLE);
			llSignItem.setOnClickListener(boxOnClickListener);
		}else{
			tvSignStatus.setVisibility(VISIBLE);
			rlBoxBig.setVisibility(GONE);
			ivBoxSmall.setVisibility(VISIBLE);
			llSignItem.setOnClickListener(tvNeedClick?onClickListener:null);
		}

	}


	/**
	 * The opened flag takes priority; otherwise a Signed detail gives InValid and every other
	 * status gives UnOpen.
	 */
	private BoxStatus getBoxStatus(SignDetail signDetail, boolean isMonthlySignButton, boolean isBinxiangOpened){
		BoxStatus boxStatus=BoxStatus.UnOpen;

		if (isBinxiangOpened){
			boxStatus=BoxStatus.Opened;
		}else{
			if (signDetail.getStatus() == SignDetail.Signed) {
				boxStatus=BoxStatus.InValid;
			}else{
				boxStatus=BoxStatus.UnOpen;
			}
		}

		return boxStatus;
	}

}
