// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * The album picker: lets the user pick an image from the gallery, copies it to a file and puts it into
 * AlbumConfig's selection, then answers RESULT_OK to the caller.
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                File file = new File(getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
                FileUtils.copyInputStreamToFile(in, file);
                AlbumConfig.getSelList().add(new ImageItem(file.getPath()));
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
