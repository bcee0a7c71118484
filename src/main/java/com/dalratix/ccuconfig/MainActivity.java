/*
 * Hosts a two-entry side menu whose selection swaps a fragment into the content frame and shows or
 * hides the download and create action-bar items. On API 23 and later, choosing the auto-lap entry
 * first runs a runtime permission flow for storage and location. The clicked row is parked in the
 * tmp fields until checkPermission or onRequestPermissionsResult can replay selectMenu with it.
 * Auto-lap records are created, received from the unit over Wi-Fi, or renamed here. Each of those
 * paths ends by starting DataEditActivity with an AutoLapData extra or by reloading the
 * AutoLapFragment list.
 */
package com.dalratix.ccuconfig;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ccuconfig.dialog.AlertDialogFragment;
import com.dalratix.ccuconfig.fragment.AutoLapFragment;
import com.dalratix.ccuconfig.fragment.LoggingModeFragment;
import com.dalratix.ccuconfig.listener.DialogListener;
import com.dalratix.general.FileManager;
import com.dalratix.general.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {

	private ListView mMenuListView;
	private MenuItem mEditMenuItem;
	private MenuItem mDownLoadRecordLineItem;
	private MenuItem mCreateDataMenuItem;

	/**
	 * One lazily built fragment per menu entry, indexed by MENU_ITEM ordinal, which is also
	 * compared with the list row position; a fragment is reused on later selections.
	 */
	private Fragment[] mFragment;
	private boolean mIsEdit;

	/**
	 * The row click is saved while the permission request is pending, so the selection can be
	 * replayed when the result arrives.
	 */
	private AdapterView<?> tmpParent;
	private View tmpItemView;
	private int tmpPosition;

	private static final int PERMISSION_REQUEST_CODE = 0x0000;
	private static final String FRAGMENT_TAG_DIALOG_PERMISSION_CONFIRM = "permission_confirm";
	private static final String FRAGMENT_TAG_DIALOG_PERMISSION_ERROR = "permission_error";

	DataEditActivity dataedit = new DataEditActivity();

	/**
	 * Static, so this flag and the startup flag below are shared by every instance of this
	 * activity and outlive recreation while the process lives; every onCreate resets the startup
	 * flag to true.
	 */
	private static boolean DownLoadFlag;

    private static boolean InitialStartupFlag;

	/**
	 * Fixed address returned by getUnitIPAddress; nothing in this class assigns it.
	 */
	private static String mIPAddress = "192.168.0.1";

    public static final double MaxLat = 84;
    public static final double MaxLng = 180;
    public static final double MinLat = -80;
    public static final double MinLng = -180;
	/**
	 * Keys read from each point map in viewReceiveAutoLapData.
	 */
	private static final String XML_LAT_ATTR = "latitude";
	private static final String XML_LNG_ATTR = "longitude";

	/**
	 * Starts as menu_item_max, which means no entry is selected and makes changeMenuItemVisible
	 * hide both action items.
	 */
	private MENU_ITEM mSelectedMenuItem;
	/**
	 * Declaration order must match the rows of menu_array, because ordinals are compared with list
	 * positions; menu_item_max is a count sentinel, not a row.
	 */
	private enum MENU_ITEM{
		menu_autolap_setting,
		menu_logging_mode,
		menu_item_max
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(R.string.app_title_name);
		InitialStartupFlag = true;
		setMenuVisibile(MENU_OPTION, false);

		initPamam();
		initUI();

		// Array length is the ordinal of menu_item_max, which is 2, giving one slot per real
		// entry.
		mFragment = new Fragment[MENU_ITEM.menu_item_max.ordinal()];
		mSelectedMenuItem = MENU_ITEM.menu_item_max;

		setDownLoadFlag(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the action bar so onCreateOptionsMenu reapplies visibility for the current
		// selection.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
  		// Items are added fresh each time the menu is rebuilt, and their references are kept so
  		// onMenuItemClick can tell them apart by equality.
  		mDownLoadRecordLineItem = menu.add("Get CCU Record Line");
 		mDownLoadRecordLineItem.setIcon(R.drawable.ic_download);
		mDownLoadRecordLineItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mDownLoadRecordLineItem.setOnMenuItemClickListener(this);

		mCreateDataMenuItem = menu.add("Create a new data");
		mCreateDataMenuItem.setIcon(R.drawable.ic_add);
		mCreateDataMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mCreateDataMenuItem.setOnMenuItemClickListener(this);

		// Shows or hides the items just added to match the current entry; on first creation
		// nothing is selected, so both are hidden.
		changeMenuItemVisible(mSelectedMenuItem);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent;
		AutoLapFragment fragment;
		if(item.equals(mCreateDataMenuItem)){
			if(mSelectedMenuItem == MENU_ITEM.menu_autolap_setting) {
				mIsEdit = false;
				// Passes a null AutoLapData extra, the same case in which transitEditDataActivity
				// skips the slide animation.
				AutoLapData sendData = null;
				intent = new Intent(MainActivity.this, DataEditActivity.class);
				intent.putExtra("AutoLapData", sendData);
				startActivity(intent);
			}
		}else if(item.equals(mEditMenuItem)){
			if(mSelectedMenuItem == MENU_ITEM.menu_autolap_setting) {	// 周回データファイル選択時のみ対処する
				// Toggles edit mode, then reloads the fragment's file list.
				mIsEdit = !mIsEdit;
				fragment = ((AutoLapFragment) mFragment[mSelectedMenuItem.ordinal()]);
				fragment.loadFileList();
			}
		}else if(item.equals(mDownLoadRecordLineItem)){
			if(mSelectedMenuItem == MENU_ITEM.menu_autolap_setting) {
				onMenuDownloadBtn();
			}
		}
		// Returning false lets the platform continue dispatching the click to
		// onOptionsItemSelected.
		return false;
	}

	private void initUI(){
		mMenuListView = (ListView)findViewById(R.id.listViewMenu);
		mMenuListView.setOnItemClickListener(this);

		String[] menuItem = getResources().getStringArray(R.array.menu_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItem);
		mMenuListView.setAdapter(adapter);
		mMenuListView.setBackgroundResource(R.drawable.border);
	}

	private void initPamam(){
		mIsEdit = false;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		if (itemView instanceof TextView) {
			if (position == MENU_ITEM.menu_autolap_setting.ordinal()) {
				// Runtime permissions start with API 23 (M); on earlier versions they are granted
				// at install time, so the entry opens at once.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					selectMenu(parent, itemView, position);
				}else{
					// Permission results arrive asynchronously, so the click is stored for
					// checkPermission or onRequestPermissionsResult to replay.
					tmpParent = parent;
					tmpItemView = itemView;
					tmpPosition = position;
					checkPermission();
				}
			}else{
				// Any other entry, such as logging mode, opens without a permission check.
				selectMenu(parent, itemView, position);
			}
		}
	}

	/**
	 * The default branch covers menu_item_max, the no-selection state.
	 */
	private void changeMenuItemVisible(MENU_ITEM menu){
		switch(menu){
			case menu_autolap_setting: {
				mDownLoadRecordLineItem.setVisible(true);
				mCreateDataMenuItem.setVisible(true);
				break;
			}
			case menu_logging_mode: {
				mDownLoadRecordLineItem.setVisible(false);
				mCreateDataMenuItem.setVisible(false);
				break;
			}
			default:{
				mDownLoadRecordLineItem.setVisible(false);
				mCreateDataMenuItem.setVisible(false);
				break;
			}
		}
	}

    public void transitEditDataActivity(AutoLapData sendData) {
		Intent intent = new Intent(MainActivity.this, DataEditActivity.class);
		intent.putExtra("AutoLapData", sendData);
		startActivity(intent);
		// The slide animation is applied only when an existing record is opened.
		if(sendData != null) {
			overridePendingTransition(R.anim.in_right, R.anim.out_left);
		}
    }

	@SuppressLint("SimpleDateFormat")
	public void viewReceiveAutoLapData(ArrayList<LinkedHashMap<String,String>> DataArr,
                                       Context context){
		String fileNameStr;
		Date date = new Date();

		Resources res = context.getResources();
		fileNameStr = res.getString(R.string.receive_file_name);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = df.format(date);

		// The first two maps are taken as points A and B. Fewer than two entries throws
		// IndexOutOfBoundsException, and a missing key makes Double.valueOf throw.
		Double ApotintLat = Double.valueOf(DataArr.get(0).get(XML_LAT_ATTR));
		Double ApotintLng = Double.valueOf(DataArr.get(0).get(XML_LNG_ATTR));
		Double BpotintLat = Double.valueOf(DataArr.get(1).get(XML_LAT_ATTR));
		Double BpotintLng = Double.valueOf(DataArr.get(1).get(XML_LNG_ATTR));
		// The centre is the plain midpoint; for example, latitudes 35.0 and 35.2 give 35.1.
		Double LatAve = (ApotintLat + BpotintLat) / 2;
		Double LngAve = (ApotintLng + BpotintLng) / 2;

		AutoLapData RecordLineData = new AutoLapData(
				fileNameStr,
				dateStr,
				ApotintLat,
				ApotintLng,
				BpotintLat,
				BpotintLng,
				LatAve,
				LngAve,
				20.0f);
		// Both the resources and the launch go through the passed context rather than through this
		// activity.
		Intent intent = new Intent(context, DataEditActivity.class);
		intent.putExtra("AutoLapData", RecordLineData);
		context.startActivity(intent);
	}

	public void RenameRecordLineDataFile(AutoLapData LapData){
		AlertDialogFragment newFragment;
		String filename = LapData.getmFileNameStr();

		// Text-input dialog prefilled with the current name; because this activity is the
		// listener, OK calls back into onPositiveClick here.
		newFragment = AlertDialogFragment.newDialogText(
				"data name",
                filename,
				getString(R.string.btn_ok),
				getString(R.string.btn_cancel)
		);

		newFragment.setDialogListener(this);
		FragmentTransaction ft;
		if (newFragment != null) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.add(newFragment, null);
			ft.addToBackStack(null);
			// commitAllowingStateLoss lets the dialog show even after state was saved, at the cost
			// of losing it on restore.
			ft.commitAllowingStateLoss();
		}
	}

	@SuppressLint("CommitPrefEdits")
    @Override
    public void onPositiveClick(int pos, String text) {
		super.onPositiveClick(pos, text);
		FileManager fileManager = new FileManager(this);
        // The auto-lap fragment on screen holds the selected data, also when it was restored with
        // the activity.
        AutoLapFragment fragment = (AutoLapFragment) getFragmentManager().findFragmentById(R.id.content_frame);
	    AutoLapData LapData = fragment.getLapData();

		// For example, text Track1 and old name Lap1 give /Track1.xml and /Lap1.xml, both joined
		// to the app's Data folder on external storage.
		String newfilename = "/" + text + ".xml";
        String oldfilename = "/" + LapData.getmFileNameStr() + ".xml";
		String filePath = FileManager.getExternalStorageDirPath("/" + fileManager.getAppName() + "/Data");

		// The name is validated before any file is touched, so a rejected name leaves the old file
		// in place.
		if(!DataEditActivity.isValidFileName(text)){
            Toast.makeText(getApplicationContext(), getString(R.string.msg_rename_file_fail), Toast.LENGTH_SHORT).show();   // ファイル名の変更に失敗しました
		}else {
			// ファイル名変更
			if(!fileManager.RenameFile(filePath + oldfilename, filePath + newfilename)){
				Toast.makeText(getApplicationContext(), getString(R.string.msg_rename_file_fail), Toast.LENGTH_SHORT).show();   // ファイル名の変更に失敗しました
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_rename_file_success), Toast.LENGTH_SHORT).show();   // ファイル名を変更しました
				// After a successful rename, the option state is reset, the list is reloaded to
				// show the new name, and the action bar is rebuilt.
				InitializeOption();
				fragment.loadFileList();
				invalidateOptionsMenu();
			}
		}
	}

    public void setDownLoadFlag(boolean flag){
		DownLoadFlag = flag;
    }
    public boolean getDownLoadFlag(){
		return DownLoadFlag;
    }

    public void setInitialStartupFlag(boolean flag){InitialStartupFlag = flag; }
    public boolean getInitialStartupFlag(){return InitialStartupFlag;}

	public void setEditFlag(boolean flag){
		mIsEdit = flag;
	}

	public boolean getEditFlag(){
		return mIsEdit;
	}

	/**
	 * Any failure, such as a missing Wi-Fi service, is swallowed and yields null.
	 */
	private String getAccsessPointSSID(){

		String SSID = null;

		try {
			WifiManager wifiManager  = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo w_info = wifiManager.getConnectionInfo();
			// The platform may wrap the SSID in quotes, so the caller matches it with indexOf
			// rather than equals.
			SSID = w_info.getSSID();

		} catch (Exception e) {}

		return SSID;
	}

	private boolean CheckAccsessPointSSID(){

        // True only when the current SSID contains the fixed marker text; a null SSID counts as
        // not connected.
        boolean result = false;
        String SSID = getAccsessPointSSID();
        if (SSID != null){
			if (SSID.indexOf("YAMAHA MOTOR") >= 0){
				result = true;
			}
		}
		return result;
	}

    private void onMenuDownloadBtn(){
        String msgStr = getResources().getString(R.string.msg_receive_data);

		// When already on the unit's network, the download starts at once. Otherwise
		// msg_receive_data is shown, and OK starts the same download without checking the SSID
		// again.
		if (CheckAccsessPointSSID()){
            // 既に接続済み
            dataedit.ReceiveDataProc(MainActivity.this);
		}else{
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(msgStr)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public  void  onClick(DialogInterface dialog, int id) {
                            dataedit.ReceiveDataProc(MainActivity.this);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
	}

	public String getUnitIPAddress(){
		return mIPAddress;
	}

	/**
	 * Builds the entry's fragment on first use, updates the action items, clears the back stack
	 * and swaps the fragment into content_frame, then highlights the tapped row.
	 */
	private void selectMenu(AdapterView<?> parent, View itemView, int position){
		TextView txt = (TextView) itemView;
		if (itemView instanceof TextView) {
			if(position == MENU_ITEM.menu_autolap_setting.ordinal()){
				if(mFragment[position] == null) {
					mFragment[position] = AutoLapFragment.newInstance(txt.getText().toString());
				}
				mSelectedMenuItem = MENU_ITEM.menu_autolap_setting;
			}else if(position == MENU_ITEM.menu_logging_mode.ordinal()){
				if(mFragment[position] == null) {
					mFragment[position] = LoggingModeFragment.newInstance(txt.getText().toString());
				}
				mSelectedMenuItem = MENU_ITEM.menu_logging_mode;
			}
			changeMenuItemVisible(mSelectedMenuItem);
			FragmentManager fragmentManager = getFragmentManager();
			int iStackCnt = fragmentManager.getBackStackEntryCount();
			// Popping up to and including the oldest entry empties the whole back stack, so Back
			// after a menu switch does not return to an earlier screen.
			if(iStackCnt > 0) {
				fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment[position]).commit();
			// ListViewのバックグラウンドカラーを変更する
			for (int i = 0; i < parent.getChildCount(); i++) {
				TextView itemTxt = (TextView) parent.getChildAt(i);
				if (!itemTxt.equals(txt)) {
					itemTxt.setBackgroundColor(getResources().getColor(R.color.backgraund_transparent));
				}
			}
			itemView.setBackgroundColor(getResources().getColor(R.color.background_selected_color));
		}
	}

	/**
	 * アプリの必要なパーミッションが許可されているかチェックする
	 */
	private void checkPermission(){
		// When both permission groups are granted, the stored row is opened right away.
		if (Utils.storagePermissionIsGranted(this) && Utils.locationPermissionIsGranted(this)) {
			selectMenu(tmpParent,tmpItemView,tmpPosition);
		} else if (shouldShowRequestStoragePermissionRationale() || shouldShowRequestLocationPermissionRationale()) {
			// i. ユーザーが一度、権限を拒否
			// ii. ユーザーがオプション GUI をクリック
			// iii. ダイアログ表示し、説明を出す
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			// A confirm dialog left from an earlier tap is removed, so at most one is shown.
			android.support.v4.app.Fragment dialogFragmentPrev = fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_PERMISSION_CONFIRM);
			if (dialogFragmentPrev != null) {
				fragmentManager.beginTransaction().remove(dialogFragmentPrev).commit();
			}

			AlertDialogFragment alertDialogFragment = AlertDialogFragment
					.newDialog(
							getResources().getString(R.string.permission_dialog_confirm_title),
							getResources().getString(R.string.permission_dialog_confirm_message),
							getResources().getString(R.string.btn_ok),
							null
					);
			// Not cancelable, so the only way out is OK, which starts the system request.
			alertDialogFragment.setCancelable(false);

			alertDialogFragment.setDialogListener(new DialogListener() {
				@Override
				public void onPositiveClick(int type, String text) {
					// OKが押された場合
					requestPermissions();
				}
				@Override
				public void onNegativeClick() {
					// 何もしない
				}
			});

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(alertDialogFragment, FRAGMENT_TAG_DIALOG_PERMISSION_CONFIRM);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else {
			// i. 初めて権限許可を行う
			// ii. ユーザーが権限を許可した後、アプリデータを消去するとこちらの処理に来る
			// iii. ユーザーが再度「今後表示しない」にチェックを入れて権限を拒否した場合
			requestPermissions();
		}
	}

	/**
	 * パーミッション許可前の説明用ダイアログに表示するメッセージがあるか確認する
	 *
	 * @return メッセージがあるならtrueを返す
	 */
	private boolean shouldShowRequestStoragePermissionRationale(){
		// READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN), so below that only write is
		// checked. The platform class is fully qualified because this package's own Manifest class
		// shadows it.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				? (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE))
				: ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * パーミッション許可前の説明用ダイアログに表示するメッセージがあるか確認する
	 *
	 * @return メッセージがあるならtrueを返す
	 */
	private boolean shouldShowRequestLocationPermissionRationale(){
		return (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION));
	}

	/**
	 * パーミッション許可を要求する
	 */
	private void requestPermissions(){
		// Only permissions not yet granted are requested, and the result returns to
		// onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
		ArrayList<String> permissions = new ArrayList<>();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				&& (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]),  PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE) {
			boolean isDenied = false;
			// A single denied permission marks the whole request as denied.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					isDenied = true;
					break;
				}
			}
			// An empty result, as when the request is interrupted, is handled as a denial.
			if ((grantResults.length <= 0) || isDenied) {
				// ユーザーが権限を拒否した場合の処理

				// アプリに必要なパーミッションのうち、一つでも拒否した場合。
				if (!shouldShowRequestStoragePermissionRationale() && !shouldShowRequestLocationPermissionRationale()) {
					/**
					 * 「今後表示しない」にチェックを入れて拒否 -> デバイスの設定画面でパーミッションを付与させる
					 */
					android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
					// This branch is reached when no rationale would be shown after a denial,
					// which means further requests are blocked and only the app settings screen
					// can grant them. A leftover error dialog is removed first.
					android.support.v4.app.Fragment dialogFragmentPrev = fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_PERMISSION_ERROR);
					if (dialogFragmentPrev != null) {
						fragmentManager.beginTransaction().remove(dialogFragmentPrev).commit();
					}

					AlertDialogFragment alertDialogFragment = AlertDialogFragment
							.newDialog(
									getString(R.string.permission_dialog_error_title),
									getString(R.string.permission_dialog_error_message),
									getString(R.string.permission_dialog_error_button_positive),
									getString(R.string.permission_dialog_error_button_negative)
							);
					alertDialogFragment.setCancelable(false);

					alertDialogFragment.setDialogListener(new DialogListener() {
						@Override
						public void onPositiveClick(int type, String text) {
							// デバイスの設定画面へ遷移し、権限を変更させる
							Toast.makeText(MainActivity.this, getString(R.string.permission_toast_prompt_setting_change), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// The package URI opens this app's own details page in system
							// settings.
							intent.setData(Uri.fromParts("package", getPackageName(), null));
							startActivity(intent);
						}
						@Override
						public void onNegativeClick() {
							Toast.makeText(MainActivity.this, getString(R.string.permission_toast_notify_access_failure), Toast.LENGTH_SHORT).show();
						}
					});

					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.add(alertDialogFragment, FRAGMENT_TAG_DIALOG_PERMISSION_ERROR);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else {
					// A rationale is still available, so the user can be asked again on the next
					// tap and only a toast is shown now.
					Toast.makeText(this, getString(R.string.permission_toast_notify_access_failure), Toast.LENGTH_SHORT).show();
				}
			} else {
				// 全ての権限がユーザーに許可された場合の処理
				selectMenu(tmpParent,tmpItemView,tmpPosition);
			}
		}
	}
}
