/*
 * Opens an action sheet for picking a feedback image, launches the system picker or camera,
 * resolves the returned image to a file path and hands it to FeedbackPictureSendActivity. Results
 * arrive in onActivityResult by request code: 100 for a camera capture written to photoPath, 102
 * for a gallery pick and 103 for the send screen's answer. The send screen either returns the
 * prepared image, which is passed back to this activity's caller, or asks for another album pick,
 * which reopens the gallery. A result other than -1 at any stage closes the activity.
 */
package com.renvozo.feedback.feedback;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.renvozo.feedback.widget.dialog.ActionSheetDialog;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;

import java.io.File;

public class FeedbackPictureSelectActivity extends BaseFragmentActivity {
    /**
     * Camera capture target; sendPhoto replaces it with the last forwarded path, and
     * selectFromCamera writes to whatever it holds.
     */
    private String photoPath = com.renvozo.feedback.util.StoragePaths.rootDir + "cameraPhoto.feedback";
    private final String TAG = FeedbackPictureSelectActivity.class.getSimpleName();

    private ActionSheetDialog dialog;
    private String[] items;

    /**
     * Builds the dialog without showing it; onCreate shows it. The sheet cannot be cancelled or
     * dismissed by an outside touch, so the user leaves only through an item or the negative
     * button, which sets result 0 and finishes.
     */
    private void showPickerDialog() {
        this.items = new String[]{getString(2131427915)};
        this.dialog = new ActionSheetDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).setItems(this.items).setNegativeButton(2131427522, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FeedbackPictureSelectActivity.this.setResult(0);
                FeedbackPictureSelectActivity.this.finish();
            }
        }).setOnItemClickListener(new ActionSheetDialog.Builder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Item positions map to sources: 0 opens the album picker and 1 the camera.
                if (position == 0) {
                    FeedbackPictureSelectActivity.this.selectFromAlbum();
                } else if (position == 1) {
                    FeedbackPictureSelectActivity.this.selectFromCamera();
                }
            }
        }).build();
    }

    /**
     * Forwards an existing file to the send screen under request code 103 and records it in
     * photoPath. Returns false without launching anything when external storage is unavailable,
     * the path is null or empty, or no file exists there, so callers can show an error or try
     * another way to resolve the path.
     */
    private boolean sendPhoto(String path, String photo_from) {
        if (!StorageUtils.isExternalStorageAvailable() || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        this.photoPath = path;
        Intent intent = new Intent(this, FeedbackPictureSendActivity.class);
        intent.putExtra("ori_path", path);
        intent.putExtra("photo_from", photo_from);
        startActivityForResult(intent, 103);
        return true;
    }

    /**
     * Asks any app that handles GET_CONTENT for an image; if starting it throws, the error is
     * logged and this activity closes.
     */
    private void selectFromAlbum() {
        try {
            Intent cameraIntent = new Intent();
            cameraIntent.setType("image/*");
            cameraIntent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(cameraIntent, 102);
        } catch (Exception e) {
            Debug.log(this.TAG, "feedback selectFromAlbum error :" + e);
            finish();
        }
    }

    /**
     * Captures straight into photoPath, so case 100 reads that file rather than the result intent.
     * On N and later the file is shared through the FileProvider authority built from the package
     * name plus .fileProvider, because a plain file Uri cannot be handed to another app there;
     * earlier versions pass Uri.fromFile.
     */
    private void selectFromCamera() {
        try {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(1);
                    Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", new File(this.photoPath));
                    intent.putExtra("output", uriForFile);
                } else {
                    intent.putExtra("output", Uri.fromFile(new File(this.photoPath)));
                }
                startActivityForResult(intent, 100);
                return;
            }
            // External storage is not mounted, so there is nowhere to write the capture and the
            // activity just closes.
            finish();
        } catch (Exception e) {
            Debug.log(this.TAG, "feedback selectFromCamera error :" + e);
            finish();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than -1, from the picker, the camera or the send screen, closes this
        // activity without setting a result of its own.
        if (resultCode != -1) {
            finish();
            return;
        }
        String path;
        switch (requestCode) {
            case 100:
                // The camera wrote its output to photoPath, so that file is forwarded as a camera
                // photo.
                sendPhoto(this.photoPath, "photo_from_camera");
                return;
            default:
                return;
            case 102:
                if (intent != null) {
                    // First attempt: UriUtils maps the content Uri to a file path; a non-empty
                    // path that sendPhoto still rejects shows the error toast and closes.
                    path = UriUtils.getPathFromUri(this, intent.getData());
                    if (!TextUtils.isEmpty(path)) {
                        if (!sendPhoto(path, "photo_from_album")) {
                            ToastUtil.show(this, getString(2131427915));
                            finish();
                            return;
                        }
                        return;
                    }
                    // Fallback when no path was resolved: the Uri's path part is tried as a file
                    // path, which works for a file Uri that points at its real location.
                    Uri imagePath = intent.getData();
                    if (imagePath != null) {
                        System.gc();
                        if (!sendPhoto(imagePath.getPath(), "photo_from_album")) {
                            Cursor cursor;
                            // Last resort for a document Uri from the system picker: the file path
                            // is looked up in MediaStore by row id.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, intent.getData())) {
                                // A documents Uri id has the form "type:id", and ids[1] is the
                                // MediaStore row id; an id without a colon is reported as a failure.
                                String wholeID = DocumentsContract.getDocumentId(intent.getData());
                                String[] ids = wholeID.split(":");
                                if (ids.length < 2) {
                                    ToastUtil.show(this, getString(2131427915));
                                    finish();
                                    return;
                                }
                                String[] filePathColumn = new String[]{"_data"};
                                // Reads the _data column of the one external image row whose _id
                                // matches; if no row matches, the cursor is closed and nothing is
                                // sent.
                                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, "_id=?", new String[]{ids[1]}, null);
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (cursor.moveToFirst()) {
                                    String realPath = cursor.getString(columnIndex);
                                    if (!sendPhoto(realPath, "photo_from_album")) {
                                        ToastUtil.show(this, getString(2131427915));
                                        finish();
                                    }
                                }
                                cursor.close();
                                return;
                            }
                            // Not a document Uri, so no further lookup is possible; the error is
                            // shown and the activity closes.
                            ToastUtil.show(this, getString(2131427915));
                            finish();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 103:
                if (intent != null) {
                    // The send screen asked for a new pick, which it does on back for album
                    // photos, so the gallery picker reopens instead of closing.
                    if (intent.getBooleanExtra("need_to_reselect_from_album", false)) {
                        selectFromAlbum();
                        return;
                    }
                    // Hands the send screen's intent, carrying send_path, straight back to this
                    // activity's caller.
                    setResult(-1, intent);
                    finish();
                    return;
                }
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(getWindow());
        showPickerDialog();
        this.dialog.show();
    }
}
