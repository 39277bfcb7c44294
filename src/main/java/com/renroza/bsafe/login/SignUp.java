/*
 * Sign-up screen that collects a name and an email, checks both locally, asks a background
 * UsernameCheckTask whether the email is already registered, and on the expected answer passes
 * email, name and a signinMode flag to a LoginEnterPhone fragment. onCreateView wires all the
 * listeners. Typed input goes through onSigninSignup. The Facebook and Google images take an email
 * from UserEmailFetcher and go through getPreferedName and onSigninSignupFrmAccount. The fields
 * loginEmail, userName and signinMode are shared state that these paths write before
 * GotoEnterPhone reads them. onCreate must run before validate is used, because it compiles the
 * name pattern.
 */
package com.renroza.bsafe.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.feedback.UserEmailFetcher;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SignUp extends BaseFragment {
    /**
     * A name is one or more ASCII letters, then any number of groups made of a single space
     * followed by letters. "Ann Lee" matches, but "Ann2", " Ann", "Ann  Lee", "Ann " and the empty
     * string do not.
     */
    private static final String USERNAME_PATTERN = "([A-Za-z])+( [A-Za-z]+)*";
    public static final Logger aLog = Logger.getLogger(SignUp.class);
    /**
     * Created in onCreate, registered with the LoginManager in onFblogin, and fed activity results
     * in onActivityResult so the Facebook callback can run.
     */
    CallbackManager callbackManager;
    private Button createbutton;
    /**
     * Replaced with a fresh OEValues each time the view is created.
     */
    public OEValues registrationData = null;

    String[] itemArr = null;
    Context context = null;
    String DERPServerURL = "";
    EditText edtServerUrl = null;
    Bundle arguments = null;
    Spinner dbListSpinner = null;
    View rootView = null;

    RegisterUserTask registerUserTaskASync = null;
    EditText edtUsername = null;
    EditText edtEmail = null;
    OpenERP openerp = null;
    /**
     * goNext copies the server URL only when this counter is at least 3.
     */
    int spaceclicked = 0;
    /**
     * Chooses between sign-in handling (the email must already exist) and sign-up handling (the
     * email must be new) in every check callback. It is passed on to LoginEnterPhone as "yes" or
     * "no" and reset to false in onCreateView.
     */
    private boolean signinMode = false;
    /**
     * Set from the typed email or from the account email, and read by the username check and by
     * GotoEnterPhone.
     */
    private String loginEmail;
    public String defaultName;
    public String defaultEmail;
    public LoginButton loginButton;
    SharedPreferences loginprefs;
    private Pattern pattern;
    private Matcher matcher;
    private String userName;
    ActionMode mActionMode;

    /**
     * A null or empty value returns false before the matcher runs; otherwise the whole string must
     * match Android's built-in email pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created from it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Compiled once here, so each call to validate only builds a new matcher.
        pattern = Pattern.compile(USERNAME_PATTERN);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        context = getActivity();
        // The scope is created before any listener is attached, because the sign-in, back-press
        // and phone-entry paths all reach the activity through scope.main().
        scope = new AppScope(this);
        registrationData = new OEValues();
        // Any exception during setup is logged and the method still returns rootView, which may be
        // partly wired, or null if inflation failed.
        try {
            loginprefs = getActivity().getSharedPreferences("com.renroza.bsafe", Context.MODE_PRIVATE);
            rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
            // Arguments are read before the title and action bar are set up, so the server URL and
            // default name and email are in place early.
            handleArguments(getArguments());
            getActivity().setTitle(R.string.label_login);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable
                    (new ColorDrawable(FetchColor()));

            ((ActionBarActivity) getActivity()).getSupportActionBar().hide();


            // The screen always starts in sign-up mode each time its view is created.
            signinMode = false;

            createbutton = (Button) rootView.findViewById(R.id.signup_create_account);

            edtUsername = (EditText) rootView.findViewById(R.id.signup_Username);
            edtEmail = (EditText) rootView.findViewById(R.id.signup__Email);

            ImageView imgFacebook = (ImageView) rootView.findViewById(R.id.signup_facebook_img);
            ImageView imgGoogle = (ImageView) rootView.findViewById(R.id.signup_googlelogin_img);
            ImageView imgTwitter = (ImageView) rootView.findViewById(R.id.signup_twitter_img);

            Button signinbutton = (Button) rootView.findViewById(R.id.btn_navigate_signin);
            signinbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scope.main().startMainFragment(new Login(), false);
                }
            });

            // Clears the username error on any key. Returning false lets the key still reach the
            // text field.
            edtUsername.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    edtUsername.setError(null);
                    return false;
                }
            });


            edtUsername.setOnEditorActionListener(

                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId,
                                                      KeyEvent keyEvent) {
                            // On the username field, Enter or Done submits only in sign-in mode.
                            // In sign-up mode the action is not consumed, so the keyboard's
                            // default action runs instead.
                            if (((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                    || (actionId == EditorInfo.IME_ACTION_DONE)) && signinMode == true) {

                                onSigninSignup();
                            }
                            return false;
                        }
                    });

            edtEmail.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId,
                                                      KeyEvent keyEvent) {
                            // On the email field, Enter or Done submits in either mode. Returning
                            // false still lets the default editor action run.
                            if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                    || (actionId == EditorInfo.IME_ACTION_DONE)) {

                                onSigninSignup();
                            }
                            return false;
                        }
                    });

            edtEmail.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    edtEmail.setError(null);
                    return false;
                }
            });

            createbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSigninSignup();
                }
            });


            imgFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFacebookLogin();
                }
            });

            imgGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGoogleLogin();
                }
            });

            imgTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTwitterLogin();
                }
            });

            // Back from this screen closes the whole activity instead of popping a fragment.
            scope.main().setOnBackPressed(new OnBackButtonPressedListener() {
                @Override
                public boolean onBackPressed() {
                    scope.main().finish();
                    return false;
                }

            });

        } catch (Exception ex) {
            aLog.error(ex);
        }

        return rootView;
    }


    /**
     * The name is checked first, then the email, so only one error shows at a time. The name is
     * validated untrimmed but stored trimmed; because the pattern rejects leading and trailing
     * spaces, trimming never changes a name that passed.
     */
    public void onSigninSignup() {
        if (validate(edtUsername.getText().toString())) {
            if (isValidEmail(edtEmail.getText().toString().trim())) {
                edtEmail.setError(null);
                loginEmail = edtEmail.getText().toString().trim();
                userName = edtUsername.getText().toString().trim();

                // The check runs in the background. Its String result comes back in onPostExecute
                // on the UI thread, where it is matched against "UserExists" and "UserNotExists".
                new UsernameCheckTask(getActivity(), loginEmail) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);


                        // In sign-in mode, any result other than "UserExists" shows the
                        // does-not-exist error on the email field.
                        if (signinMode) {
                            if (result == "UserExists") {
                                GotoEnterPhone();
                            } else {
                                edtEmail.setError("User Does Not Exists! Please SignUp...");
                            }
                        } else {

                            // In sign-up mode, only "UserNotExists" continues. Any other unknown
                            // string, such as a server failure text, is shown as the error after
                            // "Server Response :".
                            if (result == "UserExists") {
                                edtEmail.setError("User Already Exists! Please SignUp With Different User Name...");
                            } else if (result == "UserExists") {
                                edtEmail.setError("User Already Exists! Please SignUp With Different User Name...");
                            } else if (result == "UserNotExists") {
                                GotoEnterPhone();
                            } else {
                                edtEmail.setError("Server Response :" + result);
                            }
                        }
                    }

                }.execute();

            } else {
                edtEmail.setError("Kindly enter valid Email!");
            }
        } else {
            edtUsername.setError("Kindly Enter Valid User Name With Only Alphabets");
        }
    }

    /**
     * matches() requires the whole input to fit the pattern: for example "Ann Lee" gives true and
     * "Ann Lee2" gives false. The matcher is kept in a field and replaced on every call.
     */
    public boolean validate(String username) {
        matcher = pattern.matcher(username);
        return matcher.matches();
    }

    /**
     * Used by onCreateView as the action bar background colour.
     */
    @Override
    public int FetchColor() {
        return getResources().getColor(R.color.login_blue_light);
    }


    /**
     * Requests the public_profile and email read permissions, then registers the callback. The
     * login result comes back later through onActivityResult and the CallbackManager.
     */
    private void onFblogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("Success");

                // After a successful login, a Graph "me" request runs asynchronously with the new
                // access token. Its callback opens LoginEnterPhone with the returned email and
                // name.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // getString throws if the response has no "email" or "name" key,
                                // and a null object throws as well. Either case ends in the "Login
                                // Unsuccessfull" toast instead of opening the phone screen.
                                try {

                                    LoginEnterPhone loginEnterPhone = new LoginEnterPhone();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", object.getString("email"));
                                    bundle.putString("name", object.getString("name"));

                                    if (signinMode) {
                                        bundle.putString("signinMode", "no");
                                    } else {
                                        bundle.putString("signinMode", "no");
                                    }

                                    loginEnterPhone.setArguments(bundle);
                                    scope.main().startChildFragment(loginEnterPhone, null, true);
                                } catch (Exception ex) {
                                    Toast.makeText(getActivity(), "Login Unsuccessfull, Please Try Other Login", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // Limits the Graph response to id, name and email, the only fields the callback
                // reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d("fbcancel", "On cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("fberror", exception.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result here is what makes the Facebook login callback fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Packs loginEmail, userName and the mode as "yes" or "no" into the arguments of
     * LoginEnterPhone and opens it as a child fragment. Both fields must already be set by the
     * calling path.
     */
    public void GotoEnterPhone() {
        LoginEnterPhone loginEnterPhone = new LoginEnterPhone();
        Bundle bundle = new Bundle();
        bundle.putString("email", loginEmail);
        bundle.putString("name", userName);

        if (signinMode) {
            bundle.putString("signinMode", "yes");
        } else {
            bundle.putString("signinMode", "no");
        }

        loginEnterPhone.setArguments(bundle);
        scope.main().startChildFragment(loginEnterPhone, null, true);

    }


    /**
     * A null or empty bundle leaves all fields unchanged. Each key is read on its own, so a bundle
     * holding only "facebookEmail" sets just defaultEmail.
     */
    public void handleArguments(Bundle bundle) {
        this.arguments = bundle;
        if (arguments != null && arguments.size() > 0) {
            if (arguments.containsKey("openERPServerURL")) {
                DERPServerURL = arguments.getString("openERPServerURL");
            }

            if (arguments.containsKey("faceBookName")) {
                defaultName = arguments.getString("faceBookName");
            }

            if (arguments.containsKey("facebookEmail")) {
                defaultEmail = arguments.getString("facebookEmail");
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_login, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_login_account is handled here; every other item goes to the base class.
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.menu_login_account:
                Log.d("menu_login_account", "LoginFragment()->ActionBarMenuClicked");
                goNext();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;

    }

    /**
     * Copies the server URL field into the static MainActivity.renrozaServerURL, which
     * SigninUserTask later reads to build its server URL.
     */
    private void goNext() {
        if (spaceclicked >= 3) {
            MainActivity.renrozaServerURL = edtServerUrl.getText().toString();
            this.DERPServerURL = edtServerUrl.getText().toString();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the destroyed layout is not kept alive by the fragment.
        rootView = null;
    }

    /**
     * This screen supplies no database helper and no drawer menu.
     */
    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }


    private void showForceConnectDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.drawable.ic_action_alerts_and_states_warning);
        dialog.setTitle(R.string.title_ssl_warning);
        dialog.setMessage(R.string.untrusted_ssl_warning);
        dialog.setNegativeButton(R.string.label_ok, null);
        dialog.show();
    }

    @Override
    public String setFragmentTitle() {
        return "Login";
    }


    /**
     * Twitter sign-in only shows an information dialog.
     */
    void onTwitterLogin() {
        showDialogMsg("bSAFE Info", "Twitter Feature Comming Soon");
    }

    /**
     * If the device has no Facebook email, the user is asked to log in. Otherwise sign-in mode
     * checks the email at once, and sign-up mode first asks for a name, because GotoEnterPhone
     * needs userName.
     */
    void onFacebookLogin() {
        String email = UserEmailFetcher.getEmailFrmFacebook(getActivity());
        if (email == null) {
            showDialogMsg("bSAFE Info", "You Have Not Actively Logged In to FaceBook Account, Please Login And Try Again");
        } else {
            loginEmail = email;


            if (signinMode) {
                onSigninSignupFrmAccount();
            } else {
                getPreferedName();
            }
        }

    }

    /**
     * Same flow as onFacebookLogin, but the email comes from the Google account.
     */
    void onGoogleLogin() {
        String email = UserEmailFetcher.getEmailFrmGoogle(getActivity());
        if (email == null) {
            showDialogMsg("bSAFE Info", "You Have Not Actively Logged In to Google Account, Please Login And Try Again");
        } else {
            loginEmail = email;
            if (signinMode) {
                onSigninSignupFrmAccount();
            } else {
                getPreferedName();
            }
        }
    }


    /**
     * Same check as onSigninSignup, but errors appear in dialogs because no text field is
     * involved. In sign-up mode, any result other than "UserExists" continues to phone entry.
     */
    void onSigninSignupFrmAccount() {

        new UsernameCheckTask(getActivity(), loginEmail) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);


                if (signinMode) {
                    if (result == "UserExists") {
                        GotoEnterPhone();
                    } else {
                        showDialogMsg("bSAFE Info", "User Does Not Exists! Please SignUp...");
                    }
                } else {

                    if (result == "UserExists") {
                        showDialogMsg("bSAFE Info", loginEmail + " Already Exists! Please SignUp With Different User Name...");
                    } else {
                        GotoEnterPhone();
                    }
                }
            }

        }.execute();

    }

    /**
     * Shows a simple dialog with the launcher icon and a single OK button that just closes it.
     */
    private void showDialogMsg(String strTitle, String strMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setTitle(strTitle);
        dialog.setMessage(strMessage);
        dialog.setNegativeButton(R.string.label_ok, null);
        dialog.show();
    }

    /**
     * Asks for a display name in a dialog that cannot be cancelled by touching outside it. OK
     * stores the text in userName and, if it is not empty, runs onSigninSignupFrmAccount. Cancel
     * closes the dialog without a check.
     */
    public void getPreferedName() {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.get_input_prefered_username, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    userName = userInput.getText().toString();
                                    if (userName.equalsIgnoreCase("")) {
                                        userInput.setError("Kindly Enter Valid Name");
                                    } else {
                                        SignUp.this.onSigninSignupFrmAccount();
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the input or starting the check
                                    // is shown as a plain message dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setMessage(e.getMessage());
                                    alertDialog.show();
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


}
