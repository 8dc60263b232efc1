/*
 * Builds a licence-key dialog as a RelativeLayout: a message area on top and a row below it with
 * Cancel and Valid text buttons. Clicks on both buttons go to the owning PairedDevicesActivity.
 * The constructor builds the message first, then the buttons. The activity calls indicationPanel
 * again after setting addKey, which adds four numeric entry fields under the message. The activity
 * also writes to and closes the public fos stream, and it reads and sets the used flag.
 */
package com.bralanix.emespy;

import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

public class RegistrationKeyPanel extends RelativeLayout {
    private PairedDevicesActivity activity;
    private boolean newKey;
    /**
     * These are fixed view ids for the RelativeLayout placement rules; the entry fields take
     * textId + 1 to + 4, from 66667 to 66670, which do not collide with them.
     */
    private static final int cancelId = 88888;
    private static final int validId = 99999;
    private static final int textId = 66666;
    private static final int indicationId = 11111;
    private static final int emptyId = 77777;

    /**
     * The message area is fixed at 600 by 350 pixels.
     */
    private static final int w = 600;
    private static final int h = 350;

    private static final int VERTICAL = 1;
    public TextView text, cancel,valid;
    public EditText edit1, edit2, edit3, edit4;
    private RelativeLayout buttonsPanel;
    private View empty;
    private RelativeLayout indication;
    private LayoutParams indicationParams;
    public boolean addKey = false;
    private boolean used = false;
    public FileOutputStream fos;

    public RegistrationKeyPanel(final PairedDevicesActivity activity, FileOutputStream fos , boolean newKey) {
        super(activity);
        this.activity = activity;
        this.fos = fos;
        this.newKey = newKey;
        setLayoutDirection(VERTICAL);
        setBackgroundColor(Color.LTGRAY);
        setPadding(10, 10, 10, 10);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The panel is centered in whatever RelativeLayout holds it.
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
        // This runs while addKey is still false, so it creates the message area that the button
        // row is placed below through indicationId.
        indicationPanel();
        buttonsPanel();
    }

    public void buttonsPanel() {
        buttonsPanel = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, indicationId);
        cancelButton();
        emptySpace();
        validButton();
        addView(buttonsPanel, params);
    }

    public void indicationPanel() {
        // The else branch reuses text and indication, so it needs an earlier call made with addKey
        // false.
        if (!addKey) {
            indication = new RelativeLayout(getContext());
            indication.setId(indicationId);
            indicationParams = new LayoutParams(w, h);
            text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
            if(newKey)
                text.setText(getContext().getString(R.string.registrationNoLicense));
            else
                text.setText(getContext().getString(R.string.registrationNoValidKey));
            text.setId(textId);
            indication.addView(text);
            addView(indication, indicationParams);
        } else {
            text.setText(getContext().getString(R.string.registrationEnterKey));
            edit1 = new EditText(getContext());
            edit1.setId(textId + 1);
            edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit1.setSingleLine();
            // Only the first three fields get a KeyWatcher; edit4 has none.
            edit1.addTextChangedListener(new KeyWatcher(this,edit1));

            edit1.setHint("xxxx");
            // The fields are 131 by 80 pixels, and the last is 87 wide; RIGHT_OF chains them into
            // one row below the message text.
            LayoutParams editParams = new RelativeLayout.LayoutParams(131, 80);
            editParams.addRule(BELOW, textId);

            edit2 = new EditText(getContext());
            edit2.setId(textId + 2);
            edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit2.setSingleLine();
            edit2.addTextChangedListener(new KeyWatcher(this,edit2));
            edit2.setHint("xxxx");
            LayoutParams edit2Params = new RelativeLayout.LayoutParams(131, 80);
            edit2Params.addRule(BELOW, textId);
            edit2Params.addRule(RIGHT_OF, edit1.getId());

            edit3 = new EditText(getContext());
            edit3.setId(textId + 3);
            edit3.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit3.setSingleLine();
            edit3.addTextChangedListener(new KeyWatcher(this,edit3));
            edit3.setHint("xxxx");
            LayoutParams edit3Params = new RelativeLayout.LayoutParams(131, 80);
            edit3Params.addRule(BELOW, textId);
            edit3Params.addRule(RIGHT_OF, edit2.getId());

            edit4 = new EditText(getContext());
            edit4.setId(textId + 4);
            edit4.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit4.setSingleLine();
            edit4.setHint("xx");
            LayoutParams edit4Params = new RelativeLayout.LayoutParams(87, 80);
            edit4Params.addRule(BELOW, textId);
            edit4Params.addRule(RIGHT_OF,edit3.getId());

            indication.addView(edit1, editParams);
            indication.addView(edit2, edit2Params);
            indication.addView(edit3,edit3Params);
            indication.addView(edit4, edit4Params);
        }
    }

    public void cancelButton() {
        cancel = new TextView(getContext());
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PT, 11);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setText(getContext().getString(R.string.cancel));
        cancel.setId(cancelId);
        cancel.setGravity(Gravity.CENTER);
        // Clicks go to activity.onClick, which tells the buttons apart by comparing the clicked
        // view with valid.
        cancel.setOnClickListener(activity);
        LayoutParams params = new RelativeLayout.LayoutParams(295, 100);
        buttonsPanel.addView(cancel, params);
    }

    public void emptySpace() {
        empty = new View(getContext());
        empty.setId(emptyId);
        LayoutParams params = new RelativeLayout.LayoutParams(10, 100);
        // A 10-pixel gap separates the buttons, giving the order Cancel, gap, Valid from left to
        // right.
        params.addRule(RIGHT_OF, cancelId);
        buttonsPanel.addView(empty, params);
    }

    public void validButton() {
        valid = new TextView(getContext());
        valid.setTextSize(TypedValue.COMPLEX_UNIT_PT, 11);
        valid.setBackgroundColor(Color.WHITE);
        valid.setText(getContext().getString(R.string.valid));
        valid.setId(validId);
        valid.setGravity(Gravity.CENTER);
        valid.setOnClickListener(activity);
        LayoutParams params = new RelativeLayout.LayoutParams(295, 100);
        params.addRule(RIGHT_OF, emptyId);
        buttonsPanel.addView(valid, params);
    }

    /**
     * This stays true while the panel is on screen; PairedDevicesActivity ignores back presses
     * during that time.
     */
    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
