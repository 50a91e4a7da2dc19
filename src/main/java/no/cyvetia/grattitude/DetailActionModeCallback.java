/*
 * Action mode callback for editing an entry's title on the detail screen. While editMode is set,
 * closing the mode saves the note field's text as the title, and the item1 button restores the
 * last saved title and closes without saving. DetailFocusListener starts the mode and sets
 * editMode.
 */
package no.cyvetia.grattitude;

import android.content.ContentValues;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

class DetailActionModeCallback implements ActionMode.Callback {
    final Detaljer detail;

    DetailActionModeCallback(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        if (detail.editMode) {

            Editable editable = detail.noteField.getText();
            detail.title = editable.toString();

            if (detail.title != null) {

                // The field shows a newline followed by the title, so only that first newline is
                // removed: a field holding a newline then Good day is saved as Good day.
                if (detail.title.startsWith("\n")) {

                    detail.title = detail.title.replaceFirst("\n", "");
                }
                // Save the updated title to the db
                ContentValues values = new ContentValues(1);
                values.put("title", detail.title);

                // A row with no server id keeps its current flag; a row already on the server gets
                // flag 3, so the next sync replaces the server copy.
                if (detail.serverId != null) {
                    values.put("status_flag", 3);// Denote that we need to insert server data
                }

                detail.getContentResolver().update(GratitudeContentProvider.contentUri, values, "_id=" + detail.recordId, null);

            }
        }
        detail.noteField.clearFocus();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.actionmode_menu, menu);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean action = false;

        switch (item.getItemId()) {
            
            case R.id.item1:

                // Revert title, clear focus and leave edit mode.
                String noteString = "\n" + detail.title;
                detail.noteField.setText(noteString);
                detail.noteField.clearFocus();
                // editMode has to be cleared before finish(), because finishing calls
                // onDestroyActionMode, which would otherwise save the field text.
                detail.editMode = false;
                action = true;

                if( detail.actionMode != null) {
                    detail.actionMode.finish();
                }

                break;
        }

        return action;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
