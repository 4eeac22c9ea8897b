/*
 * Full-screen zoomable image viewer. onCreate loads either a "uri" extra or an "asset" extra into
 * a PhotoView through Glide. The static launch helpers build those intents; the two that add
 * "delete" also start for a result and make the delete menu appear. Confirming a deletion finishes
 * with result code -99 and the viewed uri under "FILE"; callers test this with isDeleteResult and
 * read the uri with getFileFromIntent.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.welnonex.gardenatefree.R;

import java.io.InputStream;

public class ImageViewActivity extends AppCompatActivity
{
   private String currentUri;

   private void showDeleteConfirmation()
   {
      new AlertDialog.Builder(this)
             .setIconAttribute(android.R.attr.alertDialogIcon)
             .setTitle(R.string.remove)
             .setMessage("Remove Photo?")
             .setPositiveButton(R.string.yes, this::onDeleteConfirmed)
             .setNegativeButton(R.string.no, null)
             .show();
   }

   public static String getFileFromIntent(Intent data)
   {
      return data.getStringExtra("FILE");
   }

   /**
    * Matches only request code 5 together with the delete result code, so callers must launch with
    * request code 5 for a deletion to be recognized.
    */
   public static boolean isDeleteResult(int requestCode, int resultCode)
   {
      return requestCode == 5 &&
             resultCode == -99;
   }

   /**
    * Returns the uri the image was loaded from; this is null when an asset was shown.
    */
   private void onDeleteConfirmed(DialogInterface dialog, int which)
   {
      Intent data = new Intent();
      data.putExtra("FILE", currentUri);
      setResult(-99, data);
      finish();
   }

   /**
    * Opens an asset image without asking for a result and without "delete", so no delete menu
    * appears.
    */
   public static void launchForAsset(Fragment fragment, Uri assetUri)
   {
      Intent intent = new Intent().setClass(fragment.getActivity(), ImageViewActivity.class);
      intent.putExtra("asset", assetUri.toString());
      fragment.startActivity(intent);
   }

   public static void launchForDeletion(Fragment fragment, Uri fileUri, int requestCode)
   {
      Intent intent = new Intent().setClass(fragment.getActivity(), ImageViewActivity.class);
      intent.putExtra("uri", fileUri.toString());
      intent.putExtra("delete", 1);
      fragment.startActivityForResult(intent, requestCode);
   }

   public static void launchWithTimestamp(Fragment fragment, Uri fileUri, long timestamp, int requestCode)
   {
      Intent intent = new Intent().setClass(fragment.getActivity(), ImageViewActivity.class);
      intent.putExtra("uri", fileUri.toString());
      intent.putExtra("when", timestamp);
      intent.putExtra("delete", 1);
      fragment.startActivityForResult(intent, requestCode);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_image_view);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      try {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      catch (NullPointerException ex) {
         ex.printStackTrace();
      }
      getSupportActionBar().setHomeButtonEnabled(true);

      setTitle("");
      PhotoView target = (PhotoView) findViewById(R.id.image);
      try {
         RequestBuilder<Drawable> request;
         // A "uri" extra wins over "asset", and only the uri case records currentUri.
         if (getIntent().hasExtra("uri")) {
            String uri = getIntent().getStringExtra("uri");
            currentUri = uri;

            Uri fileUri = Uri.parse(uri);
            request = Glide.with(this).load(fileUri);
         }
         else {
            String asset = Uri.parse(getIntent().getStringExtra("asset")).getPath();
            currentUri = null;
         
            if (asset.startsWith("/android_asset/")){
               asset = asset.substring(15, asset.length());
            }

            // The stream is closed when the block ends, after the drawable has been decoded from
            // it.
            try (InputStream ims = getAssets().open(asset)) {
               Drawable drawable = Drawable.createFromStream(ims, null);
               request = Glide.with(this).load(drawable);
            }
         }
         request.into(target);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // The delete menu appears only when the launcher asked for it through the "delete" extra.
      if (getIntent().hasExtra("delete"))
         getMenuInflater().inflate(R.menu.menu_image_view, menu);
      
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      int id = item.getItemId();

      switch (id) {
         // The up button closes the viewer without setting a result.
         case android.R.id.home:
            finish();
            return true;

         case R.id.menu_delete:
            showDeleteConfirmation();
            return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
