/*
 * Holds direct references to the views of the anamnesis edit-field layout, so callers read them as
 * fields instead of repeating lookups. The two inflate methods build the view tree from the layout
 * resource and hand its root to bind. bind finds every required child by id and either builds the
 * holder or throws; it can also be called on its own for a view tree inflated elsewhere. All
 * references are set once in the constructor and never change, and getRoot returns the outermost
 * RelativeLayout so it can be given to setContentView or added to a parent.
 */
package com.obsatix.kindertap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obsatix.kindertap.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * ViewBinding helper for activity_anamnesis_edit_field.xml layout.
 */
public final class ActivityAnamnesisEditFieldBinding implements ViewBinding {
    /**
     * The outermost view of the layout. It is kept private and exposed through getRoot, whose
     * return type narrows the interface's View to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * This field and each public field below holds the child whose id matches its name. bind
     * refuses to build the holder if any one is missing, so callers can use them without null
     * checks.
     */
    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView checkBoxHelp;

    @NonNull
    public final ConstraintLayout checkBoxLayout;

    @NonNull
    public final TextView checkBoxName;

    @NonNull
    public final ImageView checkBoxWarning;

    @NonNull
    public final TextInputEditText decimal;

    @NonNull
    public final TextInputLayout decimalLayout;

    @NonNull
    public final RelativeLayout fieldDivider;

    @NonNull
    public final LinearLayout fieldLayout;

    @NonNull
    public final TextView help;

    @NonNull
    public final TextView label;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView parent;

    @NonNull
    public final TextInputEditText text;

    @NonNull
    public final TextInputLayout textLayout;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView warning;

    /**
     * Private so that instances come only from bind, which has already found every argument; the
     * constructor only stores them.
     */
    private ActivityAnamnesisEditFieldBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBox,
            @NonNull TextView checkBoxHelp, @NonNull ConstraintLayout checkBoxLayout,
            @NonNull TextView checkBoxName, @NonNull ImageView checkBoxWarning,
            @NonNull TextInputEditText decimal, @NonNull TextInputLayout decimalLayout,
            @NonNull RelativeLayout fieldDivider, @NonNull LinearLayout fieldLayout,
            @NonNull TextView help, @NonNull TextView label, @NonNull TextView name,
            @NonNull TextView parent, @NonNull TextInputEditText text,
            @NonNull TextInputLayout textLayout, @NonNull TextView title,
            @NonNull ImageView warning) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.checkBoxHelp = checkBoxHelp;
        this.checkBoxLayout = checkBoxLayout;
        this.checkBoxName = checkBoxName;
        this.checkBoxWarning = checkBoxWarning;
        this.decimal = decimal;
        this.decimalLayout = decimalLayout;
        this.fieldDivider = fieldDivider;
        this.fieldLayout = fieldLayout;
        this.help = help;
        this.label = label;
        this.name = name;
        this.parent = parent;
        this.text = text;
        this.textLayout = textLayout;
        this.title = title;
        this.warning = warning;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_anamnesis_edit_field.xml */
    @NonNull
    public static ActivityAnamnesisEditFieldBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and false leave the root detached and without layout parameters from a
        // container; the caller attaches it, for example through setContentView.
        return inflate(inflater, null, false);
    }

    /** Inflates activity_anamnesis_edit_field.xml */
    @NonNull
    public static ActivityAnamnesisEditFieldBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because with true it would return the parent
        // rather than the layout's root, and bind needs the root. The parent is still passed so
        // the root's layout parameters are resolved against it.
        View root = inflater.inflate(R.layout.activity_anamnesis_edit_field, parent, false);
        // Attaching is done by hand instead. attachToParent true with a null parent throws
        // NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds activity_anamnesis_edit_field.xml */
    @NonNull
    public static ActivityAnamnesisEditFieldBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id in id before searching, so when a break leaves this block, id
        // names the first view not found and the later views are never searched.
        missingId: {
            id = R.id.check_box;
            // findViewById searches rootView and all its descendants and returns null when no view
            // carries the id.
            CheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.check_box_help;
            TextView checkBoxHelp = rootView.findViewById(id);
            if (checkBoxHelp == null) {
                break missingId;
            }

            id = R.id.check_box_layout;
            ConstraintLayout checkBoxLayout = rootView.findViewById(id);
            if (checkBoxLayout == null) {
                break missingId;
            }

            id = R.id.check_box_name;
            TextView checkBoxName = rootView.findViewById(id);
            if (checkBoxName == null) {
                break missingId;
            }

            id = R.id.check_box_warning;
            ImageView checkBoxWarning = rootView.findViewById(id);
            if (checkBoxWarning == null) {
                break missingId;
            }

            id = R.id.decimal;
            TextInputEditText decimal = rootView.findViewById(id);
            if (decimal == null) {
                break missingId;
            }

            id = R.id.decimal_layout;
            TextInputLayout decimalLayout = rootView.findViewById(id);
            if (decimalLayout == null) {
                break missingId;
            }

            id = R.id.field_divider;
            RelativeLayout fieldDivider = rootView.findViewById(id);
            if (fieldDivider == null) {
                break missingId;
            }

            id = R.id.field_layout;
            LinearLayout fieldLayout = rootView.findViewById(id);
            if (fieldLayout == null) {
                break missingId;
            }

            id = R.id.help;
            TextView help = rootView.findViewById(id);
            if (help == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.parent;
            TextView parent = rootView.findViewById(id);
            if (parent == null) {
                break missingId;
            }

            id = R.id.text;
            TextInputEditText text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            id = R.id.text_layout;
            TextInputLayout textLayout = rootView.findViewById(id);
            if (textLayout == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = R.id.warning;
            ImageView warning = rootView.findViewById(id);
            if (warning == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups succeeded. The cast requires the layout's
            // root to be a RelativeLayout; any other root type throws ClassCastException.
            return new ActivityAnamnesisEditFieldBinding((RelativeLayout) rootView, checkBox, checkBoxHelp,
                    checkBoxLayout, checkBoxName, checkBoxWarning, decimal, decimalLayout, fieldDivider,
                    fieldLayout, help, label, name, parent, text, textLayout, title, warning);
        }
        // getResourceName turns the numeric id into its full resource name, for example
        // com.obsatix.kindertap:id/check_box when the check box is absent, so the message names
        // the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is reported as a NullPointerException carrying that name, and no partly
        // bound holder is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
