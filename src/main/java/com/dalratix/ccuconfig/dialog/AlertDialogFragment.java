/*
 * Builds one of five dialog kinds from its arguments Bundle: a message with optional buttons, a
 * variant that touches outside may dismiss, a single-choice list, a text field, or a spinner. Each
 * factory method stores a type string and its texts in the arguments. onCreateDialog reads the
 * type back and calls the matching builder method, so the dialog is rebuilt from the same
 * arguments when the fragment is recreated. Every button reports to one static DialogListener that
 * all instances share, set through setDialogListener. Positive clicks carry -1 for the main
 * button, -2 for the extra text-dialog button, or the chosen list index.
 */
package com.dalratix.ccuconfig.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalratix.ccuconfig.listener.DialogListener;

public class AlertDialogFragment extends DialogFragment {

	public static final String DIALOG_TAG = "AlertDialogFragment";
	
	/**
	 * Type values stored under KEY_TYPE and compared in onCreateDialog.
	 */
	private static final String TYPE_DIALOG = "Dialog";
	private static final String TYPE_DIALOG_BACK = "DialogBack";
	private static final String TYPE_LIST_DIALOG = "ListDialog";
	private static final String TYPE_TEXT_DIALOG = "TextDialog";
	private static final String TYPE_PROG_DIALOG = "ProgressDialog";
	
	/**
	 * Bundle keys shared by the factory methods and the builder methods; a value written under one
	 * name must be read back under that same name.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MSG = "message";
	private static final String KEY_LIST = "list";
	private static final String KEY_SELECT = "select";
	private static final String KEY_POS_TEXT = "posText";
	private static final String KEY_NEG_TEXT = "negText";
	private static final String KEY_TEXT = "text";
	private static final String KEY_BTN = "btn";
	private static final String KEY_BTN_TEXT = "btnText";
	/**
	 * Static, so every instance shares it and it outlives fragment recreation. It starts as null,
	 * and no callback checks it before use, so setDialogListener must run before any button can be
	 * pressed. The last caller wins.
	 */
	private static DialogListener listener = null;
	
	/**
	 * Passing null as posText or negText leaves that button out, because setDialog adds only
	 * buttons whose text is non-null.
	 */
	public static AlertDialogFragment newDialog(String title, String message, String posText, String negText){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MSG, message);
		bundle.putString(KEY_POS_TEXT, posText);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * Takes the same arguments as newDialog; this type keeps the platform's outside-touch behavior
	 * and gets no back key handler.
	 */
	public static AlertDialogFragment newDialogBack(String title, String message, String posText, String negText){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_DIALOG_BACK);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MSG, message);
		bundle.putString(KEY_POS_TEXT, posText);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * select is the index that is checked when the list opens.
	 */
	public static AlertDialogFragment newDialogList(String title, CharSequence[] list, int select, String negText){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_LIST_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putCharSequenceArray(KEY_LIST, list);
		bundle.putInt(KEY_SELECT, select);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	public static AlertDialogFragment newDialogText(String title, String text, String posText, String negText){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_TEXT_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_TEXT, text);
		bundle.putString(KEY_POS_TEXT, posText);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * Sets KEY_BTN, so setTextDialog makes the field read-only and adds an extra button labeled
	 * btntext.
	 */
	public static AlertDialogFragment newDialogTextBtn(String title, String text, String posText, String negText, String btntext){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_TEXT_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_TEXT, text);
		bundle.putBoolean(KEY_BTN, true);
		bundle.putString(KEY_BTN_TEXT, btntext);
		bundle.putString(KEY_POS_TEXT, posText);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	public static AlertDialogFragment newDialogCoordinateTextBtn(View v, String title, String text, String posText, String negText){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_TEXT_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_TEXT, text);
		bundle.putBoolean(KEY_BTN, true);
		bundle.putString(KEY_POS_TEXT, posText);
		bundle.putString(KEY_NEG_TEXT, negText);
		frag.setArguments(bundle);
		return frag;
	}
	
	public static AlertDialogFragment newDialogProgress(String title, String message){
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, TYPE_PROG_DIALOG);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MSG, message);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Each factory method stores KEY_TYPE, so a fragment made through them carries one of the
		// five type constants.
		String type = getArguments().getString(KEY_TYPE);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		Dialog return_dialog = null;
		
		if(TYPE_DIALOG.equals(type)){
			dialog = setDialog(savedInstanceState);
			return_dialog = dialog.create();
		} else if(TYPE_DIALOG_BACK.equals(type)){
			dialog = setDialogBack(savedInstanceState);
			return_dialog = dialog.create();
		} else if(TYPE_LIST_DIALOG.equals(type)){
			dialog = setListDialog(savedInstanceState);
			return_dialog = dialog.create();
		} else if(TYPE_TEXT_DIALOG.equals(type)){
			dialog = setTextDialog(savedInstanceState);
			return_dialog = dialog.create();
		} else if(TYPE_PROG_DIALOG.equals(type)){
			return_dialog = setProgressDialog(savedInstanceState);
		}
		// Every type except DialogBack ignores touches outside the dialog; DialogBack keeps the
		// platform default.
		if(!TYPE_DIALOG_BACK.equals(type)){
			return_dialog.setCanceledOnTouchOutside(false);
		}
        return return_dialog;
    }
	
	
	/**
	 * Each button is added only when its text is non-null. Both buttons notify the listener and
	 * then dismiss; the positive one sends -1 and no text.
	 */
	private AlertDialog.Builder setDialog(Bundle savedInstanceState){
		String title = getArguments().getString(KEY_TITLE);
		String message = getArguments().getString(KEY_MSG);
		String posText = getArguments().getString(KEY_POS_TEXT);
		String negText = getArguments().getString(KEY_NEG_TEXT);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(posText != null){
			dialog.setPositiveButton(posText,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.onPositiveClick(-1, null);
					dismiss();
				}
			});
		}
		if(negText != null){
			dialog.setNegativeButton(negText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.onNegativeClick();
					dismiss();
				}
			});
			// Attached only along with the negative button. Releasing back reports a negative
			// click and returns true, which consumes the key so the default cancel does not run.
			// Checking for ACTION_UP stops the down and up events from reporting twice.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(
						DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = false;
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						listener.onNegativeClick();
						dismiss();
						ret = true;
					}
					return ret;
				}
			});
		}
		return dialog;
	}
	
	/**
	 * Works like setDialog but has no back key handler, so back falls to the dialog's default
	 * handling and no listener method is called from here.
	 */
	private AlertDialog.Builder setDialogBack(Bundle savedInstanceState){
		String title = getArguments().getString(KEY_TITLE);
		String message = getArguments().getString(KEY_MSG);
		String posText = getArguments().getString(KEY_POS_TEXT);
		String negText = getArguments().getString(KEY_NEG_TEXT);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(posText != null){
			dialog.setPositiveButton(posText,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.onPositiveClick(-1, null);
					dismiss();
				}
			});
		}
		if(negText != null){
			dialog.setNegativeButton(negText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.onNegativeClick();
					dismiss();
				}
			});
		}
		return dialog;
	}
	
	private AlertDialog.Builder setListDialog(Bundle savedInstanceState){
		String title = getArguments().getString(KEY_TITLE);
		CharSequence[] list = getArguments().getCharSequenceArray(KEY_LIST);
		int pos = getArguments().getInt(KEY_SELECT);
		String negText = getArguments().getString(KEY_NEG_TEXT);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		// A tap picks an item and closes the dialog at once, with no confirm button. For a list
		// {A, B, C} opened with select 1, tapping C reports onPositiveClick(2, null). The inner
		// pos parameter shadows the outer one.
		dialog.setSingleChoiceItems(list, pos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				listener.onPositiveClick(pos, null);
				dismiss();
			}
		});
		// The negative button is added even when negText is null, unlike in setDialog.
		dialog.setNegativeButton(negText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				listener.onNegativeClick();
				dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					listener.onNegativeClick();
					dismiss();
					ret = true;
				}
				return ret;
			}
		});
		return dialog;
	}
	
	private AlertDialog.Builder setTextDialog(Bundle savedInstanceState){
		String title = getArguments().getString(KEY_TITLE);
		String text = getArguments().getString(KEY_TEXT);
		boolean isBtn = getArguments().getBoolean(KEY_BTN, false);
		String posText = getArguments().getString(KEY_POS_TEXT);
		String negText = getArguments().getString(KEY_NEG_TEXT);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		// Final so the button listeners below can read its text when they are clicked.
		final EditText editView = new EditText(getActivity());
		editView.setText(text);
		editView.setInputType(InputType.TYPE_CLASS_TEXT);
		// These sizes are raw pixels, 800 wide and 120 high, not density-scaled values.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(800, 120);

		layout.addView(editView, params);
		
		
		// Created in every case but added to the layout only in button mode.
		Button btn = new Button(getActivity());

		// In button mode the field cannot take focus or be tapped, so its text is read-only. The
		// extra button reports -2 with that text and then dismisses.
		if(isBtn){
			String btnText = getArguments().getString(KEY_BTN_TEXT);
			
			editView.setFocusable(false);
			editView.setClickable(false);
			
			btn.setText(btnText);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositiveClick(-2, editView.getText().toString());
					dismiss();
				}
			});
			
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 80);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(btn, lp);
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setView(layout);
		// Both buttons are always added. The positive one reports -1 with the field's current
		// text, which is how SettingActivity receives the edited address.
		dialog.setPositiveButton(posText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				listener.onPositiveClick(-1, editView.getText().toString());
				dismiss();
			}
		});

		dialog.setNegativeButton(negText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				listener.onNegativeClick();
				dismiss();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					listener.onNegativeClick();
					dismiss();
					ret = true;
				}
				return ret;
			}
		});
		return dialog;
	}
	
	/**
	 * Has no buttons and no key handler, so it never calls the listener; onCreateDialog still
	 * blocks cancel by outside touch.
	 */
	private Dialog setProgressDialog(Bundle savedInstanceState){
		String title = getArguments().getString(KEY_TITLE);
		String message = getArguments().getString(KEY_MSG);
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}
	
	public void setDialogListener(DialogListener setlistener){
		listener = setlistener;
	}
	
	/**
	 * After this, any button press would dereference null, so call it only when no dialog of this
	 * class can still be clicked.
	 */
	public void removeDialogListener(){
		listener = null;
	}
}
