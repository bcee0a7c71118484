package com.dalratix.ccuconfig.listener;

import java.util.EventListener;

/**
 * Callbacks for a dialog's OK and cancel buttons, one method per button.
 */
public interface DialogListener extends EventListener {
    /**
     * 「OK」ボタンタップ時のイベントリスナ
     *
     * @param id      選択アイテムのインデックスID。選択アイテムが1つの時のみ有効。
     * @param editStr EditText の入力文字列
     */
    void onPositiveClick(int id, String editStr);

    /**
     * 「キャンセル」ボタンタップ時のイベントリスナ
     */
    void onNegativeClick();
}
