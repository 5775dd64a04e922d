/*
 * Builds a form screen from the section's field settings and sends its entries as one JSON object.
 * createContentView creates a date or dropdown view for each configured field, keeps the views in
 * mFields and puts a send button below them in a scroll view. On send every field is checked, and
 * only if all pass are their data pieces joined and posted on a background thread. The main thread
 * then clears the fields on success and shows a toast.
 */
package com.obvizo.v2.core.forms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obvizo.ihorror.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.forms.fields.GBFieldCommon;
import com.obvizo.v2.core.forms.fields.GBFieldDatePicker;
import com.obvizo.v2.core.forms.fields.GBFieldDropdown;
import com.obvizo.v2.data.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FormFragment extends SimpleNavbarFragment {

    private final List<GBFieldCommon> mFields = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        computeUnderNavbarHeight();
        return view;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // The content view can be built again for the same fragment, so earlier field views are
        // dropped here to keep send() from reading stale ones.
        mFields.clear();
        for (String fieldId : Settings.getGbsettingsSectionsFieldsIds(mSectionId)) {
            GBFieldCommon field;
            switch (Settings.getGbsettingsSectionsFieldsType(mSectionId, fieldId)) {
                case "DATE": field = new GBFieldDatePicker(requireContext()); break;
                case "DROPDOWN": field = new GBFieldDropdown(requireContext()); break;
                // Field types other than DATE and DROPDOWN get no view, so they are left out of
                // the sent data.
                default: continue;
            }
            field.initField(mSectionId, fieldId);
            mFields.add(field);
            form.addView(field);
        }
        Button send = new Button(requireContext());
        send.setText(R.string.label_send);
        send.setOnClickListener(v -> send());
        form.addView(send);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(form);
        return scroll;
    }

    private void send() {
        StringBuilder data = new StringBuilder();
        boolean valid = true;
        for (GBFieldCommon field : mFields) {
            // The loop goes on past the first invalid field so that every invalid field shakes,
            // not only the first.
            if (!field.isFieldValid()) {
                field.animateFieldError();
                valid = false;
            } else if (!field.getFieldData().isEmpty()) {
                // Pieces are joined with commas: "visit":"2025-10-31" and "fear":"x" become
                // {"visit":"2025-10-31","fear":"x"} once wrapped, and empty pieces are skipped, so
                // no fields at all gives {}.
                data.append(data.length() == 0 ? "" : ",").append(field.getFieldData());
            }
        }
        if (!valid) return;

        String url = Settings.getGbsettingsSectionsFormUrl(mSectionId);
        // The application context and main-thread handler are taken now, because requireContext()
        // throws once the fragment is detached, which can happen before the post ends.
        Context context = requireContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean sent = post(url, "{" + data + "}");
            main.post(() -> {
                if (sent) for (GBFieldCommon field : mFields) field.cleanField();
                Toast.makeText(context, sent ? R.string.form_sent : R.string.form_not_sent, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private static boolean post(String url, String json) {
        // Only IOException is turned into false; any other exception from the call is not caught
        // here.
        try {
            Utils.http(url, json);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
