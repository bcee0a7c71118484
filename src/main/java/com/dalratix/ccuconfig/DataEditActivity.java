/*
 * Lets a user place, edit, save, upload and delete a recording line defined by two map points, A
 * and B. Points come from a loaded AutoLapData intent extra, from the add-line button (which
 * places them around the camera centre), from marker drags, or from the coordinate dialog opened
 * by the four text fields. Loading, adding, dragging and completed dialog input all call
 * addABLineProc, which redraws the markers and the red line, rewrites the six-decimal text fields
 * and recomputes the distance. The stored coordinates, the text fields, distanceflag and the
 * LatLngFlag range results are shared state that save and upload check before acting. Saving
 * writes XML to external storage; uploading posts the text-field strings through
 * CommunicationManager, whose callbacks close the wait dialog and report the result.
 */
package com.dalratix.ccuconfig;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalratix.ccuconfig.dialog.AlertDialogFragment;
import com.dalratix.general.FileManager;
import com.dalratix.general.Utils;
import com.dalratix.general.XMLProc;
import com.dalratix.general.communication.CommunicationManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Acts as its own listener for map drags and camera moves, text-field clicks and keys, menu
 * clicks, coordinate-dialog buttons and CommunicationManager results. Each handler therefore
 * compares the event source against this activity's own fields to decide what to do.
 */
public class DataEditActivity extends BaseActivity implements GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener, View.OnClickListener, MenuItem.OnMenuItemClickListener, View.OnKeyListener, CoodinateSelectDialog.DialogEventListener, CommunicationManager.CommunicationManagerListener{

	public static final int MENU_OPTION = 0;

	/**
	 * Modes passed to manualSettingCoodinate. Only SettingMethod_input writes the checked value
	 * into its text field, redraws the line and shows an error dialog; the drag and add modes only
	 * recolour fields and return the range result.
	 */
	private int SettingMethod_Drag = 0;
	private int SettingMethod_input = 1;
	private int SettingMethod_add = 2;

    /**
     * Pieces of the configuration URL built by getSendUrl: the header, then the device address
     * from SettingActivity, then the port and the path, with CONFIGNAME appended only for GET
     * requests.
     */
    private static final String CMD_HEADER = "http://";
    private static final String SETTING_PORT = ":8080";
    private static final String CMDTYPE =  "/config/";
    private static final String CONFIGNAME = "?name=record-line";

	/**
	 * Request kinds for getSendUrl; only GET changes the URL.
	 */
	private static final int POST = 0;
    private static final int GET  = 1;

	private static final String XML_ROOT_TAG = "configurations";
    private static final String XML_REC_LINE_TAG = "record-line-node";
    private static final String XML_LAT_ATTR = "latitude";
    private static final String XML_LNG_ATTR = "longitude";

    private GoogleMap mMap;

	private MenuItem mAddNewLineMenuItem;
	private MenuItem mRemoveLineMenuItem;
	private MenuItem mSaveMenuItem;
	private MenuItem mUploadMenuItem;
	private boolean mEnableAddNewLine ;
	private boolean mEnableRemoveLine ;

	private MenuItem mDeleteMenuItem;
	private MenuItem mChangeMapItem;

	private TextView mFileName;
	private EditText mFileNameTxt;
	private EditText mAPointLatTxt;
	private EditText mAPointLngTxt;
	private EditText mBPointLatTxt;
	private EditText mBPointLngTxt;

	private TextView distance;

	/**
	 * Static, so the result of the last distance check is shared by every instance of this
	 * activity. initUI resets it to false, setDistanceText sets it, and save and upload refuse
	 * while it is false.
	 */
	private static boolean distanceflag;

	private UiSettings mUiSettings;
	/**
	 * Stored A and B coordinates. CalculateDistance reads these rather than the markers, so they
	 * must be updated before the distance is recomputed. They are set to 0 when there is no line.
	 */
	private double mAPointLat;
	private double mAPointLng;
	private double mBPointLat;
	private double mBPointLng;
	/**
	 * The plain Opt fields describe the solid, draggable A and B markers; the Drag variants use
	 * translucent icons and mark where a point was when a drag started.
	 */
	private MarkerOptions mAPointMarkerOpt;
	private MarkerOptions mAPointMarkerDragOpt;
	private MarkerOptions mBPointMarkerOpt;
	private MarkerOptions mBPointMarkerDragOpt;
	private Marker mAPointMarker;
	private Marker mBPointMarker;
	private Marker mAPointMarkerDrag;
	private Marker mBPointMarkerDrag;
	/**
	 * mPointLine is the red A-B line kept up to date; mPointLineDrag is the thin grey line from
	 * the pre-drag position, which exists only during a drag.
	 */
	private Polyline mPointLine;
	private Polyline mPointLineDrag;

	private AutoLapData mEditData;

	/**
	 * Range-check results for aLat, aLng, bLat and bLng, in that order. Save and upload proceed
	 * only when all four are true, and onCreate starts them all as true.
	 */
	private boolean[] LatLngFlag = new boolean[4];

	/**
	 * Recreated for each dialog or validation pass; its mDCoodinateStr carries the coordinate
	 * string that manualSettingCoodinate checks.
	 */
	private CoodinateSelectDialog mCoodSelDialog;
	/**
	 * The bracketed class matches any one of ( < > | : * ? " / \ ) anywhere in the name, so a
	 * single such character makes isValidFileName fail.
	 */
	private static final String INVALID_FILE_NAME_REGEX = "^.*[(<|>|:|\\*|?|\"|/|\\\\|\\|)].*$";

	private enum POINT_COODINATE{
		none,
		aLat,
		aLng,
		bLat,
		bLng
	};

	/**
	 * Which coordinate the open dialog or current validation step targets. onOKButton,
	 * manualSettingCoodinate and setPointTextColor all branch on it, and the value none makes each
	 * of them do nothing.
	 */
	private POINT_COODINATE mTxtPointCood = POINT_COODINATE.none;

	private DecimalFormat mCoodDec;
	private DecimalFormat mIniDistanceDec;
	/**
	 * Half-width in degrees of a new line, indexed by the integer camera zoom minus one. Its 21
	 * entries cover zoom 1 to 21 and shrink as the view zooms in.
	 */
	private float[] mAddLineOffsetArr = new float[] {1.0f,0.9f, 0.7f, 0.5f, 0.3f, 0.1f,0.09f,0.07f,0.05f,0.03f,0.01f,0.009f,0.008f,0.007f,0.001f,0.0009f,0.0007f,0.0005f,0.0003f,0.0001f, 0.0f};

	private ProgressDialog mWaitDialog;

	/**
	 * Source of the device address used by getSendUrl.
	 */
	private SettingActivity Setting = new SettingActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 権限有無の確認
		if(Utils.storagePermissionIsGranted(this) && Utils.locationPermissionIsGranted(this)) {
			setContentView(R.layout.activity_data_edit);

			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			// Without Play Services only the error dialog appears, and the flags, formats, map and
			// fields stay uninitialised.
			if (resultCode != ConnectionResult.SUCCESS) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
				dialog.show();
			}
			else {
				//////////////////////////////////
				//	mapを使用するのに必要な処理	//
				//////////////////////////////////
				mEnableAddNewLine = false;
				mEnableRemoveLine = false;
				// All four coordinates start as valid, so a loaded line that is left untouched can
				// be saved.
				LatLngFlag = new boolean[]{true,true,true,true};
				// 小数点以下6位表示設定
				mCoodDec = new DecimalFormat("0.000000");
				// 距離表示用設定
				mIniDistanceDec = new DecimalFormat("0.000");

				// Builds the menu with both line buttons hidden; initUI later sets the flags and
				// invalidates the menu again.
				invalidateOptionsMenu();

				// Must precede initUI, which moves the camera and draws markers through mMap.
				setUpMapIfNeeded();

				initUI();

				networkcheck();
			}
		}
		else{
			// Both storage and location permission are required; without them the screen closes at
			// once.
			Toast.makeText(this,getString(R.string.permission_toast_notify_access_failure),Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries getting the map in case it was not ready during onCreate; the null check inside
		// keeps an existing map and its listeners.
		setUpMapIfNeeded();
	}

	/**
	 * Rebuilt on every invalidateOptionsMenu, so the add-line and remove-line buttons follow the
	 * two enable flags. addABLineProc and removeABLineProc set those flags to opposite values.
	 * Save, Upload and Change are always present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Resources res = getResources();
		if(mEnableAddNewLine){
			mAddNewLineMenuItem = menu.add(res.getString(R.string.btn_new_line));
			mAddNewLineMenuItem.setIcon(R.drawable.ic_add);
			mAddNewLineMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mAddNewLineMenuItem.setOnMenuItemClickListener(this);
		}
		if(mEnableRemoveLine){
			mRemoveLineMenuItem = menu.add(res.getString(R.string.btn_remove_line));
			mRemoveLineMenuItem.setIcon(R.drawable.ic_remove);
			mRemoveLineMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mRemoveLineMenuItem.setOnMenuItemClickListener(this);
		}

		mSaveMenuItem = menu.add("Save");
		mSaveMenuItem.setIcon(R.drawable.ic_save);
		mSaveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mSaveMenuItem.setOnMenuItemClickListener(this);

		mUploadMenuItem = menu.add("Upload");
		mUploadMenuItem.setIcon(R.drawable.ic_upload);
		mUploadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mUploadMenuItem.setOnMenuItemClickListener(this);

		mChangeMapItem = menu.add("Change");
		mChangeMapItem.setIcon(R.drawable.ic_locationmap);
		mChangeMapItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mChangeMapItem.setOnMenuItemClickListener(this);

		return true;
	}

	/**
	 * First redraws the line from the live marker positions. The stored coordinates still hold the
	 * pre-drag position here, so the translucent marker and the guide line drawn from them mark
	 * where the dragged point started while the solid marker moves.
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {

		// ドラッグを開始時点でA-B間にラインを引き、URL登録用のテキストボックスに座標値を登録する。
		addABLineProc(mAPointMarker.getPosition(), mBPointMarker.getPosition(), false);

		PolylineOptions polyOpt = new PolylineOptions();

		polyOpt.width(3f);
		// Alpha 0x7F over black gives a thin, half-transparent guide line.
		polyOpt.color(0x7F000000);

		if(marker.equals(mAPointMarker)){
			LatLng latLng = new LatLng(mAPointLat, mAPointLng);
			mAPointMarkerDragOpt.position(latLng);
			mAPointMarkerDrag = mMap.addMarker(mAPointMarkerDragOpt);

			polyOpt.add(latLng, mBPointMarker.getPosition());

		}else if(marker.equals(mBPointMarker)){
			LatLng latLng = new LatLng(mBPointLat, mBPointLng);
			mBPointMarkerDragOpt.position(latLng);
			mBPointMarkerDrag = mMap.addMarker(mBPointMarkerDragOpt);

			polyOpt.add(latLng, mAPointMarker.getPosition());
		}
		mPointLineDrag= mMap.addPolyline(polyOpt);

	}

	@Override
	public void onMarkerDrag(Marker marker) {

		// Redraws the red line and rewrites the text fields from the live marker positions on
		// every move. The distance still uses the stored pre-drag coordinates until the drag ends.
		addABLineProc(mAPointMarker.getPosition(), mBPointMarker.getPosition(), false);

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		// Removes the guide line first; the translucent marker for whichever point moved is
		// removed below.
		mPointLineDrag.remove();
		addABLineProc(mAPointMarker.getPosition(), mBPointMarker.getPosition(), false);

		// AとBにMarkerの座標を取得
		mAPointLat = mAPointMarker.getPosition().latitude;
		mAPointLng = mAPointMarker.getPosition().longitude;
		mBPointLat = mBPointMarker.getPosition().latitude;
		mBPointLng = mBPointMarker.getPosition().longitude;

		// AもしくはBの薄いMarkerを削除する。
		if(marker.equals(mAPointMarker)){
			mAPointMarkerDrag.remove();
		}else if(marker.equals(mBPointMarker)){
			mBPointMarkerDrag.remove();
		}
		// Drag mode only validates and recolours the four fields, storing the results in
		// LatLngFlag. The distance is recomputed after the stored coordinates were updated above,
		// so it reflects the new position.
		checkPointLatLng(SettingMethod_Drag);
		setDistanceText();
	}

	/**
	 * Validates the four text fields in turn. For each one it sets mTxtPointCood, loads the
	 * field's text into a fresh dialog object and stores the result in LatLngFlag. The loop passes
	 * over none first, which does nothing, and leaves mTxtPointCood at bLng afterwards.
	 */
	private void checkPointLatLng(int method) {

		mCoodSelDialog = new CoodinateSelectDialog();
		mCoodSelDialog.mDCoodinateStr = mCoodDec.format(0.0);

		for( POINT_COODINATE point : POINT_COODINATE.values() ){

			mTxtPointCood = point;

			switch( point ){
			case aLat:
				mCoodSelDialog.mDCoodinateStr = mAPointLatTxt.getText().toString();
				LatLngFlag[0] = manualSettingCoodinate(method);
				break;

			case aLng:
				mCoodSelDialog.mDCoodinateStr = mAPointLngTxt.getText().toString();
				LatLngFlag[1] = manualSettingCoodinate(method);
				break;

			case bLat:
				mCoodSelDialog.mDCoodinateStr = mBPointLatTxt.getText().toString();
				LatLngFlag[2] = manualSettingCoodinate(method);
				break;

			case bLng:
				mCoodSelDialog.mDCoodinateStr = mBPointLngTxt.getText().toString();
				LatLngFlag[3] = manualSettingCoodinate(method);
				break;

			case none:
			default:
				break;
			}
		}
	}

	/**
	 * Shows the distance from CalculateDistance and records in distanceflag whether it meets
	 * checkDistance's 20 m minimum, turning the text red when it does not.
	 */
	private void setDistanceText() {

		String Dist_str = CalculateDistance();
		distance.setText(Dist_str);
		if(checkDistance(Dist_str)){
			distance.setTextColor(Color.WHITE);
			distanceflag = true;
		}else{
			distance.setTextColor(Color.RED);
			distanceflag = false;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onClick(View v) {
		// Only the four coordinate fields open the dialog. It is prefilled with 0.000000 when the
		// field is empty, otherwise with the field's text, and mLatFlg tells it whether a latitude
		// or a longitude is being entered. mTxtPointCood remembers which field onOKButton must
		// update.
		if(v.equals(mAPointLatTxt) || v.equals(mAPointLngTxt) || v.equals(mBPointLatTxt) || v.equals(mBPointLngTxt)){

			FragmentManager manager = getSupportFragmentManager();

			mCoodSelDialog = new CoodinateSelectDialog();
			mCoodSelDialog.mDCoodinateStr = mCoodDec.format(0.0);

			if(v.equals(mAPointLatTxt)){
				mTxtPointCood = POINT_COODINATE.aLat;
				if( !mAPointLatTxt.getText().toString().equals("")){
					mCoodSelDialog.mDCoodinateStr = mAPointLatTxt.getText().toString();
				}
				mCoodSelDialog.mLatFlg = true;
			}
			else if(v.equals(mAPointLngTxt)){
				mTxtPointCood = POINT_COODINATE.aLng;
				if( !mAPointLngTxt.getText().toString().equals("")){
					mCoodSelDialog.mDCoodinateStr = mAPointLngTxt.getText().toString();
				}
				mCoodSelDialog.mLatFlg = false;
			}
			else if(v.equals(mBPointLatTxt)){
				mTxtPointCood = POINT_COODINATE.bLat;
				if( !mBPointLatTxt.getText().toString().equals("")){
					mCoodSelDialog.mDCoodinateStr = mBPointLatTxt.getText().toString();
				}
				mCoodSelDialog.mLatFlg = true;
			}
			else if(v.equals(mBPointLngTxt)){
				mTxtPointCood = POINT_COODINATE.bLng;
				if( !mBPointLngTxt.getText().toString().equals("")){
					mCoodSelDialog.mDCoodinateStr = mBPointLngTxt.getText().toString();
				}
				mCoodSelDialog.mLatFlg = false;
			}

			mCoodSelDialog.show(manager, "dialog");

		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean result = false;

		if(v.equals(mAPointLatTxt) || v.equals(mAPointLngTxt) || v.equals(mBPointLatTxt)
			|| v.equals(mBPointLngTxt) || v.equals(mFileNameTxt)){
			// Only an Enter key-down is consumed: it hides the soft keyboard and drops focus from
			// the field. Every other key returns false for default handling.
			if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
				// 決定ボタンでキーボードを隠す。
				InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// フォーカスをクリア
				EditText text = (EditText) v;
				text.clearFocus();

				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// Items are matched against the fields stored when the menu was last built; the method
		// always returns false.
		if(item.equals(mSaveMenuItem)){
			// 設定保存ボタン
	    	onMenuSaveBtn();
	    }
	    else if(item.equals(mUploadMenuItem)){
	    	// アップロードボタン
	    	onMenuUploadBtn();
	    }
	    else if(item.equals(mDeleteMenuItem)){
	    	// 設定削除ボタン
	    	onMenuDeleteBtn();
	    }
	    else if(item.equals(mAddNewLineMenuItem)){
	    	// 設定ライン追加ボタン
	    	onMenuAddBtn();
	    }
	    else if(item.equals(mRemoveLineMenuItem)){
	    	// 設定削除ボタン
	    	onMenuRemoveBtn();
	    }
	    else if(item.equals(mChangeMapItem)){
	    	// MapType変更ボタン
	    	OnMenuChangeMapType();
	    }
		return false;
	}

	@Override
	public void onOKButton() {

		// mTxtPointCood was set by onClick when the dialog opened. Input mode writes the value
		// back, redraws once all four fields are filled, and reports out-of-range values in a
		// dialog.
		switch (mTxtPointCood) {
		case aLat:
			LatLngFlag[0] = manualSettingCoodinate(SettingMethod_input);
			break;

		case aLng:
			LatLngFlag[1] = manualSettingCoodinate(SettingMethod_input);
			break;

		case bLat:
			LatLngFlag[2] = manualSettingCoodinate(SettingMethod_input);
			break;

		case bLng:
			LatLngFlag[3] = manualSettingCoodinate(SettingMethod_input);
			break;

		case none:
		default:
			break;
		}

	}

	@Override
	public void onCancelButton() {
		// Resetting to none makes any later OK or colour change a no-op until a field is tapped
		// again.
		mTxtPointCood = POINT_COODINATE.none;
	}

	@Override
	public void onDismiss() {
		mTxtPointCood = POINT_COODINATE.none;
	}

	private void initUI() {

	    // SurfaceViewの背景設定
	    traverse();

	    // New screens start with the distance check failed, which blocks save and upload until a
	    // line of at least 20 m exists.
	    distanceflag = false;

	    // ActionBarの表示
		ActionBar actionBar = getActionBar();
		// Clears only the show-title bit, hiding the title and leaving the other display options
		// unchanged.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		// ファイル名の表示
		mFileName = (TextView)findViewById(R.id.file_name);

		// ABポイントの緯度・経度の表示
		mAPointLatTxt = (EditText) findViewById(R.id.APointLatTxt);
		mAPointLngTxt = (EditText) findViewById(R.id.APointLngTxt);
		mBPointLatTxt = (EditText) findViewById(R.id.BPointLatTxt);
		mBPointLngTxt = (EditText) findViewById(R.id.BPointLngTxt);
		mAPointLatTxt.setOnClickListener(this);
		mAPointLngTxt.setOnClickListener(this);
		mBPointLatTxt.setOnClickListener(this);
		mBPointLngTxt.setOnClickListener(this);

		// AB間の距離の表示
		distance = (TextView) findViewById(R.id.distance);
		// Starts as 0.000; computed distances later use one decimal.
		String distStr = mIniDistanceDec.format(0.0);
		distance.setText(distStr);

		//ABマーカー設定
		mAPointMarkerOpt = new MarkerOptions();
		mBPointMarkerOpt = new MarkerOptions();
		mAPointMarkerDragOpt =  new MarkerOptions();
		mBPointMarkerDragOpt = new MarkerOptions();

		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_marker_azure);
		// Only the solid markers are draggable; the translucent drag variants only mark a start
		// position.
		mAPointMarkerOpt.icon(icon);
		mAPointMarkerOpt.title("A Point");
		mAPointMarkerOpt.draggable(true);
		mAPointMarkerDragOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_azure_alpha));

		icon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_marker_chartreuse);
		mBPointMarkerOpt.icon(icon);
		mBPointMarkerOpt.title("B Point");
		mBPointMarkerOpt.draggable(true);
		mBPointMarkerDragOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_chartreuse_alpha));

		// A missing extra means a new file; otherwise the passed data supplies the name, the
		// points and the map position.
		mEditData = (AutoLapData) getIntent().getSerializableExtra("AutoLapData");

		// ファイル編集データが存在しない場合
		if(mEditData == null)
		{
			// データインスタンスを生成
			mEditData = new AutoLapData();

			// ABライン追加ボタンの活性化フラグをON
			mEnableRemoveLine = false;
			// A new file has no line yet, so only the add button is offered.
			mEnableAddNewLine = true;

			mAPointLat = 0;
			mAPointLng = 0;
			mBPointLat = 0;
			mBPointLng = 0;

			// 新規ファイルの場合
			// 新規ファイル名を表示する。
			String fileNameStr = getResources().getString(R.string.new_file_name);
			mFileName.setText(fileNameStr);

			// 現在位置の取得
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// When GPS is enabled and a last fix exists, the camera centres on it at zoom 14;
			// otherwise the map keeps its default view.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Location myLocate = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if(myLocate != null){
					// マップの画面を現在位置に合わせる
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocate.getLatitude(),myLocate.getLongitude()), 14);
					mMap.moveCamera(cu);
				}
			}

		}
		// ファイル編集データが存在する場合
		else
		{
			mFileName.setText(mEditData.getmFileNameStr());

			MainActivity mainActivity = new MainActivity();

			// ABライン追加ボタンの活性化フラグをOFF
			mEnableAddNewLine = false;

			// マップの中心地を設定する
			LatLng iniLatLng = new LatLng(mEditData.getmMapLat(), mEditData.getmMapLng());

			// The loaded points are drawn by addABLineProc below. It clears the map, places both
			// markers, switches the menu to remove-line, and fills the text fields and the
			// distance.
			mAPointLat = mEditData.getmAPointLat();
			mAPointLng = mEditData.getmAPointLng();
			mBPointLat = mEditData.getmBPointLat();
			mBPointLng = mEditData.getmBPointLng();

			LatLng aPointLatLng = new LatLng(mEditData.getmAPointLat(), mEditData.getmAPointLng());
			LatLng bPointLatLng = new LatLng(mEditData.getmBPointLat(), mEditData.getmBPointLng());
			// ABラインを引く
			addABLineProc(aPointLatLng, bPointLatLng, true);


			float mapZoom;

			// Downloaded data gets a zoom derived from the A-B distance and a blue name
			// background, and the flag is then cleared. Data read from a file uses its saved zoom.
			if(mainActivity.getDownLoadFlag()){
				// ダウンロードしたデータの場合
				// MapZoomを距離に応じて変更する
				mapZoom = getMapZoom(CalculateDistance());

				// 編集データのファイル名の背景を青色にする。
				mFileName.setBackgroundColor(Color.BLUE);

				mainActivity.setDownLoadFlag(false);
			} else {
				// ファイルからの場合
				// データから読み出した値に戻す。
				mapZoom = mEditData.getmMapZoom();

				// 編集データのファイル名の背景色を解除する。
				mFileName.setBackgroundColor(getResources().getColor(R.color.backgraund_color));

			}

			// マップの画面を初期位置に戻す
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(iniLatLng, mapZoom);
			mMap.moveCamera(cu);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Maps a distance string in metres to a zoom level that fits the line. Up to 50 m gives 20,
	 * each wider band gives one level less, and anything above 2000 m gives 14. For example, 111.3
	 * falls in the over-100-to-150 band and gives 18.
	 */
	private float getMapZoom(String distanceStr) {

		double distance = Utils.convertStringToDouble(distanceStr);
		float zoom;

		if(distance <= 50){
			zoom = 20.0f;

		} else if((distance > 50) && (distance <= 100)){
			zoom = 19.0f;

		} else if((distance > 100) && (distance <= 150)){
			zoom = 18.0f;

		} else if((distance > 150) && (distance <= 450)){
			zoom = 17f;

		} else if((distance > 450) && (distance <= 1000)){
			zoom = 16.0f;

		} else if((distance > 1000) && (distance <= 2000)){
			zoom = 15.0f;

		} else {
			zoom = 14.0f;
		}
		return zoom;
	}

	private void networkcheck() {

		//インターネット接続判断開始
		isConnected(getApplicationContext());
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	private boolean isConnected(Context applicationContext) {
		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean isConnect;

		if (ni != null) {
			isConnect = cm.getActiveNetworkInfo().isConnected();
		} else {
			isConnect = false;
		}
		return isConnect;
	}

	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {
	        // Try to obtain the map from the SupportMapFragment.
	        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
	                            .getMap();
	        // Check if we were successful in obtaining the map.
	        if (mMap != null) {
	            setUpMap();
	        }
	    }
	}

	/**
	 * Shows the my-location layer and button, hides the zoom controls, and routes marker drags and
	 * camera changes to this activity.
	 */
	private void setUpMap() {

	    mMap.setMyLocationEnabled(true);
	    mUiSettings = mMap.getUiSettings();
	    mUiSettings.setZoomControlsEnabled(false);
	    mUiSettings.setMyLocationButtonEnabled(true);

	    mMap.setOnMarkerDragListener(this);
	    mMap.setOnCameraChangeListener(this);

	}

	/**
	 * Checks run in order: all four fields filled (isAddLine shows its own message), distance at
	 * least 20 m, then every coordinate in range. Only then is the name dialog shown, and the save
	 * itself happens in onPositiveClick.
	 */
	private void onMenuSaveBtn() {

		if(isAddLine()){

			// 条件が一致しているかの確認
			if(!(distanceflag)){
				showDistanceErrorDialog();
			}else if(!ArrayHasNo(LatLngFlag, false)){
				showRecordLineErrorDialog();
			}else{
				// Alertのインスタンス作成及びAlertSettingを行う
				showSaveDialogFragment();
			}
		}
	}

	// 配列にbと一致する要素があればfalseを返す
	private boolean ArrayHasNo(boolean[] array, boolean b) {

		// Returns false when any element equals b, so !ArrayHasNo(LatLngFlag, false) means
		// at least one coordinate failed its range check.
		boolean result = true;

		for(int i=0; i<array.length;i++){
			if(array[i]==b){
				result = false;
			}
		}
		return result;
	}

	private void showRecordLineErrorDialog() {

		 // Alertのインスタンス作成及びAlertSettingを行う
        String msgErrStr = getResources().getString(R.string.msg_record_line_error);

		new AlertDialog.Builder(DataEditActivity.this)
            .setTitle(R.string.msg_wrong_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(msgErrStr)
            .setPositiveButton("OK", null)
            .show();
	}

	private void showDistanceErrorDialog() {

		 // Alertのインスタンス作成及びAlertSettingを行う
        String msgErrStr = getResources().getString(R.string.msg_wrong_distance);

		new AlertDialog.Builder(DataEditActivity.this)
            .setTitle(R.string.msg_wrong_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(msgErrStr)
            .setPositiveButton("OK", null)
            .show();
	}

	private void showSaveDialogFragment() {
		String fileName = mFileName.getText().toString();
		// Prefills the dialog with the name currently shown; its OK result comes back through
		// onPositiveClick.
		AlertDialogFragment newFragment = AlertDialogFragment.newDialogText("data name", fileName, getString(R.string.btn_ok), getString(R.string.btn_cancel));
		newFragment.setDialogListener(this);
		if(null != newFragment){
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(newFragment, null);
			// Added to the back stack so the Back handling in onKeyDown can pop it;
			// commitAllowingStateLoss avoids an exception if state was already saved.
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}

    }

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onPositiveClick(int pos,String text){
		super.onPositiveClick(pos,text);

		// An invalid name shows an error and leaves the displayed name and the files untouched; a
		// valid one becomes the displayed name that saveAutoLapData reads.
		if(isEnteredFileName(text)){

			mFileName.setText(text);

			saveAutoLapData();
		}

	}

	private void onMenuUploadBtn(){
		// 条件が一致しているかの確認

		if(isAddLine()){
			Resources res = getResources();

			// Uses the same three checks as saving, in the same order.
			if (!distanceflag){
				showDistanceErrorDialog();
			}else if(!ArrayHasNo(LatLngFlag, false)){
				showRecordLineErrorDialog();
			}else{
				// When the connected Wi-Fi name contains the expected device text, the data is
				// sent at once; otherwise the user must confirm before sending.
				if((CheckAccsessPointSSID())){
					sendDataProc(this);
				}else{
					String msgStr = res.getString(R.string.msg_send_data);
			        AlertDialog.Builder seldialog = new AlertDialog.Builder(DataEditActivity.this);
			        seldialog.setMessage(msgStr)
			            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int id) {
				                sendDataProc(DataEditActivity.this);
				            }
			            })
			            .setNegativeButton("Cancel",null)
			            .show();
				}
			}
		}
	}

    private void onMenuDeleteBtn(){
    	String msgStr = getResources().getString(R.string.msg_file_delete);
        AlertDialog.Builder seldialog = new AlertDialog.Builder(DataEditActivity.this);
        seldialog.setMessage(msgStr)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {

					Resources res = getResources();
					// Removes the XML file named after the loaded data and closes the screen on
					// success; a failure only shows a message.
					if(deleteFile()){
						Toast.makeText(getApplicationContext(), res.getString(R.string.msg_delete_file_success), Toast.LENGTH_SHORT).show();

						// ファイル選択画面に移動
						finish();

					}else{
						Toast.makeText(getApplicationContext(), res.getString(R.string.msg_delete_file_fail), Toast.LENGTH_SHORT).show();
					}
	            }
            })
            .setNegativeButton("Cancel",null)
            .show();
    }

    private void onMenuAddBtn(){
    	// 設定ライン追加ボタン

    	CameraPosition camPos = mMap.getCameraPosition();

    	// Truncates the camera zoom and picks the matching offset. For zoom 14.6, iZoom is 14 and
    	// index 13 gives 0.007, so A sits 0.007 degrees south and west of the centre and B 0.007
    	// degrees north and east.
    	int iZoom = (int)camPos.zoom;
    	float fOffset = mAddLineOffsetArr[iZoom - 1];
    	Log.d("Zoom", Integer.toString(iZoom));
    	Log.d("fOffset", Float.toString(fOffset));
    	LatLng aMarkerLatLng = new LatLng( camPos.target.latitude - fOffset, camPos.target.longitude - fOffset);
    	LatLng bMarkerLatLng = new LatLng( camPos.target.latitude + fOffset, camPos.target.longitude + fOffset);

    	addABLineProc(aMarkerLatLng, bMarkerLatLng, true);
    	// Add mode validates the new points into LatLngFlag without showing dialogs.
    	checkPointLatLng(SettingMethod_add);
    }

    private void onMenuRemoveBtn(){
    	// 設定削除ボタン
    	String msgStr = getResources().getString(R.string.delete_line_message);
        AlertDialog.Builder seldialog = new AlertDialog.Builder(DataEditActivity.this);
        seldialog.setTitle("warning")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(msgStr)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {

	            	// Clears the whole map and the fields, and shows the add button again.
	            	removeABLineProc();
	            }
            })
            .setNegativeButton("Cancel",null)
            .show();
    }

    private void OnMenuChangeMapType(){
    	// Toggles between satellite and normal; any other map type also switches to satellite.
    	if(mMap.getMapType()== GoogleMap.MAP_TYPE_SATELLITE){
    		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    	}else{
    		mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    	}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    			// Pops every back-stack fragment, including an open name dialog, before the
    			// default Back handling runs.
    			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
   		}

		return super.onKeyDown(keyCode, event);
	}

    /*************/
    /*			 */
    /*			 */
    /*		AB間ライン系	 */
    /*			 */
    /*			 */
    /*************/

   /**
    *	画面内のSurfaceViewの背景を透明にする
    *	@return void
    */
   void traverse() {
       View root = findViewById(android.R.id.content);
       traverse(root, 0);
   }
   /**
    * Depth-first walk over the view tree that makes each SurfaceView's background transparent;
    * depth grows by one per level.
    */
   void traverse(View v, int depth) {
       if (v instanceof SurfaceView) {
           ((SurfaceView) v).setBackgroundColor(Color.TRANSPARENT);
       }

       if (v instanceof ViewGroup) {
           ViewGroup vg = (ViewGroup) v;
           int len = vg.getChildCount();
           for(int i = 0; i < len; i++) {
               traverse(vg.getChildAt(i), depth + 1);
           }
       }
   }

   /**
    * With bAddMarker, the map is wiped, fresh markers are placed at the given points, their
    * coordinates are stored and the menu switches to remove-line. Every call replaces the red line
    * and refreshes the text fields and distance. The fields are read from the markers, so without
    * bAddMarker both markers must already exist.
    */
   private void addABLineProc(LatLng aPoint, LatLng bPoint, boolean bAddMarker)
   {
	   if(bAddMarker)
	   {
		   // removeABLineProc resets the stored coordinates and menu flags, which are overwritten
		   // just below.
		   removeABLineProc();

		   mAPointLat = aPoint.latitude;
		   mAPointLng = aPoint.longitude;
		   mBPointLat = bPoint.latitude;
		   mBPointLng = bPoint.longitude;

		   mAPointMarkerOpt.position(aPoint);
		   mBPointMarkerOpt.position(bPoint);
		   mAPointMarker = mMap.addMarker(mAPointMarkerOpt);
		   mBPointMarker = mMap.addMarker(mBPointMarkerOpt);

		 //  メニュー処理を設定する。
		 //	AB間のラインを引いたらAddNewLineMenuは削除にする。
		 mEnableAddNewLine = false;
		 mEnableRemoveLine = true;
		   invalidateOptionsMenu();

	   }

	   PolylineOptions polyOpt = new PolylineOptions();
		polyOpt.add(aPoint, bPoint);
		polyOpt.width(5.0f);
		polyOpt.color(Color.RED);

		// Drops the previous red line so only one is drawn.
		if(mPointLine != null){
			mPointLine.remove();
		}

		mPointLine = mMap.addPolyline(polyOpt);

		setABLatLngTxt();
		setDistanceText();
   }

   private void removeABLineProc()
   {
		if(mPointLine != null){
			mPointLine.remove();
		}

	    // clear removes every marker and polyline on the map, including translucent drag markers
	    // and the guide line.
	    mMap.clear();

		// Empty fields make isAddLine fail, which blocks save and upload until a new line is
		// drawn.
		mAPointLatTxt.setText("" );
		mAPointLngTxt.setText("" );
		mBPointLatTxt.setText("" );
		mBPointLngTxt.setText("" );

		 mAPointLat = 0;
		 mAPointLng = 0;
		 mBPointLat = 0;
		 mBPointLng = 0;

		 //  メニュー処理を設定する。
		 //	AB間のラインを削除したらAddNewLineMenuを表示する。
		mEnableAddNewLine = true;
		mEnableRemoveLine = false;
		invalidateOptionsMenu();

		String distStr = mIniDistanceDec.format(0.0);
		distance.setText(distStr);
   }

   /**
    * Parses the dialog string and range-checks it against MainActivity's latitude or longitude
    * limits, turning the current field red when out of range. In input mode the field is set back
    * to white and a valid value is written into it; once all four fields hold text, the line is
    * redrawn from them. An invalid value gets an alert. Callers store the returned flag in
    * LatLngFlag.
    */
   private boolean manualSettingCoodinate(int SettingMethod) {

		boolean result = true;
		String msgStr = null;

		setPointTextColor(mTxtPointCood,Color.WHITE);

		if((mTxtPointCood == POINT_COODINATE.aLat) || (mTxtPointCood == POINT_COODINATE.bLat)){
			if((Utils.convertStringToDouble(mCoodSelDialog.mDCoodinateStr) > MainActivity.MaxLat) ||
			   (Utils.convertStringToDouble(mCoodSelDialog.mDCoodinateStr) < MainActivity.MinLat)){

				msgStr = getResources().getString(R.string.msg_wrong_latitude);
				setPointTextColor(mTxtPointCood,Color.RED);
				result = false;
			}

		}else if((mTxtPointCood == POINT_COODINATE.aLng) || (mTxtPointCood == POINT_COODINATE.bLng)){
			if((Utils.convertStringToDouble(mCoodSelDialog.mDCoodinateStr) > MainActivity.MaxLng) ||
			   (Utils.convertStringToDouble(mCoodSelDialog.mDCoodinateStr) < MainActivity.MinLng)){

				msgStr = getResources().getString(R.string.msg_wrong_longitude);
				setPointTextColor(mTxtPointCood,Color.RED);
				result = false;
			}
		}


   		if(SettingMethod == SettingMethod_input){

   			// Input mode never leaves a field red; the alert reports the problem instead.
   			setPointTextColor(mTxtPointCood,Color.WHITE);

   			if(result){

	   			String coodStr = mCoodSelDialog.mDCoodinateStr;

	   			if(mTxtPointCood == POINT_COODINATE.aLat){
	   				mAPointLatTxt.setText(coodStr);
	   			}else if(mTxtPointCood == POINT_COODINATE.aLng){
   					mAPointLngTxt.setText(coodStr);
   				}else if(mTxtPointCood == POINT_COODINATE.bLat){
   					mBPointLatTxt.setText(coodStr);
   				}else if(mTxtPointCood == POINT_COODINATE.bLng){
   					mBPointLngTxt.setText(coodStr);
   				}


   				if ( !mAPointLatTxt.getText().toString().equals("") && !mAPointLngTxt.getText().toString().equals("")
   						&& !mBPointLatTxt.getText().toString().equals("") && !mBPointLngTxt.getText().toString().equals("")) {
							LatLng aLatLng = new LatLng(Utils.convertStringToDouble(mAPointLatTxt
									.getText().toString()), Utils.convertStringToDouble(mAPointLngTxt
									.getText().toString()));
							LatLng bLatLng = new LatLng(Utils.convertStringToDouble(mBPointLatTxt
									.getText().toString()), Utils.convertStringToDouble(mBPointLngTxt
									.getText().toString()));

								// addABLineProc then rewrites all four fields from the new
								// markers, rounded to six decimals.
								addABLineProc(aLatLng, bLatLng, true);
   				}
   			}
   			else{
   				new AlertDialog.Builder(DataEditActivity.this)
   				            .setMessage(msgStr)
   				            .setPositiveButton("OK", null)
   				            .show();
   			}
   		}

   		return result;
   }

   /**
    * Colours the field chosen by mTxtPointCood; every caller passes that same value.
    */
   private void setPointTextColor(POINT_COODINATE PointCood, int FontColor) {
	   switch( mTxtPointCood ){
		case aLat:
			mAPointLatTxt.setTextColor(FontColor);
			break;

		case aLng:
			mAPointLngTxt.setTextColor(FontColor);
			break;

		case bLat:
			mBPointLatTxt.setTextColor(FontColor);
			break;

		case bLng:
			mBPointLngTxt.setTextColor(FontColor);
			break;

		default:
			break;
		}
   }

   /**
    * Reads the marker positions rather than the stored coordinates, so during a drag the fields
    * follow the moving marker.
    */
   private void setABLatLngTxt()
     {
     	double dALat = mAPointMarker.getPosition().latitude;
     	double dALng = mAPointMarker.getPosition().longitude;
     	double dBLat = mBPointMarker.getPosition().latitude;
     	double dBLng = mBPointMarker.getPosition().longitude;

     	 /* *******************************/
     	/*                                        */
     	/* ここからStringType到達まで記述するのは小数点以下を丸めるため*/
     	/*                                        */
     	 /* *******************************/

     	BigDecimal baseBdALat = new BigDecimal(dALat);
     	BigDecimal baseBdALng = new BigDecimal(dALng);
     	BigDecimal baseBdBLat = new BigDecimal(dBLat);
     	BigDecimal baseBdBLng = new BigDecimal(dBLng);

     	// BigDecimal takes the exact binary value and HALF_UP rounds it at the sixth decimal, for
     	// example 35.68123449 to 35.681234. The later DecimalFormat, which rounds half-even by
     	// default, therefore gets a number that is already rounded.
     	BigDecimal bdALat = baseBdALat.setScale(6, BigDecimal.ROUND_HALF_UP);
     	BigDecimal bdALng = baseBdALng.setScale(6, BigDecimal.ROUND_HALF_UP);
     	BigDecimal bdBLat = baseBdBLat.setScale(6, BigDecimal.ROUND_HALF_UP);
     	BigDecimal bdBLng = baseBdBLng.setScale(6, BigDecimal.ROUND_HALF_UP);

     	dALat = bdALat.doubleValue();
     	dALng = bdALng.doubleValue();
     	dBLat = bdBLat.doubleValue();
     	dBLng = bdBLng.doubleValue();

     	mAPointLatTxt.setText(mCoodDec.format(dALat));
     	mAPointLngTxt.setText(mCoodDec.format(dALng));
     	mBPointLatTxt.setText(mCoodDec.format(dBLat));
     	mBPointLngTxt.setText(mCoodDec.format(dBLng));
     }

/*************/
/*	          */
/*		保存系	 */
/*	          */
/*************/

     /**
     *	編集したデータをファイルとして保存する
     *	@return void
     */
    @SuppressLint("SimpleDateFormat")
	private void saveAutoLapData()
    {
    	// 現在のMapの状態を取得
    	CameraPosition camPos = mMap.getCameraPosition();

    	// ファイル名を取得する。
		String fileName = mFileName.getText().toString();

    	// Timestamp in yyyy-MM-dd HH:mm:ss form, stored with the line.
    	Date date = new Date();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String dateStr = df.format(date);

    	// Coordinates come from the six-decimal text fields rather than the markers, so the file
    	// holds the values shown on screen.
    	double ApointLat = Utils.convertStringToDouble(mAPointLatTxt.getText().toString());
    	double ApointLng = Utils.convertStringToDouble(mAPointLngTxt.getText().toString());
    	double BpointLat = Utils.convertStringToDouble(mBPointLatTxt.getText().toString());
    	double BpointLng = Utils.convertStringToDouble(mBPointLngTxt.getText().toString());

    	// The saved map centre is the A-B midpoint rather than the camera target; for latitudes
    	// 35.000 and 35.002 it is 35.001. Only the zoom is taken from the camera.
    	double mapLat = (ApointLat + BpointLat) / 2;
    	double mapLng = (ApointLng + BpointLng) / 2;

    	AutoLapData saveData = new AutoLapData(
    			fileName, dateStr, ApointLat, ApointLng, BpointLat, BpointLng,
    			mapLat, mapLng, camPos.zoom );

    	// One record wrapped in a one-element list, the shape createXMLString takes.
    	LinkedHashMap<String, String> dataMap = saveData.getDataForXML();
    	ArrayList<LinkedHashMap<String, String>> dataList = new ArrayList<LinkedHashMap<String, String>>();
    	dataList.add(dataMap);

        XMLProc xmlProc = new XMLProc();
        String xmlStr = xmlProc.createXMLString(AutoLapData.XML_TAG_ROOT, dataList);
        // When no XML string is produced, nothing is written and no message appears.
        if(xmlStr != null){
        	FileManager fileManager = new FileManager(getBaseContext());
        	// Written as the name plus .xml in the app's Data folder on external storage; the
        	// toast reports success or failure.
        	boolean bSuccess = fileManager.saveStrToExternalStorageFile( fileManager.getAppName() + "/Data", saveData.getmFileNameStr() + ".xml", xmlStr);
            Resources res = getResources();
            if(bSuccess){
    			String msgStr = res.getString(R.string.msg_file_save_complete);
    			Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
            }
            else{
            	String msgStr = res.getString(R.string.msg_file_save_fail);
    			Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
            }

        }
    }

/*************/
/*	          */
/*		削除系	 */
/*	          */
/*************/

    /**
     *	編集中のデータファイルを削除する
     *	@return 削除に成功した場合true
     */
    private boolean deleteFile(){
    	// Targets the same Data folder, using the name of the loaded data rather than the one
    	// shown on screen.
    	FileManager fileManager = new FileManager(this);
    	String filePath = FileManager.getExternalStorageDirPath("/" + fileManager.getAppName() + "/Data/");
    	String fileName = mEditData.getmFileNameStr() + ".xml";
    	return fileManager.deleteFile(filePath + fileName);
    }


/*************/
/*	          */
/*		通信系	 */
/*	          */
/*************/

    private String getSendUrl(int sendtype){

    	String URL = null;
    	if( Setting.getIpAddress() != null){
    		URL = CMD_HEADER + Setting.getIpAddress() + SETTING_PORT + CMDTYPE;

			// 強制ライン記述
			if(sendtype == GET){
				URL += CONFIGNAME;
			}
    	}
    	return URL;
    }

    /**
     * Logging-mode callbacks required by the listener interface; this screen does nothing with
     * them.
     */
    @Override
    public void endGetLoggingMode(String dataStr, String message){
		// 処理なし
    }

	@Override
	public void endPostLoggingMode(String message) {
		// 処理なし
	}

	/**
	*	ABラインの座標を送信する
	*	@return void
	*/
	private void sendDataProc(Context context){

		// 送信中のWait画面を表示する。
		ProgressDialog waitDialog = new ProgressDialog(context);
		String msgStr = getResources().getString(R.string.msg_sending_data);
		waitDialog.setMessage(msgStr);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		waitDialog.show();
		// Kept in mWaitDialog so endPostAutoLapData can dismiss this non-cancelable spinner when
		// the post finishes.
		mWaitDialog = waitDialog;

        CommunicationManager communicationManager = new CommunicationManager(context, this);
        // Sends the four text-field strings as shown, six decimals each; the result arrives in
        // endPostAutoLapData.
        communicationManager.startPostAutoLapData(mAPointLatTxt.getText().toString(),
        											   mAPointLngTxt.getText().toString(),
        											   mBPointLatTxt.getText().toString(),
        											   mBPointLngTxt.getText().toString());

	}

	/**
	*	記録ラインを取得する
	*	@return void
	*/
	public void ReceiveDataProc(Context context){

		// 受信中のWait画面を表示する。
		ProgressDialog waitDialog = new ProgressDialog(context);
		// Uses the given context for both the resources and the dialog; endGetAutoLapData
		// dismisses the dialog.
		String msgStr = context.getResources().getString(R.string.msg_receiving_data);
		waitDialog.setMessage(msgStr);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		waitDialog.show();
		mWaitDialog = waitDialog;

        CommunicationManager communicationManager = new CommunicationManager(context, this);
        communicationManager.startGetAutoLapData();
	}

    // -------------------------------------------
    //       ロギングラインデータ取得終了処理
    // -------------------------------------------
	@Override
	public void endGetAutoLapData(String dataStr, Context context) {

		// 受信中のWait画面を消す
		mWaitDialog.dismiss();

        // The download flag is set before parsing; initUI reads it to pick a distance-based zoom.
        // It is cleared here only when no data arrived.
        MainActivity mainActivity = new MainActivity();

		// ロギングラインをダウンロードしたフラグをセットする。
        mainActivity.setDownLoadFlag(true);

        Resources res = context.getResources();
    	if(dataStr != null){
        	XMLProc xmlProc = new XMLProc();
            ArrayList<LinkedHashMap<String, String>> retArr = xmlProc.parseXMLString(dataStr);
            // A failed parse shows nothing and leaves the flag set.
            if(retArr != null){

                // 最新データを編集画面に反映する
            	mainActivity.viewReceiveAutoLapData(retArr, context);

            }
        }
        else{
			String msgStr = res.getString(R.string.msg_receive_data_fail);

    		// ロギングラインをダウンロードしたフラグを解除する。
            mainActivity.setDownLoadFlag(false);

			new AlertDialog.Builder(context)
    		            .setMessage(msgStr)
    		            .setPositiveButton("OK", null)
    		            .show();
        }
	}

	// -------------------------------------------
    //        ロギングライン設定終了処理
    // -------------------------------------------
    @Override
	public void endPostAutoLapData(boolean isSuccess, Context context) {

		// 送信中のWait画面を消す
		mWaitDialog.dismiss();

        Resources res = context.getResources();
		String msgStr;
    	// The result is shown in a dialog on this activity, not on the passed context.
    	if(isSuccess){
			msgStr = res.getString(R.string.msg_send_data_success);

    	}else{
    		msgStr = res.getString(R.string.msg_send_data_fail);
        }
        // Appears for both outcomes, with only the message differing.
        new AlertDialog.Builder(DataEditActivity.this)
            .setMessage(msgStr)
            .setPositiveButton("OK", null)
            .show();
	}

/**************************/
//
//      Calculate Distance
//
/**************************/

	 private String CalculateDistance(){

			// 座標値の格納変数
			double ALat;
			double ALng;
			double BLat;
			double BLng;

			// Reads the stored fields, not the markers, so during a drag the value stays at the
			// pre-drag line until onMarkerDragEnd updates them.
			ALat = mAPointLat;
			ALng = mAPointLng;
			BLat = mBPointLat;
			BLng = mBPointLng;

			 //赤道半径
			double r = 6378.137;
			//ラジアン（弧度）変換係数 ＝ 円周率(pi) ÷ 180 degrees
			double radian = 0.01745329251994329500;

			//用語・考え方：「2点間の経度の差の絶対値」⇒「差経度」⇒「Δλ」
			//             「2点間の緯度の差の絶対値」⇒「差緯度」⇒「Δφ」
			double latitude_dif  = radian * Math.abs(BLat - ALat);
			double longitude_dif = radian * Math.abs(BLng - ALng);

			// 南北（縦）距離 : 赤道半径(km) × 緯度差(ラジアン) ＝ 南北距離(km)
			double SouthNorthDistance = (r * latitude_dif);
			// 東西（横距離) : 赤道半径(km) × 経度差(ラジアン) × cos( φ1 ) ＝ 東西距離(km)
			double EastWestDistance = (Math.cos( radian * ALat) * r * longitude_dif);
			 // 距離(m) ＝ √2乗( 差緯度(縦)＋2乗(差経度(横) ) × 1000
			double distance = Math.sqrt(Math.pow( SouthNorthDistance, 2 ) + Math.pow( EastWestDistance, 2) );

			// Converts kilometres to metres. For example, with A at (35.000, 139.000) and B at
			// (35.001, 139.000), the 0.001 degree latitude difference is about 0.1113 km and the
			// east-west part is 0, so the result is 111.3 m, returned as "111.3".
			distance = distance * 1000;

			 //  メートルの小数点以下1位までの文字列にする
				DecimalFormat coodDec = new DecimalFormat("0.0");
				String retStr = coodDec.format(distance);

			return retStr;

		}

	 private boolean checkDistance(String distance_str) {

		 boolean result = true;
		 // A line shorter than 20 m fails: "19.9" gives false and "20.0" gives true.
		 double threshold = 20;

		 double distance_double = Utils.convertStringToDouble(distance_str);
		 if(distance_double < threshold){
			 result = false;
		 }
		return result;
	 }


/**************************/
//
//      ファイル名入力の確認
//
/**************************/

	/**
	 * Empty names are rejected, as are names containing any of ( ) < > : * ? " / \ or |. For
	 * example, "lap(1)" is refused. Needs no screen, so MainActivity checks a new name with it.
	 */
	static boolean isValidFileName(String text){
		return !(text.equals("") || text.matches(INVALID_FILE_NAME_REGEX));
	}

	/**
	 * Shows the file-name error dialog on rejection; callers only need the boolean.
	 */
	public boolean isEnteredFileName(String text){

		boolean result;

		if(isValidFileName(text)){
			result = true;
		}
		else{
			String msgStr = getResources().getString(R.string.msg_filename_error);

			 // Alertのインスタンス作成及びAlertSettingを行う
	        new AlertDialog.Builder(DataEditActivity.this)
	            .setTitle(R.string.msg_wrong_title)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setMessage(msgStr)
	            .setPositiveButton("OK", null)
	            .show();
	        result = false;
		}
		return result;
	}

	/***************/

	//
	//	LatLngフィールドが空でないかで判定する。
	//
	/***************/
	private boolean isAddLine(){

		boolean result;

		// True only when all four coordinate fields hold text; a single empty one shows the
		// not-drawn message.
		if(!(mAPointLatTxt.getText().toString().equals("") ||
			 mAPointLngTxt.getText().toString().equals("") ||
			 mBPointLatTxt.getText().toString().equals("") ||
			 mBPointLngTxt.getText().toString().equals("")))
		{
			result = true;
		}
		else{
			String msgStr = getResources().getString(R.string.msg_not_draw_line);
			new AlertDialog.Builder(DataEditActivity.this)
	            .setMessage(msgStr)
	            .setPositiveButton("OK", null)
	            .show();

	        result = false;
		}
		return result;
	}

	/**********/
	//
	//		アクセスポイントのSSIDを判定する
	//
	/*********/
	private String getAccsessPointSSID()
    {
	    // Any exception from the Wi-Fi lookup yields null.
	    String SSID = null;

    	try
    	{
    		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    		WifiInfo w_info = wifiManager.getConnectionInfo();
    		SSID = w_info.getSSID();
    	}
    	catch (Exception e)
    	{
    		// とりあえずなにもしない
    	}
    	return SSID;
    }
	private boolean CheckAccsessPointSSID(){

		String SSID;
		boolean result = false;

		SSID = getAccsessPointSSID();

		// A substring test, so quotes that getSSID may place around the name do not matter. A null
		// name counts as not connected to the device.
		if((SSID != null) && (SSID.indexOf("EXAMPLE CCU") >= 0)){
			result = true;
		}
		return result;
	}
}
