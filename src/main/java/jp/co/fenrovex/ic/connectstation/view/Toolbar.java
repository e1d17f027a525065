/*
 * Builds a centered row of image buttons from an array of drawable ids, replacing any previous row
 * on each call. setToolbarItems picks one horizontal margin for every button, computed from the
 * display width when an image-sharing button is present and otherwise taken from fixed values by
 * device type and orientation. The sharing button gets a wider size and is followed by a partition
 * image; getToolbarButtons later reads the image buttons back from the container by its id.
 */
package jp.co.fenrovex.ic.connectstation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.MediaUtils;
import jp.co.fenrovex.ic.connectstation.R;

public class Toolbar extends RelativeLayout 
{
	/**
	 * Id of the button container that setToolbarItems creates and getToolbarButtons looks up.
	 */
	private static int containerId = 1;

	private int savedPaddingTop = 0;
	private int savedPaddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	
	/**
	 * Sizes in dp, converted to pixels with the display density when buttons are built.
	 */
	private final int buttonSize = 32;
	private final int gap = 5;
	private final int wideButtonSize = 40;



	public Toolbar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		this.setMotionEventSplittingEnabled(false);
	
		// The solid color is replaced at once by the drawable background set next.
		this.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
		// 背景の設定
		this.setBackgroundResource(R.drawable.img_toolbar_bkg);

		// Padding is read once here, from the XML attributes, and used in the margin formula;
		// later padding changes are not seen.
		paddingRight = this.getPaddingRight();
		paddingLeft = this.getPaddingLeft();
	}

	// ボタンを取得する
	public ArrayList getToolbarButtons()
	{
		// Null until setToolbarItems has added the container, so this must be called after it.
		LinearLayout container = (LinearLayout)this.findViewById(containerId);
		ArrayList toolbarButtons = new ArrayList();
		for (int i = 0; i < container.getChildCount(); ++i)
		{
			View v = container.getChildAt(i);
			if (v instanceof ImageButton)
			{
				toolbarButtons.add((ImageButton)v);
			}
		}
		return toolbarButtons;
	}

	// ツールバーのボタンを設定する
	@SuppressWarnings("deprecation")
	public void setToolbarItems(int[] images)
	{
		final float density = this.getResources().getDisplayMetrics().density;
		// Every call discards the previous container and builds a new one.
		this.removeAllViews();

		LinearLayout container = new LinearLayout(this.getContext());
		container.setId(containerId);

		// 画像共有・取消しボタンを使用しているか？
		final int BUTTON_SIZE = Math.round(buttonSize * density);
		final int WIDE_BUTTON_SIZE = Math.round(wideButtonSize * density);
		boolean isImageSharingButton = false;
		// One sharing image anywhere in the array switches every margin to the display-width
		// formula.
		for (int image : images)
		{
			if (image == R.drawable.img_btn_image_sharing || image == R.drawable.img_btn_image_sharing_arrvl)
			{
				isImageSharingButton = true;
				break;
			}
		}
		int buttonCount = images.length;

		// ボタンの間隔を決定する
		int horizontalPadding = 0;

		// The tablet and phone branches use fixed values passed straight to setMargins as pixels,
		// with no density scaling.
		WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && isImageSharingButton)
		{
			// 画像共有・取消しボタンを使用しているのでディスプレイ幅から間隔を決定する
			Display display = wm.getDefaultDisplay();
			// Splits the width left after padding and button sizes into two margins per button.
			// Example: width 1080, no padding, density 3 (buttons 96, wide 120), 4 images: (1080 -
			// 120 - 3 * 96) / 8 = 84 px each side.
			horizontalPadding = (display.getWidth() - paddingLeft - paddingRight - 
					WIDE_BUTTON_SIZE - (buttonCount - 1) * BUTTON_SIZE) / (buttonCount * 2);
		}
		else if (MediaUtils.isTablet(this.getContext()))
		{
			// 端末の種類と向きから間隔を決定する
			horizontalPadding = (MediaUtils.isPortrait(this.getContext()) ? 96 : 130);
		}
		else
		{
			horizontalPadding = (MediaUtils.isPortrait(this.getContext()) ? 64 : 88);
		}
		
		for (int image : images)
		{
			ImageButton button = new ImageButton(this.getContext());
			button.setImageResource(image);
			button.setBackground(null);

			if (image == R.drawable.img_btn_image_sharing || image == R.drawable.img_btn_image_sharing_arrvl)
			{
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
																WIDE_BUTTON_SIZE, 
																BUTTON_SIZE);
				// The 8-px vertical margins are also raw pixels.
				buttonParams.setMargins(horizontalPadding , 8, horizontalPadding, 8);
				container.addView(button, buttonParams);
				
				// The partition image follows each sharing button and gets no margins.
				ImageView v = new ImageView(this.getContext());
				v.setImageResource(R.drawable.img_partition);
				v.setBackground(null);
				LinearLayout.LayoutParams ppartitionParams = new LinearLayout.LayoutParams(
																	ViewGroup.LayoutParams.WRAP_CONTENT, 
																	ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(v, ppartitionParams);	// 仕切り線追加
			}
			else
			{
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
																BUTTON_SIZE, 
																BUTTON_SIZE);
				buttonParams.setMargins(horizontalPadding , 8, horizontalPadding, 8);
				container.addView(button, buttonParams);
			}
		}

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The whole row is centered in the toolbar rather than stretched across it.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.addView(container, layoutParams);
	}
}
