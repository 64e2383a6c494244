package com.aldatia.authclient_three;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUtil;

public class NPPlayGameSDK{

    private Activity mAct;

    private CustomDialog transferCustomDialog;

    private CustomDialog switchBindCustomDialog;

    private String openID;

    private boolean running;

    private boolean isSwitchAccount;

    private boolean isRestartAfterSwitchAccount;

    private boolean isBindAccount;

    private boolean isSwitchBindCustomDialogCanClick;


    /**
     * Set time for dialog
     */
    private void setDialogTime(long effectiveTime,long expiredTime) {
        // Does nothing if the transfer dialog was never created, so none of the branches below
        // runs and running is left unchanged.
        if (transferCustomDialog != null) {
            // A nonzero effectiveTime uses the two-value message; when it is 0, a nonzero
            // expiredTime uses the single-value message.
            if (effectiveTime != 0)
                transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13")
                        + effectiveTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt14") + expiredTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt15"));
            else if (expiredTime != 0)
                transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13")
                        + expiredTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt15"));
            else {
                // Clear private infomation when transfer time is expired
                LocalData.clearCurrentTimeAndToken(mAct);
                // When both times are 0 the transfer window has ended, so the stored time and
                // token are cleared first, then the dialog moves to its type 6 state with no extra
                // text.
                switchTransferCustomDialog(6, 0, null);
                // Cleared last, after the stored data has been removed and the dialog has been
                // updated.
                running = false;
            }
        }
    }


    /**
     * Deactive a google/aldaTia account
     */
    public void deactiveAccount() {
        // GooglePlay
        if (LocalData.getAuthPosition(mAct, true).compareTo(
                NPPlayGameKeys.GOOGLE.toString()) == 0) {
            // Connect to GooglePlay and deactive an accout
            Log.d("NPGameLog", "NPGameUid" + LocalData.getNPGameUid(mAct, true));
            // The GooglePlay branch sends the openID field and the "GooglePlay" channel with an
            // empty account and password; the AldaTia branch below sends the stored account and
            // password instead.
            aldaTiaApiConnection(AuthCommandType.DeactiveAccount, openID,
                    "GooglePlay", "", "", "", LocalData.getNPGameUid(mAct,
                            true), "");
        }
        // AldaTia
        else if (LocalData.getAuthPosition(mAct, true).compareTo(
                NPPlayGameKeys.ALDATIA.toString()) == 0) {
            // Connect to AldaTia and deactive an accout
            aldaTiaApiConnection(AuthCommandType.DeactiveAccount, "", "",
                    LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true),
                    "", LocalData.getNPGameUid(mAct, true), "");
        } else {
            // Any other stored auth position sends no request and only logs.
            Log.d("NPGameLog", "deactiveAccount() err");
        }
    }


    /**
     * showSwitchAndBindDialog
     */
    public void showSwitchAndBindDialog() {
        // The no-argument form always asks for a restart after a switch; callers that must not
        // restart use the boolean overload.
        isRestartAfterSwitchAccount = true;
        showSwitchAndBindDialog(isRestartAfterSwitchAccount);
    }
    public void showSwitchAndBindDialog(boolean isRestartAfterSwitchAccount) {
        // Stored on the instance because the dialog callbacks that finish a switch run later and
        // read the field, not the parameter.
        this.isRestartAfterSwitchAccount = isRestartAfterSwitchAccount;
        isSwitchBindCustomDialogCanClick = true;
        try {

            // The dialog is created and shown on the UI thread, so this method may be called from
            // any thread; the try only catches failures in posting the task, not errors raised
            // inside run().
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new dialog replaces the previous one on every call, so every listener
                    // below refers to whichever instance was most recently assigned to the field.
                    switchBindCustomDialog = new CustomDialog(mAct, 300, 200,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    // Type 1, the combined switch/bind menu, is offered only when a GooglePlay or
                    // FB binding is reported; otherwise the flow starts at the bind agreement
                    // dialog, type 11.
                    if ((isChannelBinding("GooglePlay") == 1
                            || isChannelBinding("FB") == 1)) { //binding
                        switchBindCustomDialog(1, 0);
                    } else {//no binding
                        switchBindCustomDialog(11, 0);
                    }
                    switchBindCustomDialog.show();
                }
            });

        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    /**
     * switchBindCustomDialog
     * @param type dialog type to show
     * @param cnt number appended to the content of some dialogs
     */
    private void switchBindCustomDialog(int type, int cnt) {
        // Each type reconfigures the same dialog instance in place instead of opening a new one,
        // which is why the back buttons can return to an earlier type by calling this method
        // again.
        if (type == 1) {
            switchBindCustomDialog.setWidthHeight(300, 200)
                    .setDialogContentView(2).setTitle(
                            NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).setContent(
                                    NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description"))
                    .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button1"), 0)
                    .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button2"), 0)
                    .setLeftListener(new CustomDialog.onLeftListener() {
                        @Override
                        public void onClick(View v) {
                            //Report Log to Server
                            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Switching");
                            // GooglePlay app installed
                            if (checkGooglePlayAppInstalled()) {
                                // Switching is allowed directly only when some binding exists;
                                // without one the user first sees the type 8 warning that progress
                                // will be lost.
                                if ((isChannelBinding("GooglePlay") == 1
                                        || isChannelBinding("FB") == 1)) {//have authorized google logged in
                                    //if isSignedIn, signOut then signIn
                                    if (isSignedIn()) {
                                        // Signing out first forces the following silent sign-in to
                                        // start fresh instead of reusing the current session.
                                        signOut();
                                    }
                                    // The flag must be set before signInSilently so the sign-in
                                    // result is handled as an account switch rather than a bind.
                                    isSwitchAccount = true;
                                    signInSilently();
                                } else {//not authorized google logged in, show agree dialog
                                    // Reached only when Google Play is installed but no binding
                                    // exists; the same dialog is reused for the warning.
                                    switchBindCustomDialog(8, 0);
                                }
                            } else {//android device doesn't support google
                                // Without the Google Play app neither switching nor binding can
                                // proceed, so the flow ends at an informational dialog.
                                switchBindCustomDialog(3, 0);
                            }
                        }
                    }).setRightListener(new CustomDialog.onRightListener() {
                        @Override
                        public void onClick(View v) {
                            // The right button moves to the bind step, type 5, inside the same
                            // dialog.
                            switchBindCustomDialog(5, 0);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            // Every way of closing the dialog without finishing reports -26 so the
                            // game learns that the dialog closed.
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 2) {
            //current game account has already binding with google account
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_fail"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt2"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    })
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "The current game account is tied to a Google Account.");

        } else if (type == 3) {
            // This android device does not support google
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt1"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Device No Google Service");
        } else if (type == 4) {
            //bind fail

            //if isSignedIn, signOut
            if (isSignedIn()) {
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_fail"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt_fail"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 5) {
            //Bind
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(-1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt1"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores a second tap that arrives within the debounce window, so two
                            // sign-ins are not started.
                            if (isFastDoubleClick()) {
                                //Disables repeated clicks in a short time
                                return;
                            }
                            //Report Log to Server
                            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Binding");
                            // Only a GooglePlay binding blocks binding here; an FB binding alone
                            // still lets the user bind Google.
                            if ((isChannelBinding("GooglePlay") == 1)) {//have authorized google logged in
                                switchBindCustomDialog(2, 0);
                            } else {
                                //Google apk available
                                if (checkGooglePlayAppInstalled())
                                {
                                    //if isSignedIn, signOut then signIn
                                    if (isSignedIn()) {
                                        // Signing out first makes the silent sign-in start fresh
                                        // instead of reusing the current session.
                                        signOut();
                                    }
                                    // Must be set before signInSilently so the result is handled
                                    // as a bind rather than a switch.
                                    isBindAccount = true;
                                    signInSilently();
                                }
                            }
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            // Back returns to the type 1 menu by reconfiguring the same dialog.
                            switchBindCustomDialog(1, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 6) {
            //bind success
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_success"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt_success"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 7) {
            // Types 4, 7, 9 and 10 are failure results, so any Google session opened during the
            // attempt is closed before the message is shown.
            if (isSignedIn()) {
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt4") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 8) {
            //No Google account bound, if you switch, all of your progress will be lost.
            switchBindCustomDialog.setWidthHeight(300, 240)
                    .setDialogContentView(2)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "switch_dialog_prompt1"))
                    .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"), 0)
                    .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"), 0)
                    .setLeftListener(new CustomDialog.onLeftListener() {
                        @Override
                        public void onClick(View v) {
                            //if isSignedIn, signOut then signIn
                            if (isSignedIn()) {
                                Log.d("NPGameLog", "isSignedIn");
                                signOut();
                            }
                            // Reached after the user accepts the progress-loss warning; the flag
                            // must be set before signInSilently so the result is treated as a
                            // switch.
                            isSwitchAccount = true;
                            signInSilently();
                        }
                    }).setRightListener(new CustomDialog.onRightListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            // Back returns to the type 1 menu.
                            switchBindCustomDialog(1, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "No Google account bound, if you switch to another Google account now all your progress will be lost. Suggest: Tap cancel, then bind your account to a Google account before switching.");

        } else if (type == 9) {
            if (isSignedIn()) {
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt5") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 10) {
            // A switch failure ends with code -25 instead of -26, so the game can tell a failed
            // switch from a dialog that was simply closed.
            if (isSignedIn()) {
                signOut();
            }
            //alert switch fail and end process
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "switch_dialog_prompt2") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin",
                                    -25, "switch account error", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin",
                                    -25, "switch account error", null);
                        }
                    });
        } else if (type == 11) {
            //show google bind agree dialog
            switchBindCustomDialog.setWidthHeight(300, 180)
                    .setDialogContentView(-2)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt0"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreeing moves to the bind step, type 12, inside the same dialog.
                            switchBindCustomDialog(12, 0);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 12) {
            //bind
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(-1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt1"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores a second tap that arrives within the debounce window, so two
                            // sign-ins are not started.
                            if (isFastDoubleClick()) {
                                //Disables repeated clicks in a short time
                                return;
                            }
                            // An existing GooglePlay binding goes to type 13, which reuses the
                            // "already bound" prompt under the bind title.
                            if ((isChannelBinding("GooglePlay") == 1)) {//have authorized google logged in
                                switchBindCustomDialog(13, 0);
                            } else {//not authorized before
                                //Google apk available
                                if (checkGooglePlayAppInstalled()) {
                                    // Make sure the current user is NOT signed in
                                    if (isSignedIn()) {
                                        // Signing out first makes the silent sign-in start fresh
                                        // instead of reusing the current session.
                                        signOut();
                                    }
                                    //Prepare data for binding a Google account
                                    isBindAccount = true;
                                    //Connect to Google
                                    signInSilently();
                                }
                            }
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            // Back returns to the agreement dialog, type 11, not to the type 1
                            // menu, because this path is entered only when no binding existed.
                            switchBindCustomDialog(11, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 13) {
            switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt2"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        }
    }
}
