/*
 * Lets the user pick one of three colour themes for a home-screen widget being set up, previewing
 * the widget over the current wallpaper. onCreate reads the widget id from the launching intent,
 * draws the wallpaper behind the preview and builds the theme tiles. Tapping a tile stores its
 * index in themeIndex and recolours the preview through selectTheme. OK pushes a layout to the
 * widget, returns the widget id, hands an intent with the index to StatUtil.sendWidgetBroadcast
 * for MyAppWidgetProviderNew and saves the index through UserManager. Cancel returns
 * RESULT_CANCELED.
 */
package com.pelverix.activity;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;

import roboguice.inject.InjectView;

public class MyAppWidgetSettingActivity extends SupperActivity implements
		View.OnClickListener {
	
	@InjectView(R.id.act_app_widget_set_bg_iv)
	ImageView bgImageView;
	@InjectView(R.id.act_app_widget_set_theme_layout)
	LinearLayout themeLayout;
	
	@InjectView(R.id.act_app_widget_set_top_layout)
	LinearLayout topLayout;
	
	@InjectView(R.id.act_app_widget_set_bottom_layout)
	LinearLayout bottomLayout;
	
	@InjectView(R.id.act_app_widget_set_top_tv_view)
	ImageView topTvView;
	
	@InjectView(R.id.act_app_widget_read_layout)
	LinearLayout readLayout;
	
	@InjectView(R.id.act_app_widget_sort_layout)
	LinearLayout sortLayout;
	
	@InjectView(R.id.act_app_widget_sign_layout)
	LinearLayout signLayout;
	
	@InjectView(R.id.act_app_widget_without_data_tv)
	TextView withoutDataTv;
	
	@InjectView(R.id.act_app_widget_set_book_divider)
	TextView bookDivider;
	
	@InjectView(R.id.act_app_widget_set_btn_esc)
	Button escButton;
	
	@InjectView(R.id.act_app_widget_set_btn_ok)
	Button okButton;
	
	@InjectView(R.id.act_app_widget_set_top_refresh_view)
	ImageView topRefreshView;
	
	private int widgetId;
	
	/**
	 * Chosen theme, 0 to 2. It starts at 0 to match the first tile, which initThemeItems shows as
	 * checked, so OK without a tap sends theme 0.
	 */
	private int themeIndex = 0;
	
	@Override
	protected int getContentView() {
		return R.layout.act_app_widget_set;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle intentBundle = getIntent().getExtras();
		if(intentBundle!=null){
			// The INVALID_APPWIDGET_ID default covers a bundle without the extra; with no bundle
			// at all, widgetId keeps the field default of 0.
			this.widgetId = intentBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Without a real widget id the result below could not name which widget was configured.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
			finish();
		}
		if(StatUtil.canSetStatusBarColor()){
			getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
		}
		// The preview is drawn over the user's wallpaper so each theme's translucency can be
		// judged against the real home screen.
		bgImageView.setImageBitmap(loadWallpaperBitmap());
		initThemeItems();
		okButton.setOnClickListener(this);
		escButton.setOnClickListener(this);
	} 

	@Override
	public void onClick(View v) {
		if(v==okButton){
			// The widget is given its display layout before the result is set, so it has content
			// as soon as the host accepts it.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			RemoteViews remoteViews = new RemoteViews(this.getPackageName(),R.layout.app_widget_display_layout);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			Intent resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// A widget configuration screen must return RESULT_OK with the same widget id for the
			// host to keep the new widget.
			setResult(RESULT_OK, resultIntent);
			Intent intent = new Intent();
			intent.setAction("com.pelverix.WIDGET_THEME_CHANGE");
			// The provider reads the theme from the "choiceIndex" extra; the same index is
			// persisted on the next line.
			intent.putExtra("choiceIndex", themeIndex);
			StatUtil.sendWidgetBroadcast(this, intent, MyAppWidgetProviderNew.class);
			UserManager.saveWidgetThemeIndex(themeIndex);
			finish();
		}else if(v==escButton){
			// RESULT_CANCELED tells the host configuration was abandoned, so it does not keep the
			// widget.
			setResult(RESULT_CANCELED);
			this.finish();
		}
	}
	
	/**
	 * Builds three tiles from parallel arrays, where index i picks the name, the icon and the slot
	 * in viewList. Each tile's tag holds i, so its listener can read back which theme was tapped.
	 */
	private void initThemeItems(){
		final String[] themeNames = new String[]{"书香蓝色","黑色透明","白色透明"};
		final int[] imageIds = new int[]{R.drawable.icon_widget_set_sx,R.drawable.icon_widget_set_b,R.drawable.icon_widget_set_w};
		// Holds each tile's check-mark view rather than the tile itself, so selectTheme can toggle
		// the marks.
		final View[] viewList = new View[3];
		for (int i = 0; i < 3; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.act_app_widget_set_theme_item, null);
			ImageView iv = (ImageView)v.findViewById(R.id.act_app_widget_set_theme_iv);
			TextView tv = (TextView)v.findViewById(R.id.act_app_widget_set_theme_desc);
			ImageView ck  = (ImageView)v.findViewById(R.id.act_app_widget_set_theme_choice);
			viewList[i] = ck;
			if(i==0){
				ck.setVisibility(View.VISIBLE);
			}else{
				ck.setVisibility(View.GONE);
			}
			tv.setText(themeNames[i]);
			iv.setImageResource(imageIds[i]);
			v.setTag(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer)view.getTag();
					themeIndex = index;
					selectTheme(viewList, index);
				}
			});
			// A width of 0 with weight 1 splits the row's width equally among the three tiles.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			
			themeLayout.addView(v,layoutParams);
		}
	}
	
	/**
	 * Shows only the check mark at index, then starts from default colours and lets each branch
	 * override just what differs from them. For example, index 1 keeps the default top icon and
	 * white refresh tint but switches the text to white and the divider to "#26ffffff". The chosen
	 * values are then applied to every part of the preview.
	 */
	private void selectTheme(View[] chfs,int index){
		for (int i = 0; i < chfs.length; i++) {
			chfs[i].setVisibility(View.GONE);
		}
		chfs[index].setVisibility(View.VISIBLE);
		int topBackgroundColor = Color.TRANSPARENT;
		int bottomBackgroundColor = Color.TRANSPARENT;
		int withoutDataTvColor = Color.parseColor("#111111");
		// The divider is black at alpha 0x26, that is 38 of 255.
		int dividerColor = Color.parseColor("#26000000");
		int topTvViewId= R.drawable.icon_widget_top_tv_b;
		// Despite its name, this is a colour, used as a tint filter on the refresh icon.
		int refreshResId = Color.WHITE;
		if(index==0){
			topBackgroundColor = getResources().getColor(R.color.col_529bff);
			bottomBackgroundColor = Color.WHITE;
		}else if(index==1){
			topBackgroundColor = getResources().getColor(R.color.trans_black_70);
			bottomBackgroundColor = getResources().getColor(R.color.trans_black_50);
			withoutDataTvColor = Color.WHITE;
			dividerColor = Color.parseColor("#26ffffff");
		}else if(index ==2){
			topBackgroundColor = Color.parseColor("#B4ffffff");
			bottomBackgroundColor = Color.parseColor("#80ffffff");
			topTvViewId = R.drawable.icon_widget_top_tv_w;
			refreshResId = getResources().getColor(R.color.col_529bff);
		}else{
			topBackgroundColor = Color.WHITE;
			topTvViewId = -1;
			bottomBackgroundColor = Color.WHITE;
		}
		withoutDataTv.setTextColor(withoutDataTvColor);
		topRefreshView.setColorFilter(refreshResId);
		topTvView.setImageResource(topTvViewId);
		bookDivider.setBackgroundColor(dividerColor);
		topLayout.setBackgroundDrawable(topBackground(topBackgroundColor));
		bottomLayout.setBackgroundDrawable(bottomBackground(bottomBackgroundColor));
		
		((TextView)readLayout.getChildAt(1)).setTextColor(withoutDataTvColor);
		((TextView)sortLayout.getChildAt(1)).setTextColor(withoutDataTvColor);
		((TextView)signLayout.getChildAt(1)).setTextColor(withoutDataTvColor);
	}
	
	/**
	 * Loads the shaped top background and changes only its fill colour, so its shape from the
	 * resource is kept. The cast requires that resource to be a GradientDrawable.
	 */
	protected Drawable topBackground(int color) {
		Drawable bd = getResources().getDrawable(R.drawable.sh_act_widget_set_top_bg);
		GradientDrawable gd = (GradientDrawable) bd;
		gd.setColor(color);
		return gd;
	}

	/**
	 * Same as topBackground, but for the bottom part's shape resource.
	 */
	protected Drawable bottomBackground(int color) {
		Drawable bd = getResources().getDrawable(
				R.drawable.sh_act_widget_set_bottom_bg);
		GradientDrawable gd = (GradientDrawable) bd;
		gd.setColor(color);
		return gd;
	}
	
	private Bitmap loadWallpaperBitmap() {
		WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
		// The cast requires the wallpaper drawable to be a BitmapDrawable.
		return ((BitmapDrawable)mWallpaperManager.getDrawable()).getBitmap();
	}
	
	
}
