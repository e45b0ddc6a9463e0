/*
 * Pairs an EditText with a clear icon inside this RelativeLayout. This is the same behaviour as
 * the search variant, but it inflates edittext_with_clear_button. The icon appears while the field
 * has text, and tapping it empties the field and focuses it again. Both constructors inflate first
 * and then call initComponents, so the layout must hold views with the ids clearButton and
 * edittext.
 */
package com.android.shoppy.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.shoppy.R;

/**
 * Custom edit text with a clear button.
 */
public class CustomEdittextWithClearButton extends RelativeLayout {

    private ImageView clearButton;
    private EditText edittext;

    /**
     * Custom Edittext
     */
    public CustomEdittextWithClearButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.edittext_with_clear_button, this, true);
        initComponents();
    }

    /**
     * Custom Edittext
     */
    public CustomEdittextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edittext_with_clear_button, this, true);
        initComponents();
    }

    /**
     * Initialize components
     */
    void initComponents() {
        // These lookups only work after the constructor has inflated the layout into this view.
        clearButton = (ImageView) findViewById(R.id.clearButton);
        edittext = (EditText) findViewById(R.id.edittext);

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also runs onTextChanged, which hides the icon. Setting GONE
                // here keeps the icon hidden either way.
                edittext.setText("");
                clearButton.setVisibility(View.GONE);
                edittext.requestFocus();
            }
        });

        edittext = (EditText) findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks at the field's whole current text, so any edit that leaves at least one
                // character keeps the icon visible. Before the first edit, visibility comes from
                // the layout.
                if (edittext.getText().toString().length() > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Getter Edittext
     *
     * @return edittext
     */
    public EditText getEdittext() {
        // Gives callers the inner field for reading text or attaching listeners; the visibility
        // watcher stays attached.
        return edittext;
    }
}
