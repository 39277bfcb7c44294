/*
 * Runs the first screen of sign-in. It checks an entered or device-account email against the
 * server with UsernameCheckTask, then pushes LoginEnterPhone with a Bundle holding email, name and
 * a signinMode flag of "yes" or "no". The email field, the create button and the Facebook and
 * Google icons all lead to that same check, while the Twitter icon only shows a notice. The
 * loginEmail, userName and signinMode fields carry state between the click handlers, the async
 * check and GotoEnterPhone, so they must be set before a check starts. The Facebook SDK is
 * initialised in onCreate, and onActivityResult hands results to its CallbackManager.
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
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * @package com.renroza.bsafe.login
 * @file Login.java
 */
public class Login extends BaseFragment {

	/**
	 * Email under check; GotoEnterPhone reads it once the async check finishes.
	 */
	private String loginEmail;
	/**
	 * Name passed on as "name"; empty for typed emails, or set by the preferred-name prompt.
	 */
	private String userName;

	/**
	 * Filled by handleArguments from the optional "faceBookName" argument; stays null if that key
	 * is absent.
	 */
	public String defaultName;
	public String defaultEmail;

	CallbackManager callbackManager;

	public LoginButton loginButton;
	SharedPreferences loginprefs;
	private LinearLayout llname;
	private Button createbutton;

	public static final Logger aLog = Logger.getLogger(Login.class);
	public OEValues registrationData = null;
	String[] itemArr = null;
	Context context = null;
	String DERPServerURL = "";
	EditText edtServerUrl = null;
	Bundle arguments = null;
	Spinner dbListSpinner = null;
	View rootView = null;
	RegisterUserTask registerUserTaskASync = null;
	EditText edtEmail = null;
	OpenERP openerp = null;
	ActionMode mActionMode;
	int spaceclicked = 0;
	/**
	 * Selects the sign-in branches over the sign-up branches in each result handler, and is sent
	 * forward as "yes" or "no".
	 */
	private boolean signinMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the CallbackManager is made, since the factory and later
		// Facebook calls depend on it.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		callbackManager = CallbackManager.Factory.create();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		context = getActivity();

		// scope must be set before the listeners below call scope.main().
		scope = new AppScope(this);
		registrationData = new OEValues();
		// All view setup shares one try: on any exception the error is logged and whatever
		// rootView holds, possibly null, is returned.
		try {
			loginprefs = getActivity().getSharedPreferences(
					"com.renroza.bsafe", Context.MODE_PRIVATE);
			rootView = inflater.inflate(R.layout.fragment_login, container,
					false);
			handleArguments(getArguments());

			// The action bar styling sits in its own try because the cast to ActionBarActivity can
			// fail; the failure is ignored so the rest of the view is still wired up.
			try {
				getActivity().setTitle(R.string.label_login);
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.setBackgroundDrawable(
								new ColorDrawable(FetchColor()));
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.hide();
			} catch (Exception ex) {

			}

			llname = (LinearLayout) rootView.findViewById(R.id.ll_usernane);
			createbutton = (Button) rootView.findViewById(R.id.btn_create_login);
			edtEmail = (EditText) rootView.findViewById(R.id.edt_Email);

			ImageView imgFacebook = (ImageView) rootView
					.findViewById(R.id.facebook_img);
			ImageView imgGoogle = (ImageView) rootView
					.findViewById(R.id.googlelogin_img);
			ImageView imgTwitter = (ImageView) rootView
					.findViewById(R.id.twitter_img);
			Button signupbutton = (Button) rootView.findViewById(R.id.btn_navigate_signup);

			signupbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scope.main().startMainFragment(new SignUp(), false);
				}
			});

			// The keyboard Enter key and the IME Done action both start the same check as the
			// create button; returning false leaves the editor's default handling in place.
			edtEmail.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
							|| (actionId == EditorInfo.IME_ACTION_DONE)) {
						onSigninSignup();
					}
					return false;
				}
			});

			// Each key press clears an earlier validation error; returning false lets the key
			// still reach the field.
			edtEmail.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					edtEmail.setError(null);
					return false;
				}
			});

			createbutton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onSigninSignup();
				}
			});

			imgFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onFacebookLogin();
				}
			});

			imgGoogle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onGoogleLogin();
				}
			});

			imgTwitter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onTwitterLogin();
				}
			});

			// Back on this screen closes the whole activity instead of going back through
			// fragments.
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

	public void onSigninSignup() {
		if (edtEmail.getText().toString().length() > 5) {
			edtEmail.setError(null);
			loginEmail = edtEmail.getText().toString().trim();
			// Typed emails carry no name, so any name left over from an account prompt is cleared
			// here.
			userName = "";
			// The result arrives in this anonymous subclass's completion hook, so fields read
			// there hold their values from when the task finishes, not from when it was started.
			new UsernameCheckTask(getActivity(), loginEmail) {

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Three outcomes: "UserExists", "UserNotExists", or anything else, which is
					// shown as a connection problem. Sign-in moves on only for an existing user
					// and sign-up only for a new one.
					if (signinMode) {
						if (result == "UserExists") {
							GotoEnterPhone();
						} else if (result == "UserNotExists") {
							edtEmail.setError("User Does Not Exists! Please SignUp...");
						} else {
							edtEmail.setError("Cannot connect to server . . .");
						}
					} else {
						if (result == "UserExists") {
							edtEmail.setError(loginEmail + " Already Exists! Please SignUp With Different User Name...");
						} else if (result == "UserNotExists") {
							GotoEnterPhone();
						} else {
							edtEmail.setError("Error connecting to server . . .");
						}
					}

				}

			}.execute();
		} else {
			edtEmail.setError("Kindly enter valid Email!");
		}

	}

	/**
	 * Supplies the action bar background set in onCreateView just before the bar is hidden.
	 */
	public int FetchColor() {
		return getResources().getColor(R.color.login_blue_light);
	}

	private void onFblogin() {
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "email"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						System.out.println("Success");
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),

								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										try {
											LoginEnterPhone loginuserFrag = new LoginEnterPhone();
											Bundle fbdetails = new Bundle();

											fbdetails.putString("email",
													object.getString("email"));
											fbdetails.putString("name",
													object.getString("name"));
											if (signinMode)
												fbdetails
														.putString("signinMode", "yes");
											else
												fbdetails
														.putString(
																"signinMode",
																"no");

											loginuserFrag
													.setArguments(fbdetails);
											scope.main()
													.startChildFragment(
															loginuserFrag,
															null, true);
										} catch (Exception e) {
											Toast.makeText(
													Login.this.getActivity(),
													"Login Unsuccessfull, Please Try Other Login",
													Toast.LENGTH_SHORT).show();
										}
									}
								});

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
					public void onError(FacebookException error) {
						Log.d("fberror", error.toString());
					}
				});
	}

	/**
	 * Passing results to the CallbackManager is what lets the Facebook SDK deliver login results
	 * to callbacks registered on it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Builds a new Bundle from the current fields; LoginEnterPhone later adds the phone number to
	 * this same Bundle and passes it on.
	 */
	public void GotoEnterPhone() {
		LoginEnterPhone newUserFrag = new LoginEnterPhone();
		Bundle newUserDetails = new Bundle();
		newUserDetails.putString("email", loginEmail);
		newUserDetails.putString("name", userName);
		if (signinMode)
			newUserDetails.putString("signinMode", "yes");
		else
			newUserDetails.putString("signinMode", "no");

		newUserFrag.setArguments(newUserDetails);
		scope.main().startChildFragment(newUserFrag, null, true);

	}

	/**
	 * Each key is optional, so a missing key leaves the field as it was: DERPServerURL stays "",
	 * and the two defaults stay null. A null or empty Bundle is skipped.
	 */
	public void handleArguments(Bundle arguments) {
		this.arguments = arguments;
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

	/**
	 * Only the login-account item is handled here and reported as consumed; every other item goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		switch (item.getItemId()) {
		case R.id.menu_login_account:
			Log.d("menu_login_account", "LoginFragment()->ActionBarMenuClicked");
			goNext();
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}

	private void goNext() {
		// The server URL fields change only once spaceclicked has reached 3; below that, goNext
		// does nothing.
		if (spaceclicked >= 3) {
			MainActivity.renrozaServerURL = edtServerUrl.getText().toString();
			DERPServerURL = edtServerUrl.getText().toString();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment can outlive its view, so the view reference is dropped when the view is
		// destroyed.
		rootView = null;
	}

	/**
	 * No drawer entries for this screen.
	 */
	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		return null;
	}

	@Override
	public Object databaseHelper(Context context) {
		return null;
	}

	private void showForceConnectDialog(String message) {
		AlertDialog.Builder alert =
				new AlertDialog.Builder(getActivity());

		alert.setIcon(R.drawable.ic_action_alerts_and_states_warning);
		alert.setTitle(R.string.title_ssl_warning);
		alert.setMessage(R.string.untrusted_ssl_warning);
		alert.setNegativeButton(R.string.label_ok, null);
		alert.show();
	}

	/**
	 * Title reported to the hosting framework for this fragment.
	 */
	@Override
	public String setFragmentTitle() {
		return "Login";
	}

	/**
	 * Shows a notice only; no login is tried.
	 */
	void onTwitterLogin() {
		showDialogMsg("bSAFE Info", "Twitter Feature Comming Soon");
	}

	/**
	 * Takes the email from a Facebook account on the device. With none, an info dialog is shown.
	 * In sign-in mode the server check runs at once; in sign-up mode a preferred-name prompt comes
	 * first and runs the check itself.
	 */
	void onFacebookLogin() {
		String strEmail =
				UserEmailFetcher.getEmailFrmFacebook(getActivity());
		if (strEmail == null) {
			showDialogMsg("bSAFE Info",
					"No FaceBook Account Exists, Please Install & Configure Facebook To SignIn...");

		} else {
			loginEmail = strEmail;
			if(signinMode) {
				onSigninSignupFrmAccount();
			} else {
				getPreferedName();
			}
		}
	}

	/**
	 * Same flow as onFacebookLogin, but with the Google account email.
	 */
	void onGoogleLogin() {
		String strEmail =
				UserEmailFetcher.getEmailFrmGoogle(getActivity());
		if (strEmail == null) {
			showDialogMsg("bSAFE Info",
					"No Google Account Exists, Please Install & Configure Google To SignIn...");

		} else {
			loginEmail = strEmail;
			if(signinMode) {
				onSigninSignupFrmAccount();
			} else {
				getPreferedName();
			}
		}
	}

	/**
	 * Unlike onSigninSignup, this keeps userName, so a name from the prompt reaches
	 * GotoEnterPhone. It only tests for "UserExists", so every other result, a failed connection
	 * included, counts as no such user: sign-in shows the not-found dialog and sign-up goes on to
	 * the phone step.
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
							showDialogMsg("bSAFE Info", "User Already Exists! Please SignUp With Different User Name...");

						} else {
							GotoEnterPhone();
						}
					}

				}

			}.execute();

	}

	/**
	 * The OK button has no listener, so pressing it just dismisses the dialog.
	 */
	private void showDialogMsg(String strTitle, String strMessage) {
		AlertDialog.Builder alert =
				new AlertDialog.Builder(getActivity());

		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(strTitle);
		alert.setMessage(strMessage);
		alert.setNegativeButton(R.string.label_ok, null);
		alert.show();
	}

	/**
	 * The dialog cannot be cancelled by back or an outside tap, so it closes only through OK,
	 * which saves the name and starts the server check, or Cancel, which starts no check. An
	 * exception while handling OK is shown in a plain dialog.
	 */
	public void getPreferedName() {


		LayoutInflater li = LayoutInflater.from(getActivity());
		View promptsView = li.inflate(R.layout.get_input_prefered_username, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());


		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {


			@Override

			public void onClick(DialogInterface dialog, int id) {

				try {

					userName = userInput.getText().toString();
					onSigninSignupFrmAccount();
				} catch (Exception e) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setMessage(e.getMessage());
					alertDialog.show();
				}


			}

		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}


}
