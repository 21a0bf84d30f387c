/*
 * Converts e-mail labels between the lower-case strings stored in the database, the EmailLabel
 * enum and localized display text. It also supplies a spinner adapter for choosing a label.
 * Parsing maps any unrecognized string, null included, to ND. ND displays as an empty string and
 * is left out of the adapter's choices.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.ArrayList;
import java.util.Collections;

public class EmailLabelUtils {

	/**
	 * ND is what null or unrecognized strings parse to. Declaration order also fixes the adapter's
	 * order, because Collections.sort sorts enums by ordinal.
	 */
	public enum EmailLabel { 
		ND,
		HOME,
		OFFICE, 
		OTHER
	}

	public static String printEmailLabel(String db_label){
		if (db_label == null){
			return "";
		}
		return printEmailLabel(parseEmailLabel(db_label));
	}

	public static String printEmailLabel(EmailLabel label){
		if (label == null){
			return "";
		}
		switch (label) {
			case OFFICE:
				return App.getContext().getString(R.string.translate_email_label_office);
			case HOME:
				return App.getContext().getString(R.string.translate_email_label_home);
			case OTHER:
				return App.getContext().getString(R.string.translate_email_label_other);
			case ND:
			default:
				return "";
		}
	}

	public static EmailLabel parseEmailLabel(String label){
		if (label == null){
			return EmailLabel.ND;
		}
		switch (label) {
			case "office":
				return EmailLabel.OFFICE;
			case "home":
				return EmailLabel.HOME;
			case "other":
				return EmailLabel.OTHER;
			default:
				return EmailLabel.ND;
		}
	}

	/**
	 * Inverse of parseEmailLabel for the three real labels. ND maps to null, so saving ND stores
	 * no label.
	 */
	public static String getEmailLabel_dbFormat(EmailLabel label){
		switch(label){
			case OFFICE:
				return "office";
			case HOME:
				return "home";
			case OTHER:
				return "other";
			default:
				return null;
		}
	}

	public static EmailLabelsAdapter getEmailLabelsAdapter(Context context){
		ArrayList<EmailLabel> list = new ArrayList<>();
		for (EmailLabel label:EmailLabel.values()) {
			if (label != EmailLabel.ND){
				list.add(label);
			}
		}
		// Enums compare by ordinal, so the list comes out as HOME, OFFICE, OTHER.
		Collections.sort(list);
		return new EmailLabelsAdapter(context, list);
	}

	public static class EmailLabelsAdapter extends ArrayAdapter<EmailLabelUtils.EmailLabel> {

		ArrayList<EmailLabelUtils.EmailLabel> emailLabels;

		Context context;

		public EmailLabelsAdapter(Context context, ArrayList<EmailLabelUtils.EmailLabel> emailLabels) {
			super(context, 0, emailLabels);
			this.emailLabels = emailLabels;
			this.context = context;
		}

		/**
		 * Reuses convertView when one is given, otherwise inflates the spinner row layout, then
		 * writes the label's display text into its item_name view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmailLabelUtils.EmailLabel model = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_text_view, parent, false);
			}
			TextView itemName = convertView.findViewById(R.id.item_name);
			itemName.setText(EmailLabelUtils.printEmailLabel(model));
			return convertView;
		}

		// Called when the dropdown is displayed; reuses the view built by getView.
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) getView(position, convertView, parent);

			if (view == null) {
				view = new TextView(context);
				view.setTextColor(Color.BLACK);
			}

			EmailLabelUtils.EmailLabel item = emailLabels.get(position);
			view.setText(EmailLabelUtils.printEmailLabel(item));
			return view;
		}

		@Override
		public EmailLabelUtils.EmailLabel getItem(int position){
			return this.emailLabels.get(position);
		}

		@Override
		public int getPosition(EmailLabelUtils.EmailLabel item) {
			for (int x = 0; x < emailLabels.size(); x++) {
				if (emailLabels.get(x) == item){
					return x;
				}
			}
			return -1;
		}
	}
}
