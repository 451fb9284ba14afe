/*
 * Maps numeric error codes to Android string resource ids for user-facing messages. Some codes
 * come from the server's error_code field, and some are set locally: -1 when a response body fails
 * to parse, and 100 when there is no network. getErrorMessageResource is a pure lookup. Each
 * recognised code picks one string, and any other code returns the network_error string, including
 * those declared here without a branch (156, 996).
 */
package com.dradefen.cougard.network;

import com.dradefen.cougard.R;

public class ErrorCode {
    public static final int ErrorCode_n1 = -1; /* internal error: exception */
    public static final int ErrorCode_100 = 100; /* no network */
    public static final int ErrorCode_101 = 101; /* user does not exist */
    public static final int ErrorCode_102 = 102; /* SERVER:error wrong password */
    public static final int ErrorCode_103 = 103; /* server error */
    public static final int ErrorCode_104 = 104; /* SERVER:error exist email */

    //token expire
    public static final int ErrorCode_106 = 106; /* token expire */
    public static final int ErrorCode_107 = 107; /* user banned */
    public static final int ErrorCode_108 = 108; /* no such moment */

    public static final int ErrorCode_110 = 110; /* coins insufficient */
    public static final int ErrorCode_111 = 111; /* user blocked */
    public static final int ErrorCode_154 = 154;//user is deleted
    public static final int ErrorCode_155 = 155; /* add friend limit */
    public static final int ErrorCode_156 = 156;
    public static final int ErrorCode_157 = 157; /* limit reached */
    public static final int ErrorCode_158 = 158;//verify code expired
    public static final int ErrorCode_159 = 159; /* limit reached */
    public static final int ErrorCode_160 = 160; /* verify code error */
    public static final int ErrorCode_995 = 995; /* need real email */
    public static final int ErrorCode_996 = 996; /* account suspended */
    public static final int ErrorCode_997 = 997; /* date parameter error */

    /**
     * Every test is an exact equality against a distinct constant, so the order of the branches
     * does not change the result. For example, 159 shares a branch with 157 and yields
     * limit_reach, while 996 or 156 match nothing and fall back to network_error.
     */
    public static int getErrorMessageResource(int errorCode) {
        // This default is returned for any code without a branch, so callers always get a usable
        // resource id, even for codes the server adds later.
        int errorMessageResId = R.string.network_error;

        if (errorCode == ErrorCode_n1) {
            errorMessageResId = R.string.internal_error;
        } else if (errorCode == ErrorCode_100) {
            // No network shows the network_error text, distinct from the internal_error wording
            // used for -1.
            errorMessageResId = R.string.network_error;
        } else if (errorCode == ErrorCode_101) {
            errorMessageResId = R.string.user_not_exists;
        } else if (errorCode == ErrorCode_102) {
            errorMessageResId = R.string.wrong_password;
        } else if (errorCode == ErrorCode_103) {
            errorMessageResId = R.string.server_error;
        }else if (errorCode == ErrorCode_104) {
            errorMessageResId = R.string.email_exists;
        } else if (errorCode == ErrorCode_106) {
            errorMessageResId = R.string.session_expired;
        } else if (errorCode == ErrorCode_107) {
            errorMessageResId = R.string.user_banned;
        } else if (errorCode == ErrorCode_108) {
            errorMessageResId = R.string.moment_not_exists;
        } else if (errorCode == ErrorCode_995) {
            errorMessageResId = R.string.need_real_email;
        } else if (errorCode == ErrorCode_997) {
            errorMessageResId = R.string.date_param_err;
        } else if (errorCode == ErrorCode_110) {
            errorMessageResId = R.string.coins_insufficient;
        } else if (errorCode == ErrorCode_111) {
            errorMessageResId = R.string.user_blocked;
        }else if (errorCode == ErrorCode_154) {
            errorMessageResId = R.string.user_is_deleted;
        } else if (errorCode == ErrorCode_155) {
            errorMessageResId = R.string.add_friend_limit;
        } else if (errorCode == ErrorCode_157 || errorCode == ErrorCode_159) {
            errorMessageResId = R.string.limit_reach;
        }else if(errorCode == ErrorCode_158){
            errorMessageResId = R.string.verify_code_expired;
        }
        else if(errorCode == ErrorCode_160){
            errorMessageResId = R.string.verify_code_error;
        }


        return errorMessageResId;
    }
}
