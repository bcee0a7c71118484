/*
 * Shows the logging modes from a string array as a single-choice list and keeps the chosen row in
 * step with the device through CommunicationManager. Each resume asks the device for its mode; the
 * reply comes back in endGetLoggingMode, is parsed into Mode and checks a row. Tapping a row turns
 * its label into a mode value and posts it, and the result message is shown as a toast. Mode is
 * the state shared by the parse, the click handler and getMode.
 */
package com.dalratix.ccuconfig.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ccuconfig.MainActivity;
import com.dalratix.ccuconfig.R;
import com.dalratix.general.XMLProc;
import com.dalratix.general.communication.CommunicationManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 	ロギングモードフラグメント
 */
public class LoggingModeFragment extends Fragment implements AdapterView.OnItemClickListener, CommunicationManager.CommunicationManagerListener {

	/**
	 * Keys looked up in the first node map parsed from the device reply.
	 */
	private static String XML_TAG_Select = "select";
	private static String XML_TAG_Mode = "mode";

	private String Select="";
	/**
	 * Holds "touring" or "circuit" after a tap on a known label or a parsed reply; empty until
	 * then.
	 */
	private String Mode="";

	private static final String BUNDLE_KEY_APP_TITLE = "BUNDLE_KEY_APP_TITLE";

	private MainActivity mMainActivity;

	private String mAppTitle;

	private ListView mModeList;

	public static LoggingModeFragment newInstance(String app_title) {
		LoggingModeFragment fragment = new LoggingModeFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_APP_TITLE, app_title);
		fragment.setArguments(args);
		return fragment;
	}

	public LoggingModeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAppTitle = getArguments().getString(BUNDLE_KEY_APP_TITLE);

		View v = inflater.inflate(R.layout.fragment_logging_mode, container, false);
		// Unlike the auto-lap screen, the list is built with no permission check.
		initUI(v);
		return v;
	}

	private void initUI(View v){

		TextView appName = (TextView)v.findViewById(R.id.textAppName);
		if(mAppTitle != null){
			appName.setText(mAppTitle);
		}

		mModeList = (ListView)v.findViewById(R.id.listView);
		mModeList.setOnItemClickListener(this);
		mModeList.setBackgroundResource(R.drawable.border);
		registerForContextMenu(mModeList);

		//モードリストを表示するアダプタを作成
		String modeArray[] = getResources().getStringArray(R.array.mode_array);
		ArrayList<String> items = new ArrayList<String>();

		for(int i=0; i < modeArray.length; i++){
			items.add(modeArray[i]);
		}
		// mMainActivity, set in onAttach before onCreateView, serves as the adapter context.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,android.R.layout.simple_list_item_single_choice, items);
		mModeList.setAdapter(adapter);
		mModeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row 0 stays checked until the device reply arrives.
		mModeList.setItemChecked(0 , true);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activity が MainActivity の場合
		if (context instanceof MainActivity) {
			mMainActivity = (MainActivity) context;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity が MainActivity の場合
		if (activity instanceof MainActivity) {
			mMainActivity = (MainActivity) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a new query, so the checked row reflects the device after returning
		// to this screen.
		getLoggingMode();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String modeArray[] = getResources().getStringArray(R.array.mode_array);

		// A label other than these two leaves Mode unchanged, and that value is posted anyway.
		if(modeArray[position].equals("Street")){
			Mode = "touring";
		}
		else if(modeArray[position].equals("Track")){
			Mode = "circuit";
		}

		setLoggingMode();

	}

	public void getLoggingMode(){
		// A new manager per request, with this fragment as its listener for the reply.
		CommunicationManager communicationManager = new CommunicationManager(mMainActivity, this);
		communicationManager.startGetLoggingMode();
	}

	public void setLoggingMode(){
		CommunicationManager communicationManager = new CommunicationManager(mMainActivity, this);
		communicationManager.startPostLoggingMode(getMode());
	}

	public void messageDispResult(String msg) {

		// Shows a fixed text; msg is not used.
		Toast toast = Toast.makeText(mMainActivity, "error!!",  Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * LoggingModeSet のMessage を表示
	 * @param ResultMsg
	 */
	public void DisplayLoggingModeSettingResult (String ResultMsg){

		Toast toast = Toast.makeText(mMainActivity, ResultMsg,  Toast.LENGTH_SHORT);
		toast.show();
	}

	public boolean dispLoggingMode(String retStr) {
		boolean ret = true;
		// XMLのパース処理
		if (retStr != null) {
			XMLProc xmlProc = new XMLProc();
			ArrayList<LinkedHashMap<String, String>> nodeList = xmlProc.parseXMLString(retStr);
			if (nodeList != null){
				ReceiveDataFromXML(nodeList.get(0));

				ret = true;
			}
			else {
				Mode = "circuit";
				ret = false;
			}
		}
		else {
			Mode = "circuit";
			ret = false;
		}

		// "touring" checks row 0 and any other value row 1, so the array must list Street first
		// and Track second for the check to match the label.
		if(Mode.equals("touring")){
			mModeList.setItemChecked(0, true);
		}
		else{
			mModeList.setItemChecked(1, true);
		}

		return ret;
	}

	/**
	 * 受信したXML のparse
	 * Select、Mode 値を取込む
	 * @param CCU_logging_mode
	 */
	private void ReceiveDataFromXML(LinkedHashMap<String, String> CCU_logging_mode){

		// A missing key gives the string "null" from String.valueOf, so the equals calls below
		// never meet null.
		Select = String.valueOf(CCU_logging_mode.get(XML_TAG_Select));

		// When Select is not "manual", Mode keeps its earlier value, e.g. "" on the first reply,
		// which leads to row 1.
		if(Select.equals("manual")){
			Mode = String.valueOf(CCU_logging_mode.get(XML_TAG_Mode));
			// "sd" maps to touring and every other mode value to circuit.
			if(Mode.equals("sd")){
				Mode = "touring";
			}
			else{
				Mode = "circuit";
			}
		}
	}

	public String getMode(){
		return Mode;
	}

	/**
	 * Auto-lap callbacks from the listener interface; this screen takes no action on them.
	 */
	@Override
	public void endGetAutoLapData(String dataStr, Context context) {

	}

	@Override
	public void endGetLoggingMode(String dataStr, String message) {
		// The row is updated before the device's message is shown.
		dispLoggingMode(dataStr);
		DisplayLoggingModeSettingResult(message);
	}

	@Override
	public void endPostAutoLapData(boolean isSuccess, Context context) {

	}

	@Override
	public void endPostLoggingMode(String message) {
		DisplayLoggingModeSettingResult(message);
	}
}
