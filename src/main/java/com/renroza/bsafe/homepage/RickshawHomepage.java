/*
 * Collects a vehicle registration number in four fields (state, district, series, number) and an
 * optional photo, then opens FeedbackPage with them as a complaint. Typing moves focus forward on
 * its own: a two-character district jumps to series, and a two-character series jumps to number.
 * The Enter/Done key on number and the next button both run goNext, which validates before
 * startfeedbackhomepage builds the arguments. The camera and gallery buttons start requests on the
 * hosting activity, and onActivityResult turns the returned image into a scaled JPEG whose Base64
 * text is kept in datas. onActivityResult reads v, so it relies on onCreateView having run first.
 */
package com.renroza.bsafe.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseDetailFragment;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.feedback.FeedbackPage;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class RickshawHomepage extends BaseFragment{
    private EditText state, district, series, number;
    /**
     * Also looked up again in onActivityResult, so the preview uses the current layout.
     */
    private ImageView display=null;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick, so
     * the two values must differ.
     */
    public static final int REQUEST_CAMERA = 701;
    public static final int SELECT_FILE = 702;

    private View v;
    private Context mContext;
    /**
     * Base64 text of the last decoded photo, passed to FeedbackPage as "datas"; it stays empty if
     * no photo was decoded.
     */
    public String datas = "";
    /**
     * Guard against re-entry, because setText inside series's onTextChanged fires the same watcher
     * again; without it the watcher would call itself without end.
     */
    Boolean seriesFormatting = false;
    private int count = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState){
        // Kept in a field because onActivityResult finds the preview image through it.
        v= inflater.inflate(R.layout.rickshawhomepage, container,false);
        mContext=getActivity();
        Button navigation=(Button)v.findViewById(R.id.navigation_drawer);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppScope(mContext).main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        state= (EditText) v.findViewById(R.id.vehicle_no_state);
        district= (EditText) v.findViewById(R.id.vehicle_no_district);
        series= (EditText) v.findViewById(R.id.vehicle_no_series);
        number= (EditText) v.findViewById(R.id.vehicle_no_number);
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Runs goNext only for Enter or IME Done with a non-empty number. Returning false
                // leaves the event unconsumed, so the editor's default action still happens.
                if(((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))&&(number.getText().toString().length()>0)) {
                    goNext();
                }
                return false;
            }
        });
        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires when the district field reaches exactly two characters, e.g. "1" then
                // "12". A third character does not move focus again.
                if(district.getText().length()==2){
                    series.requestFocus();
                }
            }
        });
        series.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!seriesFormatting){
                    seriesFormatting=true;
                    try {
                        // Turns "ab" into "AB". setText puts the cursor back at the start, so the
                        // next line moves it to the end, letting typing go on in order.
                        series.setText(series.getText().toString().toUpperCase());
                        series.setSelection(series.getText().toString().length());
                    }catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }finally {
                        seriesFormatting=false;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Also runs after the uppercasing setText above, so the jump to number happens
                // once the series holds two characters.
                if(series.getText().length()==2){
                    number.requestFocus();
                }
            }
        });
        Button btn_next=(Button)v.findViewById(R.id.btn_rickshaw_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        ImageView camera=(ImageView)v.findViewById(R.id.camera);
        ImageView upload=(ImageView)v.findViewById(R.id.upload);
        display=(ImageView)v.findViewById(R.id.display);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to temp.jpg in the external storage root,
                // and the REQUEST_CAMERA branch of onActivityResult looks for that same name.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                getActivity().startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back as a content Uri in the result Intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(intent, SELECT_FILE);
            }
        });
        // Posted so focus is requested after the view is laid out; the form opens on district, not
        // state.
        v.post(new Runnable() {
            @Override
            public void run() {
                district.requestFocus();
            }
        });
        return v;
    }

    /**
     * Passes when state and district hold exactly two characters and series and number are
     * non-empty. For example "MH", "12", "AB", "1234" opens feedback, while a one-letter state
     * shows the alert instead.
     */
    private void goNext(){
        String validation = "";
        if(state.getText().toString().length()==2 && district.getText().toString().length() == 2 && series.getText().toString().length()>0 && number.getText().toString().length()>0){
            validation = "success";
        }
        if(validation.equals("success"))
        {
            startfeedbackhomepage();
        }
        else{
            BaseFragment.ShowAlertDialog(getActivity(), "Invalid Registration", "Kindly Enter a valid registration number");
        }
    }

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "complaintauto";
    }

    /**
     * Sends the number joined with dashes, e.g. "MH-12-AB-1234", plus fixed values: vehicle type
     * rickshaw, rating 0, type complaint. datas holds the photo text, or "" when there is none.
     */
    public void startfeedbackhomepage(){
        FeedbackPage feedbackPage=new FeedbackPage();
        Bundle data=new Bundle();
        data.putString("vehicle_type" ,"rickshaw");
        data.putString("vehicle_no" ,state.getText().toString()+"-"+district.getText().toString()+"-"+series.getText().toString()+"-"+number.getText().toString());
        data.putInt("rating" ,0);
        data.putString("comments" , "Feedback");
        data.putString("type", "complaint");
        data.putString("datas",datas);
        feedbackPage.setArguments(data);
        new AppScope(mContext).main().startChildFragment(feedbackPage, null, true);
    }
    Fragment fragment;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Bitmap bitmap=null;
        display=(ImageView)v.findViewById(R.id.display);
        // A cancelled or failed request leaves the earlier datas and preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // If temp.jpg is not found, or the storage root cannot be listed, f stays the
                // directory itself. Decoding then yields no bitmap, the catch runs, and bitmap stays
                // null.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                // listFiles returns null when the directory can't be read, so an empty array is
                // used in its place.
                for (File temp : f.listFiles() != null ? f.listFiles() : new File[0]) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmap = BaseDetailFragment.decodeSampled(f.getAbsolutePath(),bitmapOptions);

                    // Landscape images become 640x480, and portrait or square ones become 480x640.
                    // For example, 4000x3000 becomes 640x480 and 3000x3000 becomes 480x640.
                    if (bitmap.getWidth()>bitmap.getHeight()){
                        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                    }else{
                        bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
                    }
                    String path = android.os.Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";
                    // Removes temp.jpg once it has been decoded, so a later capture can't find the
                    // old file.
                    f.delete();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else if (requestCode == SELECT_FILE){
                // A pick whose file cannot be resolved or decoded (e.g. a cloud item) leaves bitmap
                // null, as a failed camera decode does.
                try {
                    Uri selectedImage = data.getData();
                    String path = BaseDetailFragment.getPath(selectedImage, getActivity());
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    bitmap = BaseDetailFragment.decodeSampled(path, btmapOptions);
                    if (bitmap.getWidth()>bitmap.getHeight()){
                        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                    }else{
                        bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
                    }
                    Log.w("path", ""+path);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // nothing usable was decoded
            if (bitmap == null) {
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Compresses the scaled bitmap to JPEG at quality 80. Base64.DEFAULT breaks the
            // encoded text into lines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            datas = Base64.encodeToString(byteArray, Base64.DEFAULT);

            display.setImageBitmap(bitmap);

        }
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }
}
