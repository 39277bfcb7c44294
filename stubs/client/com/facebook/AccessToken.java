// Stand-in for the Facebook SDK's access token (no login succeeds, so none is ever made).
package com.facebook;

public class AccessToken {
}
