package com.dranevia.matrimony;

/**
 * The matrimony screen as the registration and phone-verification pages drive it: posts the
 * registration, sends and checks the phone's one-time code.
 */
public interface OmmNavigator {

    void submitRegistration(String strRegData);

    /** currentPhone with its country code, cCode the code alone, tempPhone the number as shown. */
    void sendOtp(String currentPhone, String cCode, String tempPhone);

    void verifyOtp(String otpCode, String phone);

    void resendVerificationCode();
}
