/*
 * Builds and shows a titleless alert dialog with a title, a message and up to two buttons. The
 * builder creates the dialog at once, so each setter writes straight into the inflated layout
 * before show() displays it. Only the buttons close it, each one dismissing first and then calling
 * its listener.
 */
package net.alnelin.alice.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.alnelin.alice.R;

/**
 * 앱 공통 알림 다이얼로그. 버튼을 누르면 다이얼로그를 닫은 뒤 리스너를 호출한다.
 */
public class CustomAlertDialog extends Dialog {

    private CustomAlertDialog(Context context) {
        super(context);
        // Window features have to be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        // The back key and outside touches do not close the dialog.
        setCancelable(false);
    }

    private void setButton(int buttonId, CharSequence text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(buttonId);
        button.setText(text);
        // Setting a button is what makes it visible.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already gone when the listener runs; a null listener just closes
                // it.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static class CustomAlertDialogBuilder {

        private final Context context;
        private final CustomAlertDialog dialog;

        public CustomAlertDialogBuilder(Context context) {
            this.context = context;
            this.dialog = new CustomAlertDialog(context);
        }

        public CustomAlertDialogBuilder setTitleById(int titleId) {
            // Resolves the string resource through the builder's context, then sets it as the
            // title text.
            return setTitleText(context.getString(titleId));
        }

        public CustomAlertDialogBuilder setTitleText(String title) {
            ((TextView) dialog.findViewById(R.id.dialogTitle_textView)).setText(title);
            return this;
        }

        public CustomAlertDialogBuilder setMessageById(int messageId) {
            return setMessageText(context.getString(messageId));
        }

        public CustomAlertDialogBuilder setMessageText(String message) {
            ((TextView) dialog.findViewById(R.id.dialogMessage_textView)).setText(message);
            return this;
        }

        public CustomAlertDialogBuilder setPositiveButtonById(int textId, View.OnClickListener listener) {
            dialog.setButton(R.id.dialogPositive_button, context.getString(textId), listener);
            return this;
        }

        public CustomAlertDialogBuilder setNegativeButtonById(int textId, View.OnClickListener listener) {
            dialog.setButton(R.id.dialogNegative_button, context.getString(textId), listener);
            return this;
        }

        /**
         * Returns the same dialog the setters filled in.
         */
        public CustomAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
