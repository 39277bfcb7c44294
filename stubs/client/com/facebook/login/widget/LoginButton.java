// Stand-in for the Facebook SDK's login button (the app only declares a field of this type).
package com.facebook.login.widget;

public class LoginButton {
}
