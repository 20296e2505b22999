/*
 * Default English string table for the kgs.sdk.Resources bundle, used when no locale-specific
 * variant matches and for any key that a variant lacks. Each entry pairs a key with its display
 * text, and Resources_ja supplies the same keys in Japanese. Some values carry a %s placeholder
 * for a value filled in later, as file_select_delete does, and multi-line messages embed CR LF
 * breaks.
 */
package kgs.sdk;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle {
	// Storing of resources
	private static final Object[][] resources = {
		{
			"download_window_title", "Downloading",
		},
		{
			"download_window_message", "Downloading...",
		},
		{
			"download_cancel_message", "It was canceled.",
		},
		{
			"input_text_title", "Text input",
		},
		{
			"input_text_message", "String",
		},
		{
			"input_text_password_title", "Password entry",
		},
		{
			"input_text_password_message", "Password",
		},
		{
			"prompt_text_title", "Script prompt",
		},
		{
			"file_text_title", "Input file path",
		},
		{
			"file_text_message", "File path",
		},
		{
			"file_button_text", "Add...",
		},
		{
			"file_select_err", "Please specify the existing file.",
		},
		{
			"file_select_folder_path", "Folder path",
		},
		{
			"file_select_file_name", "File name",
		},
		{
			"file_select_none", "（None）",
		},
		{
			"file_select_all_delete", "To release all the files you have selected.\r\nAre you OK?",
		},
		{
			"file_different_select", "Files of different folders has been selected.\r\n"
			+ "All content that you entered to the last time and then discarded.\r\n"
			+ "Are you OK?",
		},
		{
			"file_select_delete", "To release the %s.\r\nAre you OK?",
		},
		{
			"file_no_select", "It has not been selected.",
		},
		{
			"file_no_file", "There is no file.",
		},
		{
			"file_folder_path", "Folder：",
		},
		{
			"wait_loading_title", "Loading...",
		},
		{
			"wait_loading_message", "You are reading the link destination.\r\nPlease be patient.",
		},
		{
			"button_ok", "OK",
		},
		{
			"button_cancel", "Cancel",
		},
		{
			"button_delete", "Delete",
		},
		{
			"dummy_link", "Dummy",
		},
		{
			"in_page_link", "In Page",
		},
		{
			"visited_link", "Visited",
		},
		{
			"visiting_link", "Visiting",
		},
		{
			"edit_empty", "（Empty）",
		},
		{
			"decoration_disabled", "（Disabled）",
		},
		{
			"decoration_readonly", "（Read only）",
		},
		{
			"default_form_title", "form",
		},
};

	/**
	 * ListResourceBundle builds its key lookup from this array, so every key must be a String; the
	 * same static array is returned on every call.
	 */
	@Override
	protected Object[][] getContents() {
		return resources;
	}
}
