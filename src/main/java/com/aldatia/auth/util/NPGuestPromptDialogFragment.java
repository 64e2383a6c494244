package com.aldatia.auth.util;

import android.app.DialogFragment;

/**
 * The guest prompt; the SDK only closes it when it stops.
 */
public class NPGuestPromptDialogFragment extends DialogFragment {
}
