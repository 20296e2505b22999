/*
 * Japanese string table that ResourceBundle.getBundle selects for the kgs.sdk.Resources family
 * under a Japanese locale, with the base Resources class as parent for any key missing here. It
 * defines the same keys as the English table. The entry order differs, which does not matter
 * because lookups go by key, and file_select_delete keeps its single %s placeholder.
 */
package kgs.sdk;

import java.util.ListResourceBundle;

public class Resources_ja extends ListResourceBundle {
	// Storing of resources
	private static final Object[][] resources = {
		{
			"download_window_title", "ダウンロード中",
		},
		{
			"download_window_message", "ダウンロード中...",
		},
		{
			"download_cancel_message", "キャンセルしました。",
		},
		{
			"input_text_title", "テキスト入力",
		},
		{
			"input_text_message", "文字列",
		},
		{
			"input_text_password_title", "パスワード入力",
		},
		{
			"input_text_password_message", "パスワード",
		},
		{
			"prompt_text_title", "スクリプト　プロンプト",
		},
		{
			"file_text_title", "ファイル入力",
		},
		{
			"file_text_message", "ファイルパス",
		},
		{
			"file_button_text", "追加...",
		},
		{
			"file_select_err", "既存のファイルを指定してください。",
		},
		{
			"file_select_folder_path", "フォルダパス",
		},
		{
			"file_select_file_name", "ファイル名",
		},
		{
			"file_select_none", "（なし）",
		},
		{
			"file_select_all_delete", "選択したファイルを全て解除します。\r\nよろしいですか？",
		},
		{
			"file_select_delete", "ファイル:%sを解除します。\r\nよろしいですか？",
		},
		{
			"file_different_select", "異なるフォルダのファイルが選択されました。\r\n前回までに入力した内容は全て破棄します。\r\nよろしいですか？",
		},
		{
			"file_no_select", "選択されておりません。",
		},
		{
			"file_no_file", "ファイルがありません。",
		},
		{
			"file_folder_path", "フォルダ：",
		},
		{
			"wait_loading_title", "ロード中...",
		},
		{
			"wait_loading_message", "リンク先を読み込んでいます。\r\nしばらくお待ちください。",
		},
		{
			"button_ok", "OK",
		},
		{
			"button_cancel", "キャンセル",
		},
		{
			"button_delete", "削除",
		},
		{
			"dummy_link", "空リンク",
		},
		{
			"in_page_link", "ページ内リンク",
		},
		{
			"visited_link", "訪問済み",
		},
		{
			"visiting_link", "表示中",
		},
		{
			"edit_empty", "（空白）",
		},
		{
			"decoration_disabled", "（無効）",
		},
		{
			"decoration_readonly", "（読取専用）",
		},
		{
			"default_form_title", "フォーム",
		},
};

	/**
	 * Returns the shared static array on each call; if a key appeared twice, its later entry would
	 * replace the earlier one when the lookup is built.
	 */
	@Override
	protected Object[][] getContents() {
		return resources;
	}
}
