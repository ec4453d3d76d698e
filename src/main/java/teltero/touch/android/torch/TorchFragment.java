/*
 * Runs the torch screen: it reacts to the TorchView battery cover by sliding a settings menu in
 * and out, keeps the view's lit state in step with FlashController, and saves the menu's toggles
 * in the "settings" preferences. Closing the cover also triggers the feedback form or the rate
 * dialog, which appear only after the menu's slide-out animation ends. onResume reopens the
 * camera, syncs the view and applies flash-on-open, while onPause resets the view and shuts the
 * controller down, so the torch is not left lit while paused. An AsyncTask sends feedback as JSON.
 */
package teltero.touch.android.torch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import teltero.touch.android.R;
import teltero.touch.android.analytics.Analytics;
import teltero.touch.android.app.AppContext;
import teltero.touch.android.base.KeyHandler;
import teltero.touch.android.util.TorchLog;
import teltero.touch.android.util.TorchNotifier;
import teltero.touch.android.widget.CheckedImageView;
import teltero.touch.android.widget.TorchView;

public class TorchFragment extends KeyHandler implements View.OnClickListener{

    private TorchView torchView;
    private View menuView;
    private CheckedImageView notificationToggle;
    private CheckedImageView flashToggle;
    private View touchDetectView;
    private View feedbackView;
    private EditText contentEdit;
    private EditText emailEdit;
    private TextWatcher contentWatcher;
    
    /**
     * Driven by TorchView. Opening the cover shows the menu and the touch catcher, and closing it
     * hides them and may lead to a follow-up screen.
     */
    private TorchView.BatteryCoverStateListener batteryListener = new TorchView.BatteryCoverStateListener() {
        @Override
        public void onCoverOpened() {
            // Animates in only when the menu is hidden and the fragment is attached, because
            // loading the animation needs the activity.
            if(menuView.getVisibility() == View.GONE && getActivity() != null){
                menuView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
                menuView.setVisibility(View.VISIBLE);
                touchDetectView.setVisibility(View.VISIBLE);
            }
            Analytics.logTouchOpen();
        }

        @Override
        public void onCoverClosed() {
            if(getActivity() != null) {
                SharedPreferences preferences = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                boolean isRated = preferences.getBoolean("is_app_rate", false);
                boolean canShowDialog = false;
                // The default of 0 lets a never-shown prompt appear at once.
                if (!isRated) {
                    //check if it did not remind the user within a week
                    long lastShowTimestamp = preferences.getLong("app_rate_last_reject_time", 0);
                    // With a one-week gap, a prompt last shown 3 days ago gives no dialog and one
                    // shown 8 days ago gives one. showRateDialog stores the time each time it
                    // shows, so the gap counts from the last showing.
                    if (System.currentTimeMillis() - lastShowTimestamp > DateUtils.WEEK_IN_MILLIS) {
                        canShowDialog = true;
                    }
                }
                if (menuView.getVisibility() == menuView.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.slide_out_top);
                    // A requested feedback form takes priority over the rate prompt. The flag is
                    // cleared so the next close does not open the form again.
                    if (feedbackRequested) {
                        feedbackRequested = false;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showFeedbackForm();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else if (canShowDialog) {
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showRateDialog();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    // The animation is attached before hiding so the slide-out plays. Any listener
                    // set above opens its screen when the animation ends, after the menu is gone.
                    menuView.setAnimation(animation);
                    menuView.setVisibility(View.GONE);
                    touchDetectView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_torch, container, false);
        torchView = view.findViewById(R.id.torch);
        torchView.setOnBatteryCoverStateListener(batteryListener);
        menuView = view.findViewById(R.id.menu_view);
        feedbackView = view.findViewById(R.id.root_feedback);
        
        view.findViewById(R.id.btn_rate).setOnClickListener(this);
        view.findViewById(R.id.btn_feedback).setOnClickListener(this);
        view.findViewById(R.id.btn_google_privacy).setOnClickListener(this);

        notificationToggle = view.findViewById(R.id.toggle_notification);
        notificationToggle.setOnClickListener(this);
        flashToggle = view.findViewById(R.id.toggle_flash_when_open);
        flashToggle.setOnClickListener(this);

        touchDetectView = view.findViewById(R.id.touch_detect_view);
        // Takes every touch while the menu is open, and a touch below the menu closes the cover.
        // Example: with a 300 px menu, y = 450 closes it and y = 120 is swallowed.
        touchDetectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TorchLog.log("touch" + motionEvent.getAction());
                if(motionEvent.getY() > menuView.getHeight()){
                    torchView.closeBatteryCover();
                }
                return true;
            }
        });

        // Swallows all touches so they never reach the views under it.
        view.findViewById(R.id.touch_rejector).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        TextView aboutView = view.findViewById(R.id.setting_menu_about);
        // Appends the version text to the about label's existing text.
        aboutView.setText(aboutView.getText() + "1.24.0126");
        return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Opens the camera as soon as the activity exists, then re-shows a saved notification and
        // sets its toggle.
        FlashController.getInstance().openCamera();
        restoreNotification();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_feedback:
			startFeedback();
			break;
		case R.id.btn_rate:
			openRating();
			break;
        case R.id.toggle_notification:
            toggleNotification();
            break;
        case R.id.toggle_flash_when_open:
            toggleFlashOnOpen();
            break;
        case R.id.btn_google_privacy:
            openPrivacyPolicy();
            break;
		default:
			break;
		}
	}

    /**
     * Opens the privacy page in a separate task and picks the document flag by API level. Any
     * failure to start it is printed and ignored.
     */
    private void openPrivacyPolicy(){
        String url = "https://privacy-policy.example/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        try{
            Context context = getContext();
            if(context != null) {
                context.startActivity(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	boolean feedbackRequested;
	/**
	 * Nothing is shown here. Closing the cover leads to onCoverClosed, which opens the form once
	 * the menu has slid out.
	 */
	private void startFeedback() {
		feedbackRequested = true;
		torchView.closeBatteryCover();
	}
	
	private void openRating() {
		// Tries the store app's URI first and falls back to the web page when no activity handles
		// it.
		Uri uri = Uri.parse("market://details?id=" + AppContext.getContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppContext.getContext().getPackageName())));
		}
		Analytics.logRateClick();
	}

    private void toggleFlashOnOpen(){
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Saves the toggle's current checked state, which restoreFlashOnOpen reads on each resume.
        if(flashToggle.isChecked()){
            editor.putBoolean("is_flash_when_open", true);
        }else{
            editor.putBoolean("is_flash_when_open", false);
        }

        editor.commit();
        Analytics.logFlashToggle(flashToggle.isChecked() + "");
    }

    private void toggleNotification(){
        TorchNotifier notifier = new TorchNotifier(getActivity());

        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Stores the choice and shows or cancels the notification; restoreNotification applies it
        // again when the fragment is next attached.
        if(notificationToggle.isChecked()){
            editor.putBoolean("is_notification_on",true );
            editor.commit();
            notifier.showNotification();
        }else{
            notifier.cancelNotification();
            editor.putBoolean("is_notification_on", false);
            editor.commit();
        }
        Analytics.logNotificationToggle(notificationToggle.isChecked() + "");
    }

    @Override
	public void onResume() {
		super.onResume();
		// The receiver is registered first so flash broadcasts during the rest of the resume
		// update the view. The camera is reopened because the shutdown in onPause released it.
		// Status 1 means lit and 0 means dark.
		registerFlashReceiver();
        FlashController.getInstance().openCamera();
        if(FlashController.getInstance().isOn()){
            torchView.setStatus(1);
        }else{
            torchView.setStatus(0);
        }
        // Applied last, so a saved flash-on-open setting turns the torch on and overrides the
        // status set above.
        restoreFlashOnOpen();
	}

    @Override
    public void onPause() {
        super.onPause();
        unregisterFlashReceiver();
        // shutdown stops any blink and releases the camera, so the view is reset to dark to match.
        torchView.setStatus(0);
        FlashController.getInstance().shutdown();
    }

    private void restoreNotification(){
        boolean isShowNoti = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("is_notification_on", false);

        TorchLog.log("show noti:" + isShowNoti);

        // The setting only ever shows the notification here; when it is false, any existing
        // notification is left alone and only the toggle is unchecked.
        if(isShowNoti){
            new TorchNotifier(getActivity()).showNotification();
        }

        notificationToggle.setChecked(isShowNoti);
    }

    private void restoreFlashOnOpen(){
        boolean isFlash = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("is_flash_when_open", false);
        TorchLog.log("will flash " + isFlash);
        if(isFlash){
            TorchLog.log("will flash led on");
            // Marks the view lit right after the torch is requested.
            FlashController.getInstance().turnOn();
            torchView.setStatus(1);
        }
        flashToggle.setChecked(isFlash);
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {

        // Only a key-down of Back is handled. An open cover that is not scrolling is closed first;
        // otherwise a visible feedback form is hidden. Returning true consumes the key, and false
        // leaves it to the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(!torchView.isBatteryCoverScrolling() && torchView.isBatteryCoverOpened()){
                torchView.closeBatteryCover();
                return true;
            }else if(feedbackView.getVisibility() != View.GONE){
                hideFeedbackForm();
                return true;
            }
        }

        return false;
    }

    private void showFeedbackForm() {
        View btnSubmit = feedbackView.findViewById(R.id.btn_submit);
        feedbackView.setAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.alpha_in));

        contentEdit = feedbackView.findViewById(R.id.edit_content);
        emailEdit = feedbackView.findViewById(R.id.edit_email);

        final TextView textSize = feedbackView.findViewById(R.id.text_size);
        contentEdit.setText("");
        // The previous watcher is removed before a new one is added, so opening the form
        // repeatedly does not stack watchers. The label shows the length out of 500; for example,
        // 42 characters give "42/500".
        contentEdit.removeTextChangedListener(contentWatcher);
        contentEdit.addTextChangedListener(contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (textSize != null) {
                    textSize.setText(String.format("%d/500", contentEdit.getText().length()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        emailEdit.setText("");

        feedbackView.setVisibility(View.VISIBLE);
        // Set again on every showing. submitFeedback reads the two fields assigned above.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    private void showRateDialog(){
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The show time is stored before the dialog appears, so "no thanks" or a dismissal keeps
        // the prompt away for a week. Exceptions from show are swallowed and the prompt is
        // skipped.
        preferences.edit().putLong("app_rate_last_reject_time", System.currentTimeMillis()).commit();
        RateDialogFragment fragment = new RateDialogFragment();
        fragment.setTargetFragment(this, 0);

        try {
            fragment.show(getFragmentManager(), RateDialogFragment.class.getName());
        }catch (Exception e){

        }
    }

    /**
     * Calls back into the target fragment set in showRateDialog. "Rate now" also stores
     * is_app_rate, which stops onCoverClosed from offering the dialog again.
     */
    public static class RateDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.rate_us)
                    .setMessage(R.string.rate_us_on_play)
                    .setNegativeButton(R.string.no_thanks, null)
                    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((TorchFragment)getTargetFragment()).openRating();
                            AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                                    .putBoolean("is_app_rate", true).commit();
                        }
                    }).create();
        }
    }

    /**
     * Reads the controller's state again on each flash broadcast. It is registered locally only
     * between onResume and onPause.
     */
    BroadcastReceiver flashReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TorchLog.log("intent:" + intent.getAction());
			if ("teltero.touch.android.action.flash".equals(intent.getAction())) {
				if(FlashController.getInstance().isOn()){
                    torchView.setStatus(1);
                }else{
                    torchView.setStatus(0);
                }
			}
		}
	};
    
	private void registerFlashReceiver() {
		LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(flashReceiver, new IntentFilter("teltero.touch.android.action.flash"));
	}
	
	private void unregisterFlashReceiver() {
		LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(flashReceiver);
	}
	
	private void submitFeedback() {
		String text = contentEdit.getText().toString().trim();
		// Empty or whitespace-only text is dropped silently, with no request made.
		if (text.length() == 0) {
			return;
		}
		JSONObject root = new JSONObject();
		try {
            JSONObject feedback = new JSONObject();
            String email = emailEdit.getText().toString().trim();
            // A blank email is replaced by a fixed fallback address, and the content is sent
            // untrimmed. The body has the form {"feedback":{"email":...,"content":...}}.
            feedback.put("email", (TextUtils.isEmpty(email) ? "anonymous@feedback.example" : email));
            feedback.put("content", contentEdit.getText().toString());
            root.put("feedback", feedback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        TorchLog.log("start feedback");
		// onPreExecute shows a progress dialog on the UI thread and doInBackground sends the
		// request. onPostExecute then passes the result to showResult, which dismisses the dialog
		// and closes the form only on success.
		AsyncTask<Void, Void, Boolean> sendFeedbackTask = new AsyncTask<Void, Void, Boolean>(){
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(getActivity(), null, getText(R.string.submiting), true);
            }

            protected void showResult(Boolean success){
                super.onPostExecute(success);
                try {
                    dialog.dismiss();
                }catch (Exception e){

                }
                if(success){
                    Toast.makeText(AppContext.getContext(), R.string.feedback_sucess, Toast.LENGTH_SHORT).show();
                    hideFeedbackForm();
                }else{
                    Toast.makeText(AppContext.getContext(), R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                }
            }

			@Override
			protected Boolean doInBackground(Void... voids) {
				return sendFeedback(voids);
			}

            @Override
            protected void onPostExecute(Boolean result){
                showResult(result);
            }

            // setDoOutput makes this a POST. Only a 2xx code counts as success: 204 gives true,
            // while 302 or 500 give false. Any IOException also gives false.
            protected Boolean sendFeedback(Void... voids){
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            AppContext.getContext().getString(R.string.feedback_url)).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(root.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    return code >= 200 && code < 300;
                }catch (IOException e){
                    TorchLog.logError(e);
                    return false;
                }
            }
		};
        // From Honeycomb on, execute runs tasks one at a time, so the thread pool is requested
        // instead to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sendFeedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sendFeedbackTask.execute();
        }
	}
	
	/**
	 * Fades the form out. handleKey and a successful send both use this.
	 */
	private void hideFeedbackForm() {
		feedbackView.setAnimation(AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.alpha_out));
		feedbackView.setVisibility(View.GONE);
	}

}
