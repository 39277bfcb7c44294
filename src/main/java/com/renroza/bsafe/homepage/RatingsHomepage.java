/*
 * Collects a public rating for a rickshaw or cab ride and passes it on to SubmitRatingsPage. The
 * user picks the vehicle type with two flip images, types the registration in four fields, and can
 * attach a photo from the camera or the gallery. onActivityResult scales that photo, JPEG-encodes
 * it and stores it as Base64 in datas. Changing the star rating checks the registration and opens
 * a dialog for a comment. Its submit button calls submitRatings, which packs vehicleType, the
 * registration, rating, comment and datas into a Bundle and opens the next fragment. Because datas
 * is read only at that moment, a photo must be attached before the rating is submitted to be
 * included.
 */
package com.renroza.bsafe.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseDetailFragment;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.submitratings.SubmitRatingsPage;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.renroza.bsafe.widgets.FlipImageView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class RatingsHomepage extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They are
     * started on the activity, so this fragment's onActivityResult sees them only if the activity
     * passes results on.
     */
    public static final int SELECT_FILE = 702;
    public static final int REQUEST_CAMERA = 701;
    /**
     * Base64 JPEG of the attached photo, or "" when none has been attached. submitRatings sends it
     * as "datas".
     */
    public String datas = "";
    /**
     * Set while the series listener rewrites its own text, so the onTextChanged call that setText
     * triggers does nothing.
     */
    Boolean seriesFormatting = false;
    /**
     * Either "rickshaw" or "cab" through the attached listeners. It starts as "rickshaw" in
     * onCreateView to match the rickshaw image starting unflipped.
     */
    private String vehicleType;
    /**
     * Photo preview. Switching vehicle type clears the shown image, though datas keeps any photo
     * already encoded.
     */
    private ImageView display = null;
    private LinearLayout ll_base;
    private FlipImageView rickshawflipimage;
    private FlipImageView cabflipimage;
    private EditText district;
    private EditText series;
    private EditText number;
    private EditText state;
    private RatingBar ratingbar;
    private TextView ratingdesc;
    private TextView rickshaw_select;
    private TextView cab_select;
    private String RatingComment;
    private Context mContext;
    /**
     * Root view kept so the listeners and onActivityResult can look up views after onCreateView
     * has returned.
     */
    private View v;

    /**
     * Selecting the rickshaw shows its "selected" drawable (unflipped), flips the cab to its
     * "unselected" drawable, and recolours the background and labels to match.
     */
    private FlipImageView.OnFlipListener rickshaw_fliplistener = new FlipImageView.OnFlipListener() {
        @Override
        public void onClick(FlipImageView view) {
            ll_base.setBackgroundColor(Color.parseColor("#FDBE57"));
            rickshawflipimage.setFlipped(false);
            cabflipimage.setFlipped(true);
            vehicleType = "rickshaw";
            rickshaw_select.setText("Selected");
            cab_select.setText("");

            // Looks up the preview again from the root view before clearing it, so it works even
            // if the field has not yet been set.
            display = (ImageView) v.findViewById(R.id.display3);
            display.setImageBitmap(null);
        }

        @Override
        public void onFlipStart(FlipImageView flipImageView) {

        }

        @Override
        public void onFlipEnd(FlipImageView flipImageView) {

        }

    };

    /**
     * Mirror of the rickshaw listener: marks the cab as selected and the rickshaw as unselected.
     * It uses the display field directly, which onCreateView sets before any click can happen.
     */
    private FlipImageView.OnFlipListener cab_fliplistener = new FlipImageView.OnFlipListener() {
        @Override
        public void onClick(FlipImageView v) {
            ll_base.setBackgroundColor(Color.parseColor("#E1625C"));
            vehicleType = "cab";
            rickshawflipimage.setFlipped(true);
            cabflipimage.setFlipped(false);
            rickshaw_select.setText("");
            cab_select.setText("Selected");
            display.setImageBitmap(null);
        }

        @Override
        public void onFlipStart(FlipImageView flipImageView) {

        }

        @Override
        public void onFlipEnd(FlipImageView flipImageView) {

        }
    };

    /**
     * Sets vehicleType to "bus" and shows both rickshaw and cab as unselected, with a third
     * background colour.
     */
    private FlipImageView.OnFlipListener bus_fliplistener = new FlipImageView.OnFlipListener() {
        @Override
        public void onClick(FlipImageView v) {
            ll_base.setBackgroundColor(Color.parseColor("#41A9CC"));
            vehicleType = "bus";
            rickshawflipimage.setFlipped(true);
            cabflipimage.setFlipped(true);
        }

        @Override
        public void onFlipStart(FlipImageView flipImageView) {

        }

        @Override
        public void onFlipEnd(FlipImageView flipImageView) {

        }
    };

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.ratingshomepage, container, false);
        // scope is replaced with a new AppScope for this activity before any handler uses it.
        scope = new AppScope(getActivity());
        mContext = getActivity();

        Button navigation_drawer = (Button) v.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh AppScope from the saved context on each click to reach the main
                // activity's drawer.
                new AppScope(mContext).main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        ll_base = (LinearLayout) v.findViewById(R.id.ll_base);
        rickshawflipimage = (FlipImageView) v.findViewById(R.id.rickshaw_flipimage);
        cabflipimage = (FlipImageView) v.findViewById(R.id.cab_flipimage);

        // Each flip image's main drawable is the "selected" picture and its flipped drawable the
        // "unselected" one, so setFlipped(false) means selected.
        rickshawflipimage.setDrawable(getResources().getDrawable(R.drawable.rickshaw_selected));
        rickshawflipimage.setFlippedDrawable(getResources().getDrawable(R.drawable.rickshaw_unselected));
        rickshawflipimage.setAnimated(true);
        rickshawflipimage.setFlipped(false);
        vehicleType = "rickshaw";

        cabflipimage.setDrawable(getResources().getDrawable(R.drawable.cab_selected));
        cabflipimage.setFlippedDrawable(getResources().getDrawable(R.drawable.cab_unselected));
        cabflipimage.setAnimated(true);
        cabflipimage.setFlipped(true);

        rickshawflipimage.setOnFlipListener(rickshaw_fliplistener);
        cabflipimage.setOnFlipListener(cab_fliplistener);

        state = (EditText) v.findViewById(R.id.vehicle_no_state);
        district = (EditText) v.findViewById(R.id.vehicle_no_district);
        series = (EditText) v.findViewById(R.id.vehicle_no_series);
        number = (EditText) v.findViewById(R.id.vehicle_no_number);

        ratingdesc = (TextView) v.findViewById(R.id.feedback_star_rating_disc);

        rickshaw_select = (TextView) v.findViewById(R.id.rickshaw_select);
        cab_select = (TextView) v.findViewById(R.id.cab_select);


        ratingbar = (RatingBar) v.findViewById(R.id.feedback_star_rating);
        // The rating bar drives submission: each change checks the registration fields and, if
        // they are valid, opens the comment dialog.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A registration is valid when state and district have exactly two characters and
                // series and number are non-empty, e.g. "MH","12","AB","1234". Their content is
                // not checked.
                boolean valid =
                        (state.getText().toString().length() == 2
                                && district.getText().toString().length() == 2
                                && series.getText().toString().length() > 0
                                && number.getText().toString().length() > 0);
                if (valid) {
                    // The rating is truncated to an int, so 3.5 shows the text for 3. A rating of
                    // 0 matches no case and leaves the previous description.
                    switch ((int) rating) {
                        case 1:
                            ratingdesc.setText("The worst ride of my life !!");
                            break;
                        case 2:
                            ratingdesc.setText("Unacceptable !!");
                            break;
                        case 3:
                            ratingdesc.setText("Room for improvement");
                            break;
                        case 4:
                            ratingdesc.setText("No Complaints");
                            break;
                        case 5:
                            ratingdesc.setText("Excellent");
                            break;
                    }

                    // A new dialog is built on every valid change. It shows the same rating and
                    // description and lets the user add a free-text comment.
                    final Dialog rankDialog = new Dialog(mContext);
                    rankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    rankDialog.setContentView(R.layout.rating_dialoge);
                    rankDialog.setCancelable(true);

                    RatingBar dlgratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
                    dlgratingBar.setRating(rating);

                    final TextView dlgratingdsc = (TextView) rankDialog.findViewById(R.id.dialog_ratingbar_disc);
                    dlgratingdsc.setText(ratingdesc.getText().toString());

                    final TextView dlgeratingcomment = (TextView) rankDialog.findViewById(R.id.dialog_rating_comment);

                    rankDialog.show();

                    Button btnsubmit = (Button) rankDialog.findViewById(R.id.submit_rate_dialog_button);
                    // On submit, the dialog is closed and the keyboard hidden before the comment
                    // is read. The comment is then stored in RatingComment, which submitRatings
                    // reads.
                    btnsubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rankDialog.setCancelable(true);
                            rankDialog.cancel();
                            rankDialog.dismiss();
                            try {
                                // Failure to hide the keyboard is ignored so that submission still
                                // goes ahead.
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception e) {

                            }
                            RatingComment = dlgeratingcomment.getText().toString();
                            submitRatings();
                            rankDialog.setCancelable(true);
                            rankDialog.cancel();
                            rankDialog.dismiss();

                        }
                    });
                } else {
                    // The invalid path only shows an alert; the rating bar keeps the value the
                    // user chose.
                    ShowAlertDialog(getActivity(), "Invalid Registration", "Kindly Enter a valid registration number");
                }
            }
        });

        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
                // Moves focus to series once district reaches two characters, so a registration
                // can be typed straight through.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // guard against re-entry caused by setText below
                if (!seriesFormatting) {

                    // Set before setText, because setText fires this watcher again. The finally
                    // block resets it even if the selection call throws.
                    seriesFormatting = true;
                    try {
                        // Upper-cases the whole series on each change, e.g. "ab" becomes "AB",
                        // then moves the cursor to the end, since setText would otherwise leave it
                        // at the start.
                        series.setText(series.getText().toString().toUpperCase());
                        series.setSelection(series.getText().toString().length());

                    } catch (StringIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                    } finally {

                        seriesFormatting = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves focus to number once series reaches two characters. A longer series is
                // still accepted by the validity check.
                if (series.getText().length() == 2) {
                    number.requestFocus();
                }
            }


        });

        Button btn_next = (Button) v.findViewById(R.id.btn_rickshaw_next);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean valid =
                        (state.getText().toString().length() == 2
                                && district.getText().toString().length() == 2
                                && series.getText().toString().length() > 0
                                && number.getText().toString().length() > 0);
                if (valid) {

                } else {

                }
            }
        });

        // Posted so that district takes focus after the view has been attached and laid out.
        v.post(new Runnable() {
            @Override
            public void run() {
                district.requestFocus();
            }
        });

        //image load things
        ImageView camera = (ImageView) v.findViewById(R.id.camera3);
        ImageView upload = (ImageView) v.findViewById(R.id.upload3);
        display = (ImageView) v.findViewById(R.id.display3);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to temp.jpg in the external storage root, which
                // onActivityResult looks for by name.
                final Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                getActivity().startActivityForResult(intent, REQUEST_CAMERA);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery picker. The chosen item comes back as a content Uri in
                // onActivityResult under SELECT_FILE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(intent, SELECT_FILE);
            }
        });


        return v;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "ratingauto";
    }

    /**
     * Packs the ride data into a Bundle and opens SubmitRatingsPage as a child fragment. It relies
     * on RatingComment having been set by the dialog's submit button.
     */
    public void submitRatings() {
        SubmitRatingsPage submitRatingsPage = new SubmitRatingsPage();
        Bundle bundle = new Bundle();
        bundle.putString("vehicle_type", vehicleType.toString());
        // The four registration fields are joined with hyphens, e.g. "MH", "12", "AB", "1234"
        // gives "MH-12-AB-1234".
        bundle.putString("vehicle_no", state.getText().toString() + "-" + district.getText().toString() + "-" + series.getText().toString() + "-" + number.getText().toString());
        bundle.putInt("rating", (int) ratingbar.getRating());
        // An empty comment falls back to the star-rating description, e.g. "Excellent" for 5
        // stars.
        if (RatingComment.equalsIgnoreCase("")) {
            bundle.putString("comments", ratingdesc.getText().toString());
        } else {
            bundle.putString("comments", RatingComment.toString());
        }
        bundle.putString("type", "rating");
        bundle.putString("feedback", "Public Ratings");
        bundle.putString("write_date", OEDate.getDate());
        bundle.putInt("partner_id", OEUser.current(mContext).getPartner_id());
        bundle.putString("state",  "draft");
        bundle.putString("datas",  datas);

        submitRatingsPage.setArguments(bundle);

        new AppScope(mContext).main().startChildFragment(submitRatingsPage, null, true);

        try {

        // The analytics event is sent only when a tracker exists. Any failure in sending is
        // ignored so that submission still goes ahead.
        if (MainActivity.mTracker != null) {
            // Build and send an Event.
            MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Feedback").setAction("Submit").build());
        }}

        catch(Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Refetched from v, because this can run after the view is rebuilt.
        display = (ImageView) v.findViewById(R.id.display3);
        // Cancelled or failed picks do nothing and keep any earlier photo in datas.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                File f = new File(Environment
                        .getExternalStorageDirectory().toString());
                // The camera app writes to temp.jpg in the external storage root, as set in the
                // camera click handler. The file is found here by name and deleted once it has
                // been decoded. A storage root that cannot be listed finds none.
                for (File temp : f.listFiles() != null ? f.listFiles() : new File[0]) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // If temp.jpg is not found, f is still the storage directory. If the decode
                    // yields null, getWidth throws, the catch leaves bitmap null, and the method
                    // returns below.
                    bitmap = BaseDetailFragment.decodeSampled(f
                            .getAbsolutePath(), bitmapOptions);

                    // Landscape sources become exactly 640x480, and portrait or square ones
                    // 480x640, whatever their ratio, e.g. 3000x4000 gives 480x640.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                    } else {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
                    }


                    String path = android.os.Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "Phoenix"
                            + File.separator + "default";
                    // The temporary camera file is deleted only after a successful decode and
                    // scale.
                    f.delete();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE) {

                // A pick whose file cannot be resolved or decoded (e.g. a cloud item) leaves bitmap
                // null, as a failed camera decode does.
                try {
                    // data.getData() supplies the picked image's Uri, which
                    // BaseDetailFragment.getPath resolves to a file path for decoding.
                    Uri selectedImageUri = data.getData();
                    String tempPath = BaseDetailFragment.getPath(selectedImageUri, getActivity());
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    bitmap = BaseDetailFragment.decodeSampled(tempPath, btmapOptions);
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                    } else {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
                    }
                    Log.w("path", tempPath + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // nothing usable was decoded, or the result was for another request
            if (bitmap == null) {
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 80. Base64.DEFAULT then wraps the encoded text into lines, and the
            // result replaces any earlier photo in datas.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            datas = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // The preview is updated only after datas has been set, so the shown photo is always
            // the one that will be sent.
            display.setImageBitmap(bitmap);
        }
    }
}
