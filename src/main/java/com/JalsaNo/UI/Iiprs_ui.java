package com.JalsaNo.UI;

/**
 * The core callbacks the UI answers with a result: contact state, own name, service state and
 * messages. iprs_ui implements it.
 */
public interface Iiprs_ui
{
	boolean iprs_ui_contact_state_changed(int reason, int presence, int status, int privacy);

	boolean iprs_ui_set_my_name(String name);

	boolean iprs_ui_set_state(int state);

	boolean iprs_ui_show_brief_message(int messageCode);

	boolean iprs_ui_show_message(int messageCode);
}
