/*
 * Lists the XML files in the app's external-storage Data folder, parses each into an AutoLapData
 * and shows them in a list whose rows open, delete or rename an entry. loadFileList rebuilds
 * mFileList and a new adapter over it, so every row position from a tap or context menu indexes
 * that list directly. Opening and renaming are handed to MainActivity, while deletion removes the
 * file here and reloads. onAttach must have set mMainActivity, mFileManager and mXmlProc before
 * the list loads, and the UI is built only once both permissions are granted.
 */
package com.dalratix.ccuconfig.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.ccuconfig.AutoLapData;
import com.dalratix.ccuconfig.MainActivity;
import com.dalratix.ccuconfig.R;
import com.dalratix.general.FileManager;
import com.dalratix.general.Utils;
import com.dalratix.general.XMLProc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * オートラップセッティング表示用フラグメント
 */
public class AutoLapFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Item IDs given to menu.add in onCreateContextMenu and matched in onContextItemSelected.
	 */
	static final int CONTEXT_MENU_DELETE_ID = 1;
	static final int CONTEXT_MENU_RENAME_ID = 3;
	static final int CONTEXT_MENU_OPEN_ID = 0;

	/**
	 * Index into mFileList that getLapData reads; reset to 0 when the UI is built and set to the
	 * row chosen for rename.
	 */
	private int mFileListPositon = 0;

	private FileManager mFileManager;

	private static final String BUNDLE_KEY_APP_TITLE = "BUNDLE_KEY_APP_TITLE";
	private MainActivity mMainActivity;

	/**
	 * Replaced by a new list on every loadFileList, so indexes taken before a reload refer to the
	 * new contents.
	 */
	private ArrayList<AutoLapData> mFileList;

	private XMLProc mXmlProc;

	private String mAppTitle;

	/**
	 * The title goes into the arguments bundle so a fragment re-created through the no-argument
	 * constructor can still read it in onCreateView.
	 */
	public static AutoLapFragment newInstance(String app_title) {
		AutoLapFragment fragment = new AutoLapFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_APP_TITLE, app_title);
		fragment.setArguments(args);
		return fragment;
	}

	public AutoLapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on the arguments set by newInstance.
		mAppTitle = getArguments().getString(BUNDLE_KEY_APP_TITLE);
		View v = inflater.inflate(R.layout.fragment_autolap_setting, container,
				false);
		// Without both permissions initUI is skipped and mFileListView stays null; onResume checks
		// the same pair and runs initUI then if it was skipped.
		if (Utils.storagePermissionIsGranted(mMainActivity)
				&& Utils.locationPermissionIsGranted(mMainActivity)) {
			initUI(v);
			mFileListPositon = 0;
		}
		return v;
	}

	private ListView mFileListView;

	/**
	 * Both overloads set up the same helpers that loadFileList and the dialogs use; a host that is
	 * not a MainActivity leaves them null.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activity が MainActivity の場合
		if (context instanceof MainActivity) {
			mMainActivity = (MainActivity) context;
			mXmlProc = new XMLProc();
			mFileManager = new FileManager(mMainActivity.getBaseContext());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activity が MainActivity の場合
		if (activity instanceof MainActivity) {
			mMainActivity = (MainActivity) activity;
			mXmlProc = new XMLProc();
			mFileManager = new FileManager(mMainActivity.getBaseContext());
		}
	}

	/**
	 * Drops the activity and helper references taken in onAttach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mMainActivity = null;
		mXmlProc = null;
		mFileManager = null;
	}

	@Override
	public void onResume() {
		// A first resume after a skipped initUI builds the list; later resumes reload it so files
		// changed on storage show up.
		super.onResume();
		if (Utils.storagePermissionIsGranted(mMainActivity)
				&& Utils.locationPermissionIsGranted(mMainActivity)) {
			if (mFileListView == null) {
				initUI(getView());
			} else {
				loadFileList();
			}
		}
	}

	/**
	 * Wires the list for taps and long-press menus, then fills it from storage.
	 */
	private void initUI(View v) {

		TextView appName = (TextView) v.findViewById(R.id.textAppName);
		if (mAppTitle != null) {
			appName.setText(mAppTitle);
		}

		mFileListView = (ListView) v.findViewById(R.id.listView);
		mFileListView.setOnItemClickListener(this);
		mFileListView.setBackgroundResource(R.drawable.border);
		registerForContextMenu(mFileListView);

		mFileListPositon = 0;
		loadFileList(); // /Data 以下のファイルをロードする。
	}

	/**
	 * ファイルリストを読み込む
	 */
	public void loadFileList() {

		// /Data ディレクトリ内の全ファイルを読み込む
		String[] fileList = FileManager
				.getExternalStorageFileList("/" + mFileManager.getAppName() + "/Data");

		// Entries are appended in the order the directory listing returns the names.
		mFileList = new ArrayList<AutoLapData>();

		// Directory path, without a trailing slash, that each listed file name is loaded from.
		String filePath = FileManager
				.getExternalStorageDirPath("/" + mFileManager.getAppName() + "/Data");
		// ファイルロード
		if (fileList != null && fileList.length > 0) {
			// Files that fail to load or parse are skipped, so mFileList can be shorter than
			// fileList.
			for (int cnt = 0; cnt < fileList.length; cnt++) {
				String loadStr = mFileManager.loadStrFromExternalStorageFile(
						filePath, fileList[cnt]);
				if (loadStr != null) {

					// XML をパースする。
					ArrayList<LinkedHashMap<String, String>> retArr = mXmlProc
							.parseXMLString(loadStr);
					if (retArr != null) {
						AutoLapData data = new AutoLapData();
						// Only the first parsed node map is used, and the display name drops the
						// extension, e.g. "track1.xml" becomes "track1"; delete adds ".xml" back
						// to rebuild the path.
						data.setDataFromXML(retArr.get(0),
								FileManager.getFileNameWithoutExt(fileList[cnt]));
						mFileList.add(data);
					}
				}
			}
		} else {
			// With no files, the create-new prompt appears only while the startup flag is set;
			// clearing it keeps later reloads, such as after deleting the last file, from asking
			// again.
			if (mMainActivity.getInitialStartupFlag() == true) {
				AskCreateNewData();
				mMainActivity.setInitialStartupFlag(false);
			}
		}
		// ファイルリストを表示するアダプタを作成
		AutoLapFileAdapter adapter = new AutoLapFileAdapter(mMainActivity,
				R.layout.file_list, mFileList, mMainActivity.getEditFlag());
		// A fresh adapter each time picks up the current edit flag from MainActivity.
		mFileListView.setAdapter(adapter);
	}

	/**
	 * コンテキストメニューに表示する文字列リストを設定する
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row position indexes mFileList because the adapter is backed by that list.
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// メニューのタイトル部の表示(ファイル名を表示)
		AutoLapData lapData = mFileList.get(mi.position);
		// The header shows the name in double quotes, e.g. "track1".
		String menuTitle = "\"" + lapData.getmFileNameStr() + "\"";

		menu.setHeaderTitle(menuTitle);
		menu.add(0, CONTEXT_MENU_DELETE_ID, 0,
				R.string.contextmenu_item_delete); // 削除
		menu.add(0, CONTEXT_MENU_RENAME_ID, 0,
				R.string.contextmenu_item_rename); // リネーム
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_MENU_DELETE_ID:
			DeleteRecordLineDataFile(info.position);
			break;
		case CONTEXT_MENU_RENAME_ID:
			RenameRecordLineDataFile(info.position);
			break;
		default:
			// IDs other than delete and rename fall through to the framework.
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A Button arrives here only from the adapter's delete button via performItemClick; it
		// logs its position tag and opens nothing.
		if (view instanceof Button) {
			Log.d("pos", ((Button) view).getTag().toString());
		} else {
			OpenRecordLineDataFile(position);
		}
	}

	/**
	 * ファイル削除 確認ダイアログの表示
	 * 
	 * @param int position
	 */
	private void DeleteRecordLineDataFile(final int position) {
		String msgStr;

		msgStr = getResources().getString(R.string.msg_file_delete);

		new AlertDialog.Builder(mMainActivity)
				.setMessage(msgStr)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The position was captured when the dialog was built and is
								// looked up in mFileList only when OK is pressed.
								AutoLapData deleteData = mFileList.get(position);

								// ファイル削除処理
								String filePath = FileManager
										.getExternalStorageDirPath("/"
												+ mFileManager.getAppName() + "/Data/");
								String fileName = deleteData.getmFileNameStr()
										+ ".xml";

								Resources res = getResources();
								if (mFileManager.deleteFile(filePath + fileName) == true) {
									Toast.makeText(
											mMainActivity,
											res.getString(R.string.msg_delete_file_success),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											mMainActivity,
											res.getString(R.string.msg_delete_file_fail),
											Toast.LENGTH_SHORT).show();
								}
								// The list is reloaded on success and failure alike so it matches
								// what is on storage.
								loadFileList();
							}
						}).setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * ラインデータを読み込む
	 * 
	 * @param int position ファイルリストのインデックス
	 */
	private void OpenRecordLineDataFile(int position) {

		AutoLapData sendData = mFileList.get(position);

		// MainActivity takes over editing of the chosen entry.
		mMainActivity.transitEditDataActivity(sendData);
	}

	/**
	 * ラインデータのリネーム
	 * 
	 * @param int position ファイルリストのインデックス
	 */
	private void RenameRecordLineDataFile(int position) {

		AutoLapData LapData = mFileList.get(position);
		// Remembered so getLapData returns this entry while MainActivity carries out the rename.
		mFileListPositon = position;

		mMainActivity.RenameRecordLineDataFile(LapData);
	}

	/** アプリ起動時にデータファイルが無い場合に呼び出される */
	private void AskCreateNewData() {

		String titleStr, msgStr;
		Resources res = getResources();
		titleStr = res.getString(R.string.msg_file_notfound_title);
		msgStr = res.getString(R.string.msg_file_notfound);

		new AlertDialog.Builder(mMainActivity)
				.setTitle(titleStr)
				.setMessage(msgStr)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// For a new file the edit flag is cleared and null is passed
								// instead of an existing entry.
								mMainActivity.setEditFlag(false);
								mMainActivity.transitEditDataActivity(null);
							}
						}).setNegativeButton("Cancel", null)
				.show();
	}

	public AutoLapData getLapData() {

		// Requires a non-empty mFileList; ArrayList.get throws when the index is out of range.
		return mFileList.get(mFileListPositon);
	}

	/** ファイルリスト表示用アダプタ。 */
	public class AutoLapFileAdapter extends ArrayAdapter<AutoLapData> {

		/**
		 * Row layout resource, inflated for rows that have no view to reuse.
		 */
		private Context _context;
		private List<AutoLapData> _items;
		private int _textViewResourceId;
		/**
		 * Decides for every row whether the delete button is shown.
		 */
		private boolean _isEdit;
		private LayoutInflater _inflater;

		public AutoLapFileAdapter(Context context, int textViewResourceId,
				List<AutoLapData> items, boolean isEdit) {
			super(context, textViewResourceId, items);
			_context = context;
			_textViewResourceId = textViewResourceId;
			_items = items;
			_isEdit = isEdit;
			_inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view;
			// Recycled rows are rebound rather than inflated again, so every field below is set on
			// each call.
			if (convertView != null) {
				view = convertView;
			} else {
				view = _inflater.inflate(_textViewResourceId, null);
			}

			AutoLapData item = _items.get(position);

			// ファイル名表示
			TextView fileNameTxtView = (TextView) view
					.findViewById(R.id.fileNameTextView);
			fileNameTxtView.setText(item.getmFileNameStr());

			// 日付表示
			TextView dateTxtView = (TextView) view
					.findViewById(R.id.dateTextView);
			dateTxtView.setText(item.getmDateStr());

			Button delButton = (Button) view.findViewById(R.id.DeleteButton);

			// In edit mode the button is shown and can take focus; otherwise it is hidden and
			// unfocusable so taps reach the row itself.
			if (_isEdit == true) {
				delButton.setVisibility(View.VISIBLE);
				delButton.setFocusable(true);
			} else {
				// ListItem 自体に focus が取られるため、フォーカスを無効化する。
				delButton.setFocusable(false);
				delButton.setVisibility(View.GONE);
			}
			// The listener is replaced on each bind so it carries this row's current position.
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListView listView = (ListView) parent;
					// Reports the tap as an item click with the button as the view, which
					// onItemClick tells apart from a row tap.
					listView.performItemClick(delButton, position, 0);
				}
			});
			// The position tag is what onItemClick logs for a button tap.
			delButton.setTag(position);
			return view;
		}
	}
}
