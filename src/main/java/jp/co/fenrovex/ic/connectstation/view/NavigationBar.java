/*
 * Builds a title bar with a left button container, a right button container and a single-line
 * title centered between them, each found again through fixed view ids. The constructor adds the
 * containers, the title and a back button, then applies the style; later calls replace the left
 * container's contents with a back or close button, or fill either container with buttons built
 * from NavigationItem lists. The getters return those buttons or the back and close buttons by id.
 * The style value selects a background and title color, and for one case a bottom separator drawn
 * in onDraw; onLayout squeezes the title into the gap between the containers whenever it would
 * overlap them.
 */
package jp.co.fenrovex.ic.connectstation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.connectstation.R;

public class NavigationBar extends RelativeLayout 
{
	/**
	 * Fixed child ids used with findViewById; they only need to be unique among this bar's
	 * descendants.
	 */
	private static int titleId = 1;
	private static int leftContainerId = 2;
	public static int rightContainerId = 3;
	
	private static int backButtonId = 10;
	private static int closeButtonId = 11;

	private int style = NavigationStyle.DEFAULT;

	public NavigationBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		// With splitting off, a multi-touch gesture cannot press two bar buttons at once.
		this.setMotionEventSplittingEnabled(false);
	
		// このコントロールのセットアップ
		
		int paddingRight = Math.round(16.0f * scale);
		// Start padding 0 lets the back button sit flush at the start edge; the end keeps a 16
		// sp-scaled inset.
		this.setPaddingRelative(0, 0, paddingRight, 0);
	
		// 左側の容器を追加
	
		LinearLayout leftContainer = new LinearLayout(context);
		leftContainer.setId(leftContainerId);

		LayoutParams leftContainerParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		this.addView(leftContainer, leftContainerParams);
	
		// 右側の容器を追加
	
		LinearLayout rightContainer = new LinearLayout(context);
		rightContainer.setId(rightContainerId);

		LayoutParams rightContainerParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	
		this.addView(rightContainer, rightContainerParams);
	
		// タイトルを追加
	
		TextView titleView = new TextView(context);
		titleView.setId(titleId);
		// Placeholder text shown until setTitle is called.
		titleView.setText("title");
		titleView.setTextSize(17.0f);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
	
		LayoutParams titleViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The containers are added before the title so the title's layout in onLayout can read
		// their edges; showBackButton below needs the left container already present.
		this.addView(titleView, titleViewParams);
	
		// 左側の容器に戻るボタンを追加
		this.showBackButton();

		// スタイルを設定
		this.applyStyle();
	}

	// ボタンを取得する

	private static ArrayList collectButtons(LinearLayout container)
	{
		// Collects only Button and ImageButton children, in child order, so any other view type in
		// a container is ignored.
		ArrayList navigationButtons = new ArrayList();
		for (int i = 0; i < container.getChildCount(); ++i)
		{
			View v = container.getChildAt(i);
			if (v instanceof Button || v instanceof ImageButton)
			{
				navigationButtons.add(v);
			}
		}
	
		return navigationButtons;
	}

	// ボタンを追加する

	private void populateButtons(ArrayList navigationItems, LinearLayout container)
	{
		int index = 0;

		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		// Every call replaces the container's previous buttons entirely.
		container.removeAllViews();
	
		// index counts every item, including ones that produce no button, so the margin rule below
		// is based on list position.
		for (Iterator i = navigationItems.iterator(); i.hasNext(); ++index)
		{
			NavigationItem navigationItem = (NavigationItem)i.next();
	
			// A non-null title wins over an image; an item with no title and imageResourceId -1
			// adds nothing.
			if (navigationItem.title != null)
			{
				Button button = new Button(this.getContext());
				button.setText(navigationItem.title);
				button.setTextSize(16.0f);
				button.setBackground(null);
				button.setPadding(0, 0, 0, 0);
				button.setPaddingRelative(0, 0, 0, 0);
				button.setMinWidth(0);
				button.setMinimumWidth(0);
				button.setTextColor(Color.parseColor("#007aff"));
				button.setTransformationMethod(null);
				
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every button but the list's last gets a 16 sp-scaled end margin as spacing.
				if (index < (navigationItems.size() - 1)) // 最後のボタン以外
				{
					buttonParams.setMargins(0, 0, Math.round(16.0f * scale), 0);
				}
	
				container.addView(button, buttonParams);
			}
			else if (navigationItem.imageResourceId != -1)
			{
				// Image buttons get no margin change beyond the same spacing rule and no id, so
				// they are found again only through the getters.
				ImageButton button = new ImageButton(this.getContext());
				button.setImageResource(navigationItem.imageResourceId);
				button.setBackground(null);
	
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (index < (navigationItems.size() - 1)) // 最後のボタン以外
				{
					buttonParams.setMargins(0, 0, Math.round(16.0f * scale), 0);
				}
	
				container.addView(button, buttonParams);
			}
		}
	}

	// スタイルを適用する

	private void applyStyle()
	{
		// The title may be missing while styling, hence the null checks below.
		TextView titleView = (TextView)this.findViewById(titleId);

		// The style is mapped through NavigationStyleSwitch.cases using style - 1, so style must
		// be at least 1 and inside that table; other mapped values change nothing.
		switch (NavigationStyleSwitch.cases[this.style - 1])
		{
		case 1:
			// The solid color is immediately replaced by the drawable background, so the drawable
			// is what shows.
			this.setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
			this.setBackgroundResource(R.drawable.img_toolbar_bkg);
			if (titleView != null)
			{
				titleView.setTextColor(Color.BLACK);
			}
			break;

		case 2:
			this.setBackgroundColor(Color.rgb(0x00, 0x00, 0x00));
			if (titleView != null)
			{
				titleView.setTextColor(Color.WHITE);
			}
			break;
		}
	}

	// 戻るボタンを表示する

	public final void showBackButton()
	{
		// Restores the start padding to 0, undoing the start inset setLeftNavigationItems applies.
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		int paddingRight = Math.round(16.0f * scale);
		this.setPaddingRelative(0, 0, paddingRight, 0);

		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
		// Any left buttons, including a close button, are replaced by the single back button.
		leftContainer.removeAllViews();

		ImageButton button = new ImageButton(this.getContext());
		button.setId(backButtonId);
		button.setImageResource(R.drawable.img_btn_back);
		button.setBackground(null);

		leftContainer.addView(button);
	}

	// 閉じるボタンを表示する

	public final void showCloseButton()
	{
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		int paddingRight = Math.round(16.0f * scale);
		this.setPaddingRelative(0, 0, paddingRight, 0);
	
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
		leftContainer.removeAllViews();
	
		ImageButton button = new ImageButton(this.getContext());
		button.setId(closeButtonId);
		button.setImageResource(R.drawable.img_btn_close);
		button.setBackground(null);
	
		leftContainer.addView(button);
	}

	// コンテナをクリアする

	public final void clearRightItems()
	{
		// Only the container's children are removed; the container itself and its id stay for
		// later population.
		LinearLayout rightContainer = (LinearLayout)this.findViewById(rightContainerId);
		rightContainer.removeAllViews();
	}
	
	public final void clearLeftItems()
	{
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
		leftContainer.removeAllViews();
	}

	// ナビゲーションボタンを取得する

	public ImageButton getBackButton()
	{
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
	
		// Returns null while the close button or custom items occupy the left container.
		return (ImageButton)leftContainer.findViewById(backButtonId);
	}

	public ImageButton getCloseButton()
	{
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
	
		return (ImageButton)leftContainer.findViewById(closeButtonId);
	}

	public ArrayList getLeftNavigationButtons()
	{
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
	
		// Buttons come back in display order, letting callers match them to the items they passed
		// in.
		return collectButtons(leftContainer);
	}

	public ArrayList getRightNavigationButtons()
	{
		LinearLayout rightContainer = (LinearLayout)this.findViewById(rightContainerId);
	
		return collectButtons(rightContainer);
	}

	// 描画

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Same style mapping as applyStyle; only case 1 draws a 1-px grey line along the bottom
		// edge.
		switch (NavigationStyleSwitch.cases[this.style - 1])
		{
		case 1:
			{
				Paint separator = new Paint();
				separator.setColor(Color.rgb(0xb2, 0xb2, 0xb2));
				canvas.drawLine(
							0, 
							this.getHeight() - 1, 
							this.getWidth(), 
							this.getHeight() - 1, 
							separator);
			}
		}
	}

	// レイアウト

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
		LinearLayout rightContainer = (LinearLayout)this.findViewById(rightContainerId);
		// Runs after RelativeLayout has placed everything, then corrects the title only when it
		// overlaps either container.
		TextView titleView = (TextView)this.findViewById(titleId);

		// テキストの位置を移動の必要があるか？

		if (titleView.getLeft() < leftContainer.getRight() 
				|| titleView.getRight() > rightContainer.getLeft())
		{
			// The title is stretched to fill exactly the gap between containers. Example: left
			// container ends at 120 and right starts at 600, so the title is laid out from 120 to
			// 600 with width 480.
			int titleViewLeft = leftContainer.getRight();
			int titleViewTop = titleView.getTop();
			int titleViewRight = rightContainer.getLeft();
			int titleViewBottom = titleView.getBottom();
		
			int titleViewWidth = titleViewRight - titleViewLeft;
			int titleViewHeight = titleViewBottom - titleViewTop;
			
			titleView.measure(
					MeasureSpec.makeMeasureSpec(titleViewWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(titleViewHeight, MeasureSpec.EXACTLY));
			titleView.layout(titleViewLeft, titleViewTop, titleViewRight, titleViewBottom);
		
			// In the squeezed case the text is aligned to its end rather than centered.
			titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
		}
		else
		{
			// Alignment is reset to center whenever there is no overlap, so an earlier squeeze
			// does not persist.
			titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		}
	}

	
	// 左側のナビゲーション項目を設定する
	public void setLeftNavigationItems(ArrayList navigationItems)
	{
		// コンテナを設定する
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		int left = Math.round(16.0f * scale);
		int right = Math.round(16.0f * scale);
		// Custom left items get a 16 sp-scaled start inset, unlike the back and close buttons
		// which sit flush.
		this.setPaddingRelative(left, 0, right, 0);
	
		LinearLayout leftContainer = (LinearLayout)this.findViewById(leftContainerId);
		this.populateButtons(navigationItems, leftContainer);
	}

	// 右側のナビゲーション項目を設定する

	public void setRightNavigationItems(ArrayList navigationItems)
	{
		// コンテナを設定する

		LinearLayout rightContainer = (LinearLayout)this.findViewById(rightContainerId);
		// Unlike the left side, the bar's padding is left as it is.
		this.populateButtons(navigationItems, rightContainer);
	}

	// スタイルを設定する

	public void setStyle(int style)
	{	
		// Style is stored before applying so applyStyle and later onDraw passes use the new value.
		this.style = style;
		this.applyStyle();
	}

	// タイトルを設定する

	public void setTitle(String title)
	{
		TextView titleView = (TextView)this.findViewById(titleId);
		// A long title is cut to one line with an ellipsis by the settings made in the
		// constructor.
		titleView.setText(title);
	}	
}
