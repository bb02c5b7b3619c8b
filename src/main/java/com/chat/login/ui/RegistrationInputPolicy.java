/*
 * Decides whether the registration form may be submitted, from its current field values plus the
 * agreement and loading flags.
 */
package com.chat.login.ui;

final class RegistrationInputPolicy {

    private RegistrationInputPolicy() {
    }

    static boolean canSubmit(String countryCode, String phone, String code, String password, String confirmPassword, boolean agreementChecked, boolean loading) {
        // Numbers with country code 86 must have exactly 11 digits
        boolean phoneLengthValid = !"86".equals(countryCode) || phone != null && phone.length() == 11;
        // The bounds are inclusive: 8 and 20 characters pass, 7 and 21 fail.
        boolean passwordLengthValid = password != null && password.length() >= 8 && password.length() <= 20;
        // For example, country "1" with phone "5551234" passes the length rule, because only 86 is
        // checked, but the phone still must be non-empty.
        return !loading
                && agreementChecked
                && phoneLengthValid
                && phone != null
                && !phone.isEmpty()
                && code != null
                && code.length() == 6
                && passwordLengthValid;
    }
}
