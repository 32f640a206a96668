/*
 * Reformats an editable voucher field after every change by removing all separators and inserting
 * one before every fourth character.
 */
package tv.zalvetra.console.service.iap.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a voucher code as it is typed in groups of four, joined by em dashes, which
 * VoucherDialogFragment strips again before the code is sent.
 */
class VoucherCodeTextWatcher implements TextWatcher {
    private static final String SEPARATOR = "\u2014";

    final VoucherDialogFragment dialog;
    private boolean formatting;

    VoucherCodeTextWatcher(VoucherDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below fires this watcher again; the flag makes that nested call return at once
        // instead of reformatting without end.
        if (formatting) {
            return;
        }
        String code = s.toString().replaceAll(SEPARATOR, "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // For typed text ABCDE the stripped code has length 5, so a separator is added only
            // before index 4, giving ABCD, then the separator, then E.
            if (i > 0 && i % 4 == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(code.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
