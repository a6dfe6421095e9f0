/*
 * Formats an EditText as the user types by laying the typed characters over a pattern string, and
 * unmask strips the usual separator characters back out.
 */
package lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract  class Mask {

    /**
     * Removes each dot, hyphen, slash, parenthesis and space, and lets letters and other
     * characters through, so "(11) 2345-6789" becomes "1123456789".
     */
    public static String unmask(String s) {

        return s
                .replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "")
                .replaceAll("[ ]", "");
    }

    public static void insert(final String mask, final EditText ediTxt) {

        ediTxt.addTextChangedListener(new TextWatcher() {

            // Unmasked text as of the last formatting pass; comparing lengths with it tells typing
            // apart from deleting.
            String old = "";
            boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                // Our own setText calls back into this method; that call only records the new
                // unmasked value and returns, so formatting does not loop.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                char[] cm = mask.toCharArray();
                int i = 0;
                for (char m : cm) {

                    try {
                        // Literals are inserted only while the text grows, and any other mask
                        // character takes the next input character; when input runs out, charAt
                        // throws and the loop stops. With mask "99-99", old "12" and new text
                        // "123", the result is "12-3".
                        if (m != '9' && str.length() > old.length()) {
                            mascara += m;
                            continue;
                        }
                        mascara += str.charAt(i);
                        i++;
                    } catch (Exception e) {
                        break;
                    }
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
