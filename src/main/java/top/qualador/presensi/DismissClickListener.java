/*
 * Closes the dialog on any button click, whichever button was pressed.
 */
package top.qualador.presensi;

import android.content.DialogInterface;

/**
 * Слушатель клика, закрывающий диалог
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
