// Stand-in for the data-binding adapters library (android.databinding.adapters.TextViewBindingAdapter
// of com.android.databinding:adapters, not served here), written from this app's callers: the
// generated *BindingImpl classes bind android:text through setText.
package android.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text only when it differs, so an unchanged value does not reset the view. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0))
            return;
        if (text != null && !(text instanceof Spanned) && !(old instanceof Spanned)
                && text.toString().contentEquals(old))
            return;
        view.setText(text);
    }
}
