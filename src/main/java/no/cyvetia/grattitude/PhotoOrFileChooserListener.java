package no.cyvetia.grattitude;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.IOException;

class PhotoOrFileChooserListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PhotoOrFileChooserListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Both flags are reset on every choice. Each branch sets only the flag it needs, so a
        // failed branch leaves both false.
        activity.photoRequested = false;
        activity.fileRequested = false;

        switch (which) {
            case 0:

                // User selected 'Photo'
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = activity.createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Toast.makeText(activity, "No access to file system.", Toast.LENGTH_LONG).show();
                        // break leaves the switch with photoRequested still false.
                        break;
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Set only once a camera app and an output file both exist.
                        activity.photoRequested = true;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        // Request code 1 is used for the photo and 2 for the file; results must be
                        // matched on the same codes.
                        activity.startActivityForResult(takePictureIntent, MainActivity.ACTION_TAKE_PHOTO_B);

                    } else {
                        Toast.makeText(activity, "No access to file system.", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case 1:
                // User selected 'File'


                activity.fileRequested = true;

                // Create the ACTION_GET_CONTENT Intent
                Intent getContentIntent = FileUtils.createGetContentIntent();

                Intent initIntent = Intent.createChooser(getContentIntent, "Select a file");

                try {
                    activity.startActivityForResult(initIntent, MainActivity.ACTION_SELECT_PHOTO_B);
                } catch (ActivityNotFoundException e) {
                    // No activity can pick a file
                }

                break;
        }

    }
}
