/*
 * Builds a themed dialog from an inflated layout, showing only the parts that were supplied.
 * Builder setters store a title, icon, message or custom view and up to two labeled buttons.
 * create() turns these into visibility changes and margins, then sizes the window to 85% of the
 * screen width. Resource-id setters resolve their text at once through the builder's context.
 */
package com.zenbefen.android.chinablue.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.chinablue.variety.R;

public class CustomDialog extends Dialog {
	

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		/**
		 * -1 marks that no icon was set; create() then hides the icon view.
		 */
		private int resId = -1;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setIcon(int resId) {
			this.resId = resId;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Used only when no message is set, since a message takes precedence in create().
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// lp1 gives the widest vertical spacing (50 top and bottom) and is used for a lone
			// title or for content with no title; lp2 spaces the title and lp3 the content.
			// Margins are raw pixel values, not scaled by density.
			lp1.leftMargin = 10;
			lp1.rightMargin = 10;
			lp1.topMargin = 50;
			lp1.bottomMargin = 50;
			lp1.gravity = Gravity.CENTER;
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.leftMargin = 10;
			lp2.rightMargin = 10;
			lp2.topMargin = 25;
			lp2.bottomMargin = 10;
			lp2.gravity = Gravity.CENTER;
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp3.leftMargin = 10;
			lp3.rightMargin = 10;
			lp3.topMargin = 10;
			lp3.bottomMargin = 25;
			lp3.gravity = Gravity.CENTER;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the button listeners below can pass it to the caller's callbacks.
			final CustomDialog dialog = new CustomDialog(context,R.style.dialog);
			View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
			if (title != null) {
				layout.findViewById(R.id.title_layout).setLayoutParams(lp2);
				((TextView) layout.findViewById(R.id.title))
						.setText(title);
			} else {
				layout.findViewById(R.id.title_layout).setVisibility(View.GONE);
			}

			if (resId == -1) {
				layout.findViewById(R.id.icon).setVisibility(View.GONE);
			} else {
				((ImageView) layout.findViewById(R.id.icon))
						.setImageResource(resId);
			}
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// A button with text but no listener stays visible and does nothing when tapped;
				// clicks never dismiss the dialog here, so the listener must do so if needed.
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.positiveButton)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// The divider between the buttons is shown only when both buttons have text.
			if (negativeButtonText == null || positiveButtonText == null) {
				layout.findViewById(R.id.split_line2).setVisibility(View.GONE);
			}

			// A message fills the built-in text view; otherwise a custom view replaces whatever
			// the content container holds. With neither, the container is hidden and the title
			// takes lp1's wide margins.
			if (message != null) {
				layout.findViewById(R.id.content)
						.setLayoutParams(lp3);
				((TextView) layout.findViewById(R.id.message)).setText(message);
				layout.findViewById(R.id.message)
						.setVisibility(View.VISIBLE);
			} else if(contentView != null){
				layout.findViewById(R.id.content)
				.setLayoutParams(lp3);
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
				.addView(contentView, new
						ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else if (message == null && contentView == null) {
				layout.findViewById(R.id.content)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.title_layout)
						.setLayoutParams(lp1);
			}
			// Runs after the content branch, so with no title the content's lp3 margins are
			// replaced by lp1's larger top and bottom.
			if (title == null) {
				layout.findViewById(R.id.content)
						.setLayoutParams(lp1);
			}

			// Width is 85% of the screen in pixels, truncated: a 1080-pixel-wide screen gives 918.
			// Height wraps the content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					(int) (dm.widthPixels * 0.85),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
