/*
 * Builds a confirmation dialog that the user cannot cancel. Builder collects a title, a message,
 * and up to two button labels with click listeners; create() then inflates the named layout, fills
 * its text views and wires its yes/no buttons. The style, layout and view ids are all looked up by
 * name through ResUtil, so these names must match the resources packaged with the app. A button
 * click forwards to the caller's DialogInterface listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and closing the dialog is left to that listener.
 */
package com.obvifen.commonsdk.RealView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvifen.commonsdk.util.ResUtil;

/**
 * Dialog whose content comes from the layout resource "obvifen_teenager_confirm_layout"; build it
 * through Builder so the title, message and buttons get filled in.
 */
public class TeenagerConfirmDialog extends Dialog{
    public TeenagerConfirmDialog(Context context) {
        super(context);
    }

    public TeenagerConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values and return the builder for chaining; nothing is read until
     * create(), so setters may be called in any order and a later call overwrites an earlier one.
     */
    public static class Builder{
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener
                positiveButtonClickListener){
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = positiveButtonClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener
                negativeButtonClickListener){
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = negativeButtonClickListener;
            return this;
        }

        /**
         * Each call builds a fresh dialog and view tree from the current field values, so one
         * Builder can produce several independent dialogs.
         */
        public TeenagerConfirmDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            // The theme is resolved by name at creation time, using the same Context that supplies
            // the inflater.
            final TeenagerConfirmDialog dialog = new TeenagerConfirmDialog(context,
                    ResUtil.getStyleId(context,"TeenagerConfirmDialog"));
            View layout = inflater.inflate(
                    ResUtil.getLayoutId(context,"obvifen_teenager_confirm_layout"),null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // With cancel disabled, the back key and outside touches do not close the dialog; only
            // a button listener or other code calling dismiss can close it, and a dialog built
            // with no listeners stays open.
            dialog.setCancelable(false);
            ((TextView)layout.findViewById(ResUtil.getId(context,"teenager_confirm_title"))).
                    setText(title);
            ((TextView)layout.findViewById(ResUtil.getId(context,"teenager_confirm_message")))
                    .setText(message);
            // A null label leaves this button as the layout defines it, with no listener attached
            // by the builder; a label without a listener shows the text but disables the button.
            if(positiveButtonText != null){
                ((Button)layout.findViewById(ResUtil.getId(context,"teenager_confirm_yes"))).
                        setText(positiveButtonText);
                if(positiveButtonClickListener != null){
                    ((Button)layout.findViewById(ResUtil.getId(context,"teenager_confirm_yes")))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The captured dialog is passed so the listener can dismiss
                                    // it; the builder itself never dismisses on click.
                                    positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }else{
                    layout.findViewById(ResUtil.getId(context,"teenager_confirm_yes")).setEnabled(false);
                }
            }
            if(negativeButtonText != null){
                ((Button)layout.findViewById(ResUtil.getId(context,"teenager_confirm_no"))).
                        setText(negativeButtonText);
                if(negativeButtonClickListener != null){
                    ((Button)layout.findViewById(ResUtil.getId(context,"teenager_confirm_no")))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }else {
                    // Same rule as the positive button: a label with no listener means the button
                    // is shown but disabled.
                    layout.findViewById(ResUtil.getId(context,"teenager_confirm_no")).setEnabled(false);
                }
            }
            return dialog;
        }
    }
}
