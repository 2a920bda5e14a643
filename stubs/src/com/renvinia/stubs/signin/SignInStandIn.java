package com.renvinia.stubs.signin;

import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PrefsKtKt;

/**
 * Stand-in for the account sign-in, which is not rebuilt here. Signing in with a user name stores
 * the name and a token made from it, where the sync reads them. The local sync server
 * (stubs/server, SyncServer) takes each token as one account: the same name on two installs is
 * the same account.
 */
public final class SignInStandIn {

    private SignInStandIn() {
    }

    public static void signIn(Prefs prefs, String userName) {
        prefs.setClzUserName(userName);
        PrefsKtKt.setAccessToken(prefs, "local-" + userName);
    }
}
