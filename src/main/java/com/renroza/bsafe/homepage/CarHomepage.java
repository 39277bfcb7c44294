/*
 * Collects a four-part car registration and an optional photo, then opens FeedbackPage for a cab
 * complaint. The registration fields behave as in the bus form, but the series field is also
 * forced to upper case as it is typed. The camera and gallery icons start activities for result
 * through the host activity. When onActivityResult reaches this fragment, it decodes and scales
 * the image, stores it as a Base64 JPEG in datas and shows it in the display view.
 * startfeedbackhomepage passes datas on as it stands, so a photo must arrive before Next to be
 * included.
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

public class CarHomepage extends BaseFragment
{
    /**
     * Request codes that onActivityResult compares to tell a camera result from a gallery pick.
     */
    public static final int REQUEST_CAMERA = 701;
    public static final int SELECT_FILE = 702;

    /**
     * Base64 text of the last successfully decoded photo; it stays empty until one arrives and is
     * sent to FeedbackPage under "datas".
     */
    public String datas = "";

    private EditText state, district, series, number;
    private Context mContext;
    private View v;
    /**
     * True only while onTextChanged rewrites the series text.
     */
    boolean seriesFormatting = false;
    /**
     * Preview of the chosen photo; onActivityResult looks it up again from v.
     */
    private ImageView display = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.car_homepage, container, false);
        mContext = getActivity();


        Button navigation_drawer = (Button) v.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The drawer belongs to the main activity reached through AppScope; this fragment
                // only opens it from the left edge.
                new AppScope(mContext).main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        state = (EditText) v.findViewById(R.id.vehicle_no_state);
        district = (EditText) v.findViewById(R.id.vehicle_no_district);
        series = (EditText) v.findViewById(R.id.vehicle_no_series);
        number = (EditText) v.findViewById(R.id.vehicle_no_number);

        number.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    // An empty number field skips validation; otherwise goNext decides between the
                    // feedback page and the alert.
                    if (number.getText().toString().length() > 0)
                        goNext();
                }
                return false;
            }
        });

        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (district.getText().length() == 2) {
                    series.requestFocus();
                }
            }
        });

        series.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // the flag keeps setText from re-entering this listener
                if (!seriesFormatting) {
                    seriesFormatting = true;
                    try {
                        // Writing the text back with setText moves the cursor, so the selection is
                        // reset to the end; typing "ab" leaves "AB" with the cursor after "B".
                        String text = series.getText().toString().toUpperCase();
                        series.setText(text);
                        series.setSelection(series.getText().toString().length());
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally so that a thrown exception cannot leave the flag set
                        // and stop all later uppercasing.
                        seriesFormatting = false;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (series.getText().length() == 2) {
                    number.requestFocus();
                }
            }
        });



        // This id differs from the Next button's id in the bus layout and must match the one in
        // car_homepage.
        Button btn_next = (Button) v.findViewById(R.id.btn_taxi_next);
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        final ImageView  camera = (ImageView) v.findViewById(R.id.camera1);
        final ImageView  upload = (ImageView) v.findViewById(R.id.upload1);

        display=(ImageView) v.findViewById(R.id.display1);

        camera.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to temp.jpg at the external storage root;
                // onActivityResult searches for that exact name, so the two must stay in step.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                // Started on the activity rather than the fragment, so the result goes to the
                // activity first; the request code is what this fragment checks later.
                getActivity().startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        upload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Opens the gallery on external images; the result Uri comes back in the Intent's
                // data.
                getActivity().startActivityForResult(intent, SELECT_FILE);
            }
        });




        v.post(new Runnable() {@Override public void run() {
            district.requestFocus();
        }});

        return v;
    }

    /**
     * Shared by the Next button and the Done action on the number field. For example, "AB", "12",
     * "CD", "3456" opens the feedback page, while a three-letter state shows the alert.
     */
    private void goNext() {
        int valid = 0;
        if (state.getText().toString().length() == 2
                && district.getText().toString().length() == 2
                && series.getText().toString().length() > 0
                && number.getText().toString().length() > 0)
                {
                    valid = 1;
                }

                if (valid == 1)
                {
                    startfeedbackhomepage();
                }
                else
                { ShowAlertDialog(getActivity(),"Invalid Registration", "Kindly Enter a valid registration number"); }
    }

    /**
     * The BaseFragment hooks return null for the database helper and the drawer menus, and the
     * title is a fixed string.
     */
    @Override
    public Object databaseHelper(Context context)
    {
        return null;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context)
    {
        return null;
    }

    @Override
    public String setFragmentTitle()
    {
        return "ratingtaxi";
    }

    public void startfeedbackhomepage()
    {
        FeedbackPage feedbackPage = new FeedbackPage();
        Bundle bundle = new Bundle();
        bundle.putString("vehicle_type", "cab");
        // The registration parts are joined with hyphens, e.g. "AB-12-CD-3456".
        bundle.putString("vehicle_no", state.getText().toString() + "-" + district.getText().toString() + "-" + series.getText().toString() + "-" + number.getText().toString());
        bundle.putInt("rating", 0);
        bundle.putString("comments", "Feedback");
        bundle.putString("type", "complaint");
        // An empty string when no photo was taken or picked.
        bundle.putString("datas", datas);

        feedbackPage.setArguments(bundle);
        new AppScope(mContext).main().startChildFragment(feedbackPage, null, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bm = null;
        // Re-bound from the view created in onCreateView, so this method depends on onCreateView
        // having run.
        display=(ImageView) v.findViewById(R.id.display1);

        // Canceled results change nothing, so datas and the preview keep any earlier photo.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CAMERA)
            {

                // Starts as the storage root itself; the loop below swaps it for the temp.jpg
                // entry.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                // If temp.jpg is absent, or the storage root cannot be listed, f stays the
                // directory, decodeFile returns null, and the exception that follows is caught
                // below. bm then stays null and nothing is encoded.
                for (File temp : f.listFiles() != null ? f.listFiles() : new File[0])
                {
                    if (temp.getName().equals("temp.jpg"))
                    {
                        f = temp;
                        break;

                    }
                }
                try
                {

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bm = BaseDetailFragment.decodeSampled(f.getAbsolutePath(),
                            bitmapOptions);

                    // Wider-than-tall images become 640x480 and all others 480x640, whatever the
                    // original ratio; a 3000x2000 photo ends up 640x480 and a square one 480x640.
                    if (bm.getWidth() > bm.getHeight()) {
                        bm = Bitmap.createScaledBitmap(bm, 640,
                                480, true); //宽大于高 横版本
                    } else {
                        bm = Bitmap.createScaledBitmap(bm, 480,
                                640, true); //宽小于高  竖版本
                    }

                    String path = android.os.Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "Phoenix" + File.separator + "default";
                    // temp.jpg is deleted only after decoding and scaling succeed; an exception
                    // earlier leaves it on storage.
                    f.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (requestCode == SELECT_FILE)
            {
                // A pick whose file cannot be resolved or decoded (e.g. a cloud item) leaves bm
                // null, as a failed camera decode does.
                try
                {
                    // The gallery's Uri is resolved to a file path, so the same decodeSampled call
                    // as in the camera branch can read it.
                    Uri selectedImage = data.getData();

                    String filePath = BaseDetailFragment.getPath(selectedImage, getActivity());

                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    bm = BaseDetailFragment.decodeSampled(filePath, btmapOptions);

                    if (bm.getWidth() > bm.getHeight()) {
                        bm = Bitmap.createScaledBitmap(bm, 640,
                                480, true);
                    } else {
                        bm = Bitmap.createScaledBitmap(bm, 480,
                                640, true);
                    }
                    Log.w("path", filePath + "");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            //bitmap圖片转化为64base文本

            if (bm != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Re-encodes the scaled bitmap as JPEG at quality 80, so datas holds the 640x480
                // or 480x640 version, not the original file.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream); // bm is the bitmap object
                byte[] byteArrayImage = byteArrayOutputStream.toByteArray();

                // Base64.DEFAULT wraps the output with line breaks, so datas is multi-line text.
                datas = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                // The preview updates only on a successful decode, together with datas.
                display.setImageBitmap(bm);
            }

        }



    }
    }
