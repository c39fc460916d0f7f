/*
 * Runs one dialog fragment that shows a different panel per Type: purchase offers, help pages,
 * share buttons, missions and simple prompts. show and showNoAdsDialog put the Type into the
 * arguments, onCreateView reveals the matching stub and wires the type-specific behavior, and
 * onClick turns taps into Action values sent to the host activity through OnActionListener.
 * Sharing renders and saves an image on a worker thread and then dismisses on the main thread;
 * following a mission opens the social page and writes its reward flags from another thread after
 * a delay. Every dismissal also reports Type.DISMISS to the host.
 */
package com.ixtafen.colorfit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.colorfit.util.ToastUtil;
import com.ixtafen.common.SocialMedia;
import com.ixtafen.common.util.AppUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.widget.SimplePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

public class CommonDialog extends DialogFragment {
	private static final String TAG = "CommonDialog";
	/**
	 * Read from the arguments only for Type.MISSION; the action button and openSocialPage rely on
	 * it being set.
	 */
	Mission mission;
	private OnActionListener actionListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommonDialog);
		setCancelable(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnActionListener; any other activity fails this cast.
		actionListener = (OnActionListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.dialog_common, container, false);
		type = (Type) getArguments().getSerializable("KEY_TYPE");
		// The stub id is looked up by name, so Type.PURCHASE_NOADS needs an id named
		// stub_purchase_noads; each Type shown needs such an id in the layout.
		View stub = root.findViewById(getResources().
			getIdentifier("stub_" + type.name().toLowerCase(), "id",
				getActivity().getPackageName()));
		stub.setVisibility(View.VISIBLE);
		ButterKnife.bind(this, root);

		if (getResources().getBoolean(R.bool.tablet)) {
			View dialogContainer = root.findViewById(R.id.container);
			dialogContainer.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.tablet_dialog_width);
			dialogContainer.requestLayout();
		}

		setTypeIcon(title, type);

		if (type == Type.PURCHASE_PATTERN) {
			// In this mode the dialog must be hosted by MainActivity, which supplies the store
			// texts; an empty text keeps the layout's default.
			MainActivity mainActivity = (MainActivity) getActivity();
			if (!TextUtils.isEmpty(mainActivity.storeItemId)) {
				purchaseAllPatternPrice.setText(mainActivity.storeItemId);
			}

			if (!TextUtils.isEmpty(mainActivity.storeItemTitle)) {
				purchaseAllPatternDescription.setText(mainActivity.storeItemTitle);
			}

			// Child 3 of the animator is the panel shown once a pause video is available.
			if (SDKAgent.hasVideo("pause")) {
				viewAnimator.setDisplayedChild(3);
			} else {
				// The wait is ten minutes from KEY_REMIND_TIME on the elapsed-time clock; if that
				// time was four minutes ago, 360000 ms remain and are counted down.
				long timeout = 10 * 60 * 1000;
				timeout -= SystemClock.elapsedRealtime() - getArguments().getLong("KEY_REMIND_TIME");
				if (timeout > 0) {
					countDownTimer = new CountDownTimer(timeout, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {

							if (countDownTextView != null) {

								countDownTextView.setText(formatTime(millisUntilFinished));
							}

							// Checked every second so the countdown gives way to the video panel
							// as soon as a video arrives.
							if (SDKAgent.hasVideo("pause")) {
								countDownTimer.cancel();
								countDownTimer = null;
								viewAnimator.setDisplayedChild(3);
							}
						}

						private String formatTime(long millisUntilFinished) {

							// For 125000 ms, m is 2 and s is 5, shown as 02:05.
							int m = (int) (millisUntilFinished / 60000);
							int s = (int) ((millisUntilFinished - ((long) m) * 60000) / 1000);
							return String.format("%02d:%02d", m, s);
						}

						@Override
						public void onFinish() {

							// When the wait runs out the animator moves to its next child; the
							// else below does the same when no time is left at all.
							viewAnimator.showNext();
						}
					};
					countDownTimer.start();
				} else {
					viewAnimator.showNext();
				}
			}

		} else if (type == Type.HELP) {
			// Help pages show their own content, so the shared title, close button and stub
			// container are hidden.
			stubContainer.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			close.setVisibility(View.GONE);
			ViewPager viewPager = root.findViewById(R.id.viewPager);
			viewPager.setAdapter(new SimplePagerAdapter() {

				@Override
				public Object instantiateItem(ViewGroup container, int position) {

					int layout;
					if (position == 0) {
						layout = R.layout.item_help_1;
					} else {
						layout = R.layout.item_help_2;
					}
					View view = LayoutInflater.from(container.getContext()).
						inflate(layout, container, false);
					// The empty listener makes the inner container take its own taps, so only taps
					// outside it reach the dismissing listener below.
					view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dismiss();
						}
					});
					container.addView(view);
					return view;
				}

				@Override
				public int getCount() {

					// Any position other than 0 gets the second help layout.
					return 2;
				}
			});
			CirclePageIndicator pageIndicator = root.findViewById(R.id.pageIndicator);
			pageIndicator.setViewPager(viewPager);
		} else if (type == Type.PURCHASE_NOADS) {

			// A tap on the root that no child handles closes the no-ads offer.
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


			MainActivity mainActivity = (MainActivity) getActivity();
			if (!TextUtils.isEmpty(mainActivity.vipDescription)) {
				noAdDescription.setText(mainActivity.vipDescription);
			}

			if (!TextUtils.isEmpty(mainActivity.vipPrice)) {
				noAdPrice.setText(mainActivity.vipPrice);
			}
		} else if (type == Type.MISSION) {

			mission = getArguments().getParcelable("KEY_MISSION");
			// The reward prefix picks the lock image and the text; a reward starting with neither
			// keeps the layout's image but still gets the palette text.
			boolean brush = mission.reward.startsWith("brush");
			if (brush) {
				rewardImage.setImageResource(R.drawable.lock_pen);
			} else if (mission.reward.startsWith("colorGroup")) {
				rewardImage.setImageResource(R.drawable.lock_color_group);
			}
			// Image levels are zero-based, so mission level 1 uses level 0.
			rewardImage.setImageLevel(mission.level - 1);

			// Any mission type other than "download" is treated as a follow mission.
			boolean downloadApp = "download".equals(mission.type);
			if (downloadApp) {

				missionImage.setImageURI(Uri.parse(mission.iconUri));
			} else {
				if (SocialMedia.FACEBOOK.displayName.equals(mission.platform)) {
					missionImage.setImageResource(R.drawable.icon_facebook);
				} else if (SocialMedia.INSTAGRAM.displayName.equals(mission.platform)) {
					missionImage.setImageResource(R.drawable.icon_instagram);
				} else if (SocialMedia.TWITTER.displayName.equals(mission.platform)) {
					missionImage.setImageResource(R.drawable.icon_twitter);
				}
				action.setText(R.string.follow);
			}

			if (downloadApp) {

				if (brush) {
					textView.setText(getString(R.string.unlock_brush_download_app));
				} else {
					textView.setText(getString(R.string.unlock_palette_download_app));
				}
			} else {

				if (brush) {
					textView.setText(getString(R.string.unlock_brush_follow, mission.platform));
				} else {
					textView.setText(getString(R.string.unlock_palette_follow, mission.platform));
				}
			}

			// The VIP button swaps this dialog for the no-ads offer.
			root.findViewById(R.id.vip).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					showNoAdsDialog();
				}
			});
		}

		return root;
	}

	/**
	 * Types without their own case, such as MISSION or HELP, get the prompt icon.
	 */
	private void setTypeIcon(ImageView title, Type type) {

		int iconRes;
		switch (type) {

			case DELETE:
				iconRes = R.drawable.top_delete;
				break;
			case RATE:
				iconRes = R.drawable.top_evaluation;
				break;
			case SHARE:
				iconRes = R.drawable.top_share;
				break;
			case APP:
				iconRes = R.drawable.top_ourapp;
				break;
			case PURCHASE_NOADS:
				iconRes = R.drawable.top_vip;
				break;
			default:
				iconRes = R.drawable.top_prompt;
				break;
		}
		title.setImageResource(iconRes);
	}

	@Override
	public void onDestroyView() {

		// Cancels a running countdown so its ticks stop touching this dialog's widgets once the
		// view is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	@OnClick({R.id.action, R.id.continue_, R.id.close, R.id.yes, R.id.no, R.id.help_close,
		R.id.new_, R.id.retry, R.id.feedback, R.id.rate, R.id.more, R.id.google_plus, R.id.instagram,
		R.id.facebook, R.id.twitter, R.id.play, R.id.countDownPlay, R.id.purchase_all_pattern_price,
		R.id.no_ad_price, 2131362077, 2131362114})
	@Optional
	public void onClick(View v) {

		// Set only by the four platform buttons and acted on after the switch.
		SocialMedia socialMedia = null;
		switch (v.getId()) {

			case R.id.continue_:
				dismiss();
				actionListener.onAction(type, Action.CONTINUE);
				break;
			case R.id.new_:
				dismiss();
				actionListener.onAction(type, Action.NEW);
				break;
			// Falls through to the plain dismissal of no and help_close.
			case R.id.close:

			case R.id.no:
			case R.id.help_close:
				dismiss();
				break;
			// Confirming and both purchase buttons share one path: the host gets YES for the
			// current type.
			case R.id.yes:
			case R.id.purchase_all_pattern_price:
			case R.id.no_ad_price:
				dismiss();
				actionListener.onAction(type, Action.YES);
				break;
			case R.id.feedback: {
				dismiss();

				Intent emailIntent = AppUtils.createFeedbackIntent(getActivity(),
					"support@mail.example");
				// The chooser opens only if some app can handle the feedback intent; otherwise a
				// toast reports that no email client exists.
				if (getActivity().getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0) {

					startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
				} else {

					ToastUtil.show(getActivity(), R.string.no_email_client);
				}
			}
			break;
			case R.id.rate:
				dismiss();
				startActivity(AppUtils.getMarketIntent(getActivity()));
				break;
			case R.id.retry:
				// Moves the animator to its next child.
				viewAnimator.showNext();
				break;
			case R.id.more:
				// A null package shares through the system chooser instead of one app.
				share(null);
				break;
			case R.id.instagram:
				socialMedia = SocialMedia.INSTAGRAM;
				break;
			case R.id.facebook:
				socialMedia = SocialMedia.FACEBOOK;
				break;
			case R.id.twitter:
				socialMedia = SocialMedia.TWITTER;
				break;
			case R.id.google_plus:
				socialMedia = SocialMedia.GOOGLE_PLUS;
				break;
			case R.id.action: {
				dismiss();
				// mission is set only for MISSION dialogs, so this button is expected only there;
				// follow missions open the page, the rest open the store entry for the package.
				if ("follow".equals(mission.type)) {

					MobclickAgent.onEvent(getActivity(), "click_mission_follow");
					openSocialPage();
				} else {

					MobclickAgent.onEvent(getActivity(), "click_mission_download");
					startActivity(AppUtils.buildMarketIntent(getActivity(), mission.packageName));
					// Records the reward under the mission's package name in
					// MainActivity.pendingUnlocks.
					MainActivity.pendingUnlocks.put(mission.packageName, mission.reward);
				}
			}
			break;
			case R.id.play:
			case R.id.countDownPlay:
				// Both play buttons request the same pause video.
				SDKAgent.showVideo("pause");
				break;
		}

		// Follow dialogs skip sharing, so their platform buttons do nothing here.
		if (socialMedia != null && type != Type.FOLLOW) {

			// Shares straight to the chosen app when it is installed; otherwise a toast names the
			// missing app.
			if (AppUtils.isAppInstalled(getActivity(), socialMedia.packageName)) {

				share(socialMedia.packageName);
			} else {

				ToastUtil.showText(v.getContext(), getString(R.string.format_no_app, socialMedia.displayName));
			}
		}
	}

	@BindView(R.id.close)
	View close;
	@BindView(R.id.shareContainer)
	View shareContainer;
	@BindView(R.id.progressBar)
	View progressBar;
	private Type type;
	@BindView(R.id.action)
	TextView action;
	@BindView(R.id.missionImage)
	ImageView missionImage;
	@BindView(R.id.rewardImage)
	ImageView rewardImage;
	@BindView(R.id.text)
	TextView textView;
	@BindView(R.id.title)
	ImageView title;
	@BindView(R.id.viewAnimator)
	ViewAnimator viewAnimator;
	@BindView(R.id.countDown)
	TextView countDownTextView;
	@BindView(R.id.container)
	View stubContainer;
	@BindView(R.id.no_ad_price)
	TextView noAdPrice;
	@BindView(R.id.no_ad_description)
	TextView noAdDescription;
	@BindView(R.id.purchase_all_pattern_description)
	TextView purchaseAllPatternDescription;
	@BindView(R.id.purchase_all_pattern_price)
	TextView purchaseAllPatternPrice;
	private CountDownTimer countDownTimer;

	/**
	 * Fires on every dismissal, cancel included, so the host hears DISMISS in addition to any
	 * button's own action.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		actionListener.onAction(Type.DISMISS, Action.YES);
	}

	private void share(final String packageName) {
		// The close button, the share buttons and cancelling stay off until the worker dismisses
		// the dialog, so a second share cannot start meanwhile.
		close.setEnabled(false);
		setCancelable(false);
		progressBar.setVisibility(View.VISIBLE);
		int[] ids = {R.id.google_plus, R.id.instagram, R.id.facebook, R.id.twitter, R.id.more};
		for (int id : ids) {
			shareContainer.findViewById(id).setEnabled(false);
		}

		// The worker keeps the activity, since the fragment may be detached before it is done.
		final MainActivity activity = (MainActivity) getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Rendering and saving the image run off the main thread.
				File dir = new File(activity.getCacheDir(), "images");
				if (!dir.exists()) {
					dir.mkdir();
				}
				// A random name gives each share its own file under cache/images.
				File imageFile = new File(dir, UUID.randomUUID().toString() + ".png");
				final Bitmap bitmap = activity.renderWatermarkedBitmap();
				AppUtils.saveBitmap(bitmap, imageFile);
				// The bitmap is recycled once saved, since only the file is shared.
				bitmap.recycle();
				Intent textIntent = new Intent(Intent.ACTION_SEND);
				// The stream URI joins the authority from the authorities string with a share path
				// and the file name.
				textIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + activity.getString(R.string.authorities) + "/share/" + imageFile.getName()));
				textIntent.setType("image/png;text/plain");
				textIntent.putExtra(Intent.EXTRA_TEXT, "#ColorGame");
				// An empty or null package opens a chooser; a named package targets that app only.
				// Either way nothing starts when no activity resolves.
				if (TextUtils.isEmpty(packageName)) {

					Intent intent = Intent.createChooser(textIntent, activity.getString(R.string.share));
					if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {

						activity.startActivity(intent);
					}
				} else {

					textIntent.setPackage(packageName);
					if (activity.getPackageManager().queryIntentActivities(textIntent, 0).size() > 0) {

						activity.startActivity(textIntent);
					}
				}

				// dismiss must run on the main thread, and only while the dialog is still attached.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {

						if (getActivity() != null) {
							dismiss();
						}
					}
				});
			}
		}).start();
	}

	public void showNoAdsDialog() {

		// Removes any fragment still registered under the shared tag before showing the offer, so
		// only one dialog sits under TAG.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(TAG);
		if (fragment != null) {

			fm.beginTransaction().remove(fragment).commit();
		}

		CommonDialog commonDialog = new CommonDialog();
		Bundle args = new Bundle();
		args.putSerializable("KEY_TYPE", Type.PURCHASE_NOADS);
		commonDialog.setArguments(args);
		commonDialog.show(fm, TAG);
	}

	public static void show(FragmentActivity activity, Type type) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// Does nothing while another dialog with this tag exists, so only one shows at a time.
		if (fm.findFragmentByTag(TAG) == null) {

			CommonDialog commonDialog = new CommonDialog();
			Bundle args = new Bundle();
			args.putSerializable("KEY_TYPE", type);
			commonDialog.setArguments(args);
			commonDialog.show(fm, TAG);
		}
	}

	void openSocialPage() {

		Intent intent = null;
		// Facebook opens its web page; Instagram tries its app with the _u path and falls back to
		// the web profile when the app cannot resolve it; Twitter tries the twitter scheme with
		// the user id and falls back to the web page.
		if (SocialMedia.FACEBOOK.displayName.equals(mission.platform)) {

			String facebookUrl = "https://www.facebook.com/" + mission.account;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		} else if (SocialMedia.INSTAGRAM.displayName.equals(mission.platform)) {

			String instagramUrl = "https://instagram.com/_u/" + mission.account;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
			intent.setPackage(SocialMedia.INSTAGRAM.packageName);
			if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + mission.account));
			}
		} else if (SocialMedia.TWITTER.displayName.equals(mission.platform)) {

			String twitterUrl = "twitter://user?user_id=" + mission.userId;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
			if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
				String twitterHttpUrl = "https://twitter.com/" + mission.account;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterHttpUrl));
			}
		}
		// Any other platform value has no page to open, so nothing opens and nothing is granted.
		if (intent == null) {
			return;
		}
		startActivity(intent);

		// The reward goes in as missionId and the mission key as missionValue; the task writes
		// both flags five seconds later on its own thread.
		new Thread(new UnlockTask(getActivity(), mission.reward, MainActivity.missionKey(mission))).start();
	}

	/**
	 * Holds the application context rather than the activity, so the delay keeps no screen alive.
	 */
	static class UnlockTask implements Runnable {

		Context context;
		String missionId;
		String missionValue;

		UnlockTask(Context context, String missionId, String missionValue) {

			this.context = context.getApplicationContext();
			this.missionId = missionId;
			this.missionValue = missionValue;
		}

		@Override
		public void run() {

			// Waits five seconds after the page opens before writing any flag.
			SystemClock.sleep(1000 * 5);

			// The flag named by missionId is written false and the one named by missionValue true.
			AppPreferences.setFlagDefaultTrue(context, missionId, false);
			AppPreferences.setFlagWithDefault(context, missionValue,true);

			Logger.error("unlock " + missionId);
		}
	}

	public enum Action {
		YES, NEW, CONTINUE, NO
	}

	/**
	 * Each name, lowercased, is also the stub id suffix that onCreateView looks up; onDismiss
	 * sends DISMISS on every dismissal.
	 */
	public enum Type {
		AD, DELETE, SHARE, RATE, VIP, UNLOCK_EVAL, APP, RESET, PROMPT, FOLLOW, PURCHASE_PATTERN,
		PURCHASE_NOADS, DISMISS, HELP, SAVE_EXIT, MISSION
	}

	/**
	 * Receives the dialog's type and the chosen action; onDismiss reports Type.DISMISS with YES.
	 */
	public interface OnActionListener {

		void onAction(Type type, Action action);
	}
}
